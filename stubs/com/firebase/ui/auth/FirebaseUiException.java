// Stand-in for FirebaseUI Auth (not served here): a sign-in failure with an ErrorCodes code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int code;

    FirebaseUiException(int code) { super("Sign-in error " + code); this.code = code; }

    public int getErrorCode() { return code; }
}
