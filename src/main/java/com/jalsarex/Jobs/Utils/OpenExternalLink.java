/*
 * Opens a link in a custom tab styled with the primary color. It falls back to a plain ACTION_VIEW
 * intent, and finally to a snackbar message when no app can handle the link.
 */
package com.jalsarex.Jobs.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.jalsarex.Jobs.R;

public class OpenExternalLink {

    /**
     * Переходим по ссылке в кастомной вкладке, при ошибке - через системный браузер
     */

    public static void OpenLink(Context context, String link) {

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(link));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building or launching the custom tab leads here, including a
            // failed color lookup.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e2) {
                // Relies on showSnackbar already holding an Activity context; otherwise show
                // fails.
                showSnackbar.getInstance().show(context.getResources().getString(R.string.Err_NoWebbrowser));
                e2.printStackTrace();
            }
        }
    }
}
