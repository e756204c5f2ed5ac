/*
 * Robolectric tests for the Offers list screen, run with native graphics so that images have real
 * pixels. Setup signs in as u1, sets the country to DE, loads the Remote Config defaults, and puts
 * a balance of 700 and one completed offer, o2, on the server. It also writes an 8x8 red PNG to
 * the cache and inserts offers o1 and o2 for DE and o3 for US into Room. From that data the list
 * should show only o1: o3 is filtered out by country and o2 by completion.
 */
package com.jalsarex.Jobs.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalsarex.Jobs.AppTest;
import com.jalsarex.Jobs.DataModels.UserClick;
import com.jalsarex.Jobs.R;
import com.jalsarex.Jobs.db.DataDao;
import com.jalsarex.Jobs.db.DataModel;
import com.jalsarex.Jobs.db.DatabaseApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersTest extends AppTest {

    private File photo;

    /**
     * Inserts one offer whose title, description and link are derived from id, so each row's text
     * can be predicted; every offer pays "2.5".
     */
    private static void offer(DataDao dao, String id, String country, String photo) {
        DataModel offer = new DataModel();
        offer.setOffer_id(id);
        offer.setTitle("Title " + id);
        offer.setDescription("About " + id);
        offer.setOfferlink("https://offers.example.com/go?o=" + id);
        offer.setOfferphoto(photo);
        offer.setPayout("2.5");
        offer.setCountry(country);
        dao.insert(offer);
    }

    @Before
    public void serverAndLocalOffers() throws Exception {
        signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putString("country", "DE").apply();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // completed_offers is a map from "0" to "o2", the shape a list takes in the Realtime
        // Database, which marks o2 as done.
        FirebaseDatabase.getInstance().getReference("Users/u1").setValue(Map.of("user_balance", 700, "completed_offers", Map.of("0", "o2")));
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless and ignores the quality value, so the file decodes back to exact
            // red.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The offers go straight into Room rather than coming from the server, so the screen has
        // to read them locally.
        DataDao dao = DatabaseApp.getInstance().getDatabaseInstance().getDataDao();
        offer(dao, "o1", "DE", photo.getPath());
        offer(dao, "o2", "DE", photo.getPath());
        offer(dao, "o3", "US", photo.getPath());
    }

    @Test
    public void listShowsTheCountrysOpenOffersAndFollowsCompletedOnes() throws Exception {
        Offers offers = Robolectric.buildActivity(Offers.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.view_offers);
        // Exactly one row, because o1 is the only DE offer that is not in completed_offers.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Title o1", ((TextView) row.findViewById(R.id.tv_offer_title)).getText().toString());
        assertEquals("About o1", ((TextView) row.findViewById(R.id.tv_offer_description)).getText().toString());
        assertEquals("https://offers.example.com/go?o=o1", ((TextView) row.findViewById(R.id.tv_offer_link)).getText().toString());
        // The stored payout "2.5" must appear as 25, ten times the stored value.
        assertEquals("25", ((TextView) row.findViewById(R.id.tv_offer_reward)).getText().toString());
        ImageView image = row.findViewById(R.id.iv_offer_image);
        // The image loads asynchronously; the poll waits until it is a bitmap whose pixel at (1,1)
        // is the red written in setup.
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);

        // Deleting completed_offers on the server must update the open list live, bringing back o2
        // for two rows.
        FirebaseDatabase.getInstance().getReference("Users/u1/completed_offers").setValue(null);

        await(() -> list.getChildCount() == 2);
    }

    @Test
    public void balanceFollowsTheServerUntilTheScreenCloses() throws Exception {
        ActivityController<Offers> screen = Robolectric.buildActivity(Offers.class).setup();
        Offers offers = screen.get();
        TextView balance = offers.findViewById(R.id.balance);
        String title = offers.getString(R.string.your_balance_title);
        // The balance text is the title string followed directly by the number, so 700 gives title
        // + "700".
        await(() -> balance.getText().toString().equals(title + 700));

        FirebaseDatabase.getInstance().getReference("Users/u1/user_balance").setValue(650);
        await(() -> balance.getText().toString().equals(title + 650));
        FirebaseDatabase.getInstance().getReference("Users/u1/user_balance").setValue(null);
        // A deleted balance must read as 0, not keep the old value or go blank.
        await(() -> balance.getText().toString().equals(title + 0));

        // After the screen is destroyed, both paths it watched must report zero listeners.
        screen.destroy();
        assertEquals(0, FirebaseDatabase.listeners("Users/u1/user_balance"));
        assertEquals(0, FirebaseDatabase.listeners("Users/u1/completed_offers"));
    }

    @Test
    public void refusedReadsLeaveTheScreenRunning() {
        List<Throwable> errors = new ArrayList<>();
        // Collects errors RxJava could not deliver instead of passing them to the default handler;
        // any collected error fails the check below.
        RxJavaPlugins.setErrorHandler(errors::add);
        // deny is applied to Users/u1 before the screen is built, so every listener the screen
        // adds starts in that state.
        FirebaseDatabase.deny("Users/u1");

        Offers offers = Robolectric.buildActivity(Offers.class).setup().get();
        shadowOf(getMainLooper()).idle();

        // The screen must come up with no undeliverable errors and an empty list.
        assertEquals(List.of(), errors);
        assertEquals(0, ((RecyclerView) offers.findViewById(R.id.view_offers)).getChildCount());
    }

    @Test
    public void offerButtonRecordsTheClickAndOpensTheTrackedLink() throws Exception {
        Offers offers = Robolectric.buildActivity(Offers.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.view_offers);
        await(() -> list.getChildCount() == 1);

        // Tapping launch must store a click record under Clicks and open the offer link with that
        // click's key appended.
        list.getChildAt(0).findViewById(R.id.btn_offer_launch).performClick();

        // Takes the first stored click under Clicks and reads it as a UserClick.
        DataSnapshot click = read("Clicks").getChildren().iterator().next();
        UserClick stored = click.getValue(UserClick.class);
        assertEquals("progress", stored.getClickStatus());
        assertEquals("u1", stored.getUserId());
        assertEquals("o1", stored.getOfferID());
        Intent opened = shadowOf(offers).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tracking id is the database key of the new click. It is joined with & because the
        // offer link already has a query string.
        assertEquals("https://offers.example.com/go?o=o1&tracking_id=" + click.getKey(), opened.getDataString());
    }
}
