/*
 * Lazily created shared holder for a Context, used to show short snackbars on that context's
 * window from code that has no view at hand.
 */
package com.jalsarex.Jobs.Utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.snackbar.Snackbar;

public class showSnackbar {
    private static showSnackbar instance;
    private Context context = null;

    private showSnackbar() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static showSnackbar getInstance() {
        if (instance == null) {
            instance = new showSnackbar();
        }
        return instance;
    }

    public void show(String message) {

        // The stored context must be an Activity; null or any other Context type makes the cast or
        // the call throw.
        Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_SHORT).show();

    }
}
