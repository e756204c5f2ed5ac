// Stand-in for Firebase core (not served here): keeps the application context for the other stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context ctx;

    public static FirebaseApp initializeApp(Context c) {
        ctx = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        return new FirebaseApp();
    }

    public static Context context() { return ctx; }
}
