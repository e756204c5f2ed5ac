/*
 * Robolectric tests for the start screen: the first-run terms dialog, the handling of sign-in
 * results, and the signed-in chain that loads offers from the server, looks up the country and
 * opens Offers. The country lookup is answered by serve, a local HttpServer on port 18089 under
 * /json/, which is the address the lookup is expected to use. With no server bound, or with an
 * error status, the lookup fails and the country of the device locale is stored instead.
 * awaitOffers polls the started intents until one targets Offers, which also gives the
 * asynchronous chain time to finish before its results are read.
 */
package com.jalsarex.Jobs.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.database.FirebaseDatabase;
import com.jalsarex.Jobs.AppTest;
import com.jalsarex.Jobs.R;
import com.jalsarex.Jobs.db.DataModel;
import com.jalsarex.Jobs.db.DatabaseApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class OnStartTest extends AppTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);

    /**
     * Text of the dialog's message view; throws NullPointerException if the dialog has no message
     * view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * getNextStartedActivity removes each intent as it returns it, so intents for other screens
     * are skipped. Polling continues until one for Offers appears or await fails.
     */
    private static void awaitOffers(OnStart activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        await(() -> {
            Intent next = shadow.getNextStartedActivity();
            return next != null && new ComponentName(activity, Offers.class).equals(next.getComponent());
        });
    }

    @Test
    public void confirmingTheTermsStoresTheAnswerAndSchedulesTheRefresh() throws Exception {
        OnStart activity = Robolectric.buildActivity(OnStart.class).setup().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = terms.findViewById(android.R.id.message);
        // The terms message must hold exactly two links and use LinkMovementMethod, without which
        // the links could not be tapped.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The read defaults to true, so false proves the answer was written.
        assertFalse(prefs.getBoolean("isFirstRun", true));
        assertFalse(activity.isFinishing());
        // get() blocks on the future for the WorkInfo list of the unique work Scheduler; one entry
        // means it was queued exactly once.
        assertEquals(1, WorkManager.getInstance().getWorkInfosForUniqueWork("Scheduler").get().size());
    }

    @Test
    public void cancellingTheTermsClosesTheScreen() {
        OnStart activity = Robolectric.buildActivity(OnStart.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The read defaults to false here, so the test passes only if isFirstRun is stored as
        // true.
        assertTrue(prefs.getBoolean("isFirstRun", false));
        assertTrue(activity.isFinishing());
    }

    private Intent signInThroughButton(OnStart activity) {
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The sign-in button starts an activity for a result; its intent is returned so it can be
        // passed back to receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void signInOkOpensOffers() throws Exception {
        prefs.edit().putBoolean("isFirstRun", false).putString("country", "DE").apply();
        OnStart activity = Robolectric.buildActivity(OnStart.class).setup().get();
        Intent signIn = signInThroughButton(activity);

        // signIn runs after the button press and before the result arrives, so the screen finds a
        // current user when it handles RESULT_OK.
        signIn();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        awaitOffers(activity);
    }

    @Test
    public void signInErrorShowsItsAlert() {
        prefs.edit().putBoolean("isFirstRun", false).apply();
        OnStart activity = Robolectric.buildActivity(OnStart.class).setup().get();
        Intent signIn = signInThroughButton(activity);

        // A cancelled result carrying ERROR_USER_DISABLED must show the blocked-account message
        // and must not leave a progress dialog showing.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, IdpResponse.errorIntent(ErrorCodes.ERROR_USER_DISABLED));

        assertEquals(activity.getString(R.string.AccountIsBlocked), message((AlertDialog) ShadowDialog.getLatestDialog()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** The IP lookup service on 127.0.0.1:18089, answering with this status and body. */
    private static HttpServer serve(int status, String json) throws Exception {
        // A backlog of 0 means the system default. If the port is still in use, for example by a
        // server that was not stopped, create throws BindException.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/json/", exchange -> {
            // Uses the platform charset, which is fine for the ASCII bodies these tests send.
            byte[] body = json.getBytes();
            // For the empty body, the length is 0, which HttpServer treats as a chunked reply of
            // any length; -1 would mean no body at all.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void signedInChainStoresTheOffersAndTheServiceCountry() throws Exception {
        signIn();
        // One server offer per country, so the DE query afterwards must return only the first
        // offer.
        FirebaseDatabase.getInstance().getReference("Offers/offers").setValue(Map.of(
                "0", Map.of("offer_id", "o1", "title", "First", "payout", "2", "country", "DE"),
                "1", Map.of("offer_id", "o2", "title", "Second", "payout", "3", "country", "US")));
        HttpServer server = serve(200, "{\"countryCode\":\"DE\"}");
        try {
            awaitOffers(Robolectric.buildActivity(OnStart.class).setup().get());
        } finally {
            // stop(0) closes the port at once so the next test can bind it again.
            server.stop(0);
        }

        // The stored country must be the countryCode from the service reply.
        assertEquals("DE", prefs.getString("country", ""));
        List<DataModel> offers = DatabaseApp.getInstance().getDatabaseInstance().getDataDao().getOffersByCountry("DE");
        assertEquals(1, offers.size());
        assertEquals("First", offers.get(0).getTitle());
    }

    @Test
    public void unreachableServiceStoresTheLocaleCountry() throws Exception {
        signIn();
        prefs.edit().putBoolean("isFirstRun", false).apply();
        // No server is bound, so the lookup cannot connect and the locale's country must be
        // stored.
        OnStart activity = Robolectric.buildActivity(OnStart.class).setup().get();

        awaitOffers(activity);

        assertEquals(activity.getResources().getConfiguration().getLocales().get(0).getCountry(), prefs.getString("country", null));
    }

    @Test
    public void errorStatusOfTheServiceStoresTheLocaleCountry() throws Exception {
        signIn();
        prefs.edit().putBoolean("isFirstRun", false).apply();
        // The service answers 429 with an empty body; this error status must fall back to the
        // locale, the same as a failed connection.
        HttpServer server = serve(429, "");
        // Declared outside the try so the assertion after the server stops can still use it.
        OnStart activity;
        try {
            activity = Robolectric.buildActivity(OnStart.class).setup().get();
            awaitOffers(activity);
        } finally {
            server.stop(0);
        }

        assertEquals(activity.getResources().getConfiguration().getLocales().get(0).getCountry(), prefs.getString("country", null));
    }
}
