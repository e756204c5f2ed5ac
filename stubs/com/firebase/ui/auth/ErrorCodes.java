// Stand-in for FirebaseUI Auth (not served here): sign-in error codes.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0, NO_NETWORK = 1, ERROR_USER_DISABLED = 2;
}
