// Stand-in for FirebaseUI Auth (not served here): the outcome carried by a sign-in result intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String ERROR = "com.firebase.ui.auth.ERROR_CODE";
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) { this.error = error; }

    /** Null when the intent is null or carries no response. */
    public static IdpResponse fromResultIntent(Intent data) {
        // Only an error extra yields a response; FirebaseUI also returns one after successful
        // sign-in.
        return data == null || !data.hasExtra(ERROR) ? null : new IdpResponse(new FirebaseUiException(data.getIntExtra(ERROR, ErrorCodes.UNKNOWN_ERROR)));
    }

    public FirebaseUiException getError() { return error; }

    /** Test hook: a sign-in result intent carrying the given ErrorCodes error. */
    public static Intent errorIntent(int errorCode) { return new Intent().putExtra(ERROR, errorCode); }
}
