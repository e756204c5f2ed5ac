// Stand-in for FirebaseUI Auth (not served here): builds a sign-in intent that nothing here handles.
package com.firebase.ui.auth;

import android.content.Intent;
import java.util.List;

public class AuthUI {
    private static final AuthUI I = new AuthUI();

    public static AuthUI getInstance() { return I; }

    public SignInIntentBuilder createSignInIntentBuilder() { return new SignInIntentBuilder(); }

    public static class IdpConfig {
        public static class GoogleBuilder {
            public IdpConfig build() { return new IdpConfig(); }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent i = new Intent("com.firebase.ui.auth.SIGN_IN");

        /**
         * The providers are ignored and never reach the intent, unlike FirebaseUI, which shows
         * them on its sign-in screen.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idps) { return this; }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            i.putExtra("tosUrl", tosUrl).putExtra("privacyPolicyUrl", privacyPolicyUrl);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            i.putExtra("smartLock", enabled);
            return this;
        }

        public Intent build() { return new Intent(i); }
    }
}
