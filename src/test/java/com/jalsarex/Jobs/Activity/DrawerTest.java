/*
 * Robolectric tests for the navigation drawer on the Offers screen. Each test starts signed in as
 * u1, past the first-run step, with country DE and a balance of 100. It then builds Offers and
 * idles the main looper so queued work runs before any view is read. awaitDrawer forces the window
 * to draw, because the drawer only advances its slide during a draw pass. The tests cover the user
 * header, the link items, logout and the back key.
 */
package com.jalsarex.Jobs.Activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalsarex.Jobs.AppTest;
import com.jalsarex.Jobs.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    /**
     * The Preferences file opened in mode 0 (MODE_PRIVATE). The tests write the first-run flag and
     * the country here, and the logout test checks what was removed from it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);
    private Offers offers;
    private View decor;

    @Before
    public void openOffers() {
        signIn();
        prefs.edit().putBoolean("isFirstRun", false).putString("country", "DE").apply();
        FirebaseDatabase.getInstance().getReference("Users/u1/user_balance").setValue(100);
        offers = Robolectric.buildActivity(Offers.class).setup().get();
        shadowOf(getMainLooper()).idle();
        decor = offers.getWindow().getDecorView();
    }

    /** The drawer slides only while the window draws. */
    private void awaitDrawer(boolean open) throws InterruptedException {
        // The id comes from the MaterialDrawer library's R, not the app's, because the
        // DrawerLayout belongs to that library's views.
        DrawerLayout layout = decor.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        // A bitmap the size of the decor view to draw into. The decor must already be laid out: a
        // width or height of zero makes createBitmap throw IllegalArgumentException.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each poll draws one frame, then compares isDrawerOpen with the wanted state; await fails
        // after 250 polls.
        await(() -> {
            decor.draw(canvas);
            return layout.isDrawerOpen(Gravity.START) == open;
        });
    }

    @Test
    public void menuButtonTogglesTheDrawerWithTheUsersHeader() throws Exception {
        offers.findViewById(R.id.abMenu).performClick();
        awaitDrawer(true);
        // The header must show the name and the email that signIn gave the FirebaseUser.
        assertNotNull(find(decor, "Ann"));
        assertNotNull(find(decor, "ann@example.com"));

        offers.findViewById(R.id.abMenu).performClick();
        awaitDrawer(false);
    }

    @Test
    public void privacyPolicyOpensItsLinkAndWithoutBrowserSaysSo() {
        click(decor, offers.getString(R.string.privacy_policy));
        assertEquals(offers.getString(R.string.PrivacyLink), shadowOf(offers).getNextStartedActivity().getDataString());

        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the second link takes the no-browser branch and shows the
        // error text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(decor, offers.getString(R.string.terms_of_use));
        assertNotNull(find(decor, offers.getString(R.string.Err_NoWebbrowser)));
    }

    @Test
    public void confirmedLogoutSignsOutAndCloses() {
        click(decor, offers.getString(R.string.logout));
        // Logout first asks for confirmation; only its positive button is pressed here.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so any work the button queued on the main looper runs before the assertions.
        shadowOf(getMainLooper()).idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // isFirstRun must be removed entirely, not just set to another value.
        assertFalse(prefs.contains("isFirstRun"));
        assertTrue(offers.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenAsksToQuit() throws Exception {
        offers.findViewById(R.id.abMenu).performClick();
        awaitDrawer(true);
        // The first back press only closes the open drawer and must leave the activity running.
        // The second, with the drawer closed, opens the quit dialog.
        offers.onBackPressed();
        awaitDrawer(false);
        assertFalse(offers.isFinishing());

        offers.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(offers.isFinishing());
    }
}
