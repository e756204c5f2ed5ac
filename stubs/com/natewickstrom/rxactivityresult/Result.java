// Stand-in for RxActivityResult (not served here): one activity result.
package com.natewickstrom.rxactivityresult;

import android.content.Intent;

public class Result {
    private final int requestCode, resultCode;
    private final Intent data;

    Result(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode; this.resultCode = resultCode; this.data = data;
    }

    public int getRequestCode() { return requestCode; }

    public int getResultCode() { return resultCode; }

    public Intent getData() { return data; }
}
