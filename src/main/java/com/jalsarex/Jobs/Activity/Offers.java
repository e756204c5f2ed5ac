/*
 * Shows the user's offers from the local database for the saved country, hides those the user has
 * completed, and shows a live balance and a side menu. Two Flowables wrap Firebase listeners on
 * the user's completed offer ids and balance, and both subscriptions sit in one
 * CompositeDisposable until onDestroy. Each new list of completed ids reloads and refilters the
 * offers. Each balance update refreshes the label and CurrentUserBalance, which the payout menu
 * item passes to the withdraw dialog. The country is read from preferences once, in onCreate.
 */
package com.jalsarex.Jobs.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalsarex.Jobs.R;
import com.jalsarex.Jobs.Recycler.OfferViewAdapter;
import com.jalsarex.Jobs.Utils.OpenExternalLink;
import com.jalsarex.Jobs.Utils.showSnackbar;
import com.jalsarex.Jobs.Utils.WithdrawFundsDialog;
import com.jalsarex.Jobs.db.DataModel;
import com.jalsarex.Jobs.db.DatabaseApp;
import com.jalsarex.Jobs.db.DatabaseHelper;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class Offers extends AppCompatActivity {

    private ImageView abMenu;
    private Drawer DrawerMenu;
    private final String TAG = "mydebug_Offers";
    private DatabaseHelper databaseHelper;
    private OfferViewAdapter adapter;
    private RecyclerView view_offers;
    private TextView userBalance;
    /**
     * Last balance received from the database, parsed from text; it stays 0 until the first
     * emission and is what the payout item hands to the dialog.
     */
    private int CurrentUserBalance;
    private SharedPreferences prefs;
    /**
     * Holds both database subscriptions so that onDestroy can end them together.
     */
    private CompositeDisposable disposable;
    /**
     * An empty string here means no country was saved, and the offer list is then never built.
     */
    private String country = "";
    /**
     * Replaced with a fresh query result each time the completed offers change.
     */
    private List<DataModel> offers_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        // Gives the shared snackbar helper this activity as its context.
        showSnackbar.getInstance().setContext(this);
        userBalance = findViewById(R.id.balance);
        abMenu = findViewById(R.id.abMenu);
        disposable = new CompositeDisposable();
        view_offers = findViewById(R.id.view_offers);
        view_offers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Local database helper, taken from the app-wide singleton, used to query offers by
        // country.
        databaseHelper = DatabaseApp.getInstance().getDatabaseInstance();
        prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Read once, so a country saved while this activity is open is not picked up until it is
        // created again.
        country = prefs.getString("country", "");

        // ===================================== Получение и отображение предложений =========================
        Disposable d1 = getCompleteOffers()
                .subscribe(complete_offers -> {
                    // With no country the emission is skipped and the list keeps whatever adapter
                    // it had, none on first load.
                    if (country.equals("")){
                        return;
                    }
                    // No scheduler is set, so this query runs on the thread that delivers the
                    // Firebase callback, which is the main thread.
                    offers_list = databaseHelper.getDataDao().getOffersByCountry(country);
                    ArrayList<DataModel> filter_offers_list = new ArrayList<>();
                    for (DataModel offer:offers_list) {
                        // Keeps offers whose id is not among the completed ids; e.g. offers A, B,
                        // C with completed [B] leaves A and C.
                        if(!complete_offers.contains(offer.getOffer_id())){
                            filter_offers_list.add(offer);
                        }
                    }
                    Log.d(TAG, "сформировали список офферов. Офферов, шт = " + filter_offers_list.size());
                    // A new adapter is built on every emission, so the list is fully redrawn
                    // whenever the completed ids change.
                    adapter = new OfferViewAdapter(this, filter_offers_list);
                    view_offers.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }, error -> Log.d(TAG, "Подписка на завершенные офферы прервана", error));

        disposable.add(d1);

        // ===================================== Установка текущего баланса для пользователя =================
        Disposable d2 = getBalance()
                .subscribe(users_balance -> {
                    // The label is the resource title followed by the balance text, e.g. the title
                    // plus "150".
                    userBalance.setText(getResources().getString(R.string.your_balance_title) + users_balance);
                    // A balance outside int range makes valueOf throw, and RxJava then passes the
                    // exception to the error handler and ends this subscription.
                    CurrentUserBalance = Integer.valueOf(users_balance);
                    Log.d(TAG, "Установлен баналс");
                }, error -> Log.d(TAG, "Подписка на баланс прервана", error));

        disposable.add(d2);

        // ===================================== обработчики событий ===================================================
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // The header uses the signed-in Firebase user's name, email and photo, so a user must be
        // signed in when this runs.
        AccountHeader headerResult=new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.menu_header)
                .addProfiles(new ProfileDrawerItem().withName(firebaseUser.getDisplayName()).withEmail(firebaseUser.getEmail()).withIcon(firebaseUser.getPhotoUrl()))
                .build();

        DrawerMenu = new DrawerBuilder()
                .withCloseOnClick(true)
                .withAccountHeader(headerResult)
                .withActivity(this)
                .withActionBarDrawerToggle(true)
                .withDisplayBelowStatusBar(true)
                .withHeader(R.layout.drawer_header)
                .build();

        // Passes the balance from the latest emission, or 0 if none has arrived yet.
        DrawerMenu.addItem(new PrimaryDrawerItem().withName(getResources().getString(R.string.payout)).withIcon(R.drawable.ic_payout).withOnDrawerItemClickListener((view, position, drawerItem) -> {
            Log.d(TAG, "payout");
            WithdrawFundsDialog.WithDrawFunds(this, CurrentUserBalance);
            return true;
        }));

        // Opens the privacy policy address stored in string resources.
        DrawerMenu.addItem(new PrimaryDrawerItem().withName(getResources().getString(R.string.privacy_policy)).withIcon(R.drawable.ic_privacy).withOnDrawerItemClickListener((view, position, drawerItem) -> {
            Log.d(TAG, "privacy Click");
            OpenExternalLink.OpenLink(this, getResources().getString(R.string.PrivacyLink));
            return true;
            }));

        // Opens the terms of use address stored in string resources.
        DrawerMenu.addItem(new PrimaryDrawerItem().withName(getResources().getString(R.string.terms_of_use)).withIcon(R.drawable.ic_tos).withOnDrawerItemClickListener((view, position, drawerItem) -> {
            OpenExternalLink.OpenLink(this, getResources().getString(R.string.TosLink));
            Log.d(TAG, "TOS Click");
            return true;
        }));

        DrawerMenu.addItem(new PrimaryDrawerItem().withName(getResources().getString(R.string.logout)).withIcon(R.drawable.ic_logout).withOnDrawerItemClickListener((view, position, drawerItem) -> {
            // Firebase calls an auth state listener once on registration, when the user is still
            // signed in, and again after signOut. Only the null user case removes isFirstRun and
            // closes the activity.
            FirebaseAuth.getInstance().addAuthStateListener(firebaseAuth -> {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null){
                    prefs.edit().remove("isFirstRun").apply();
                    finish();
                }
            });

            // The dialog can't be dismissed by tapping outside it: Cancel only closes it, and
            // Confirm signs out, which fires the listener above.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.logout))
                    .setMessage(getResources().getString(R.string.really_logout))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.BtnCancel), (dialogInterface, i) -> dialogInterface.cancel())
                    .setPositiveButton(getString(R.string.BtnConfirm), (dialogInterface, i) -> FirebaseAuth.getInstance().signOut());
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }));

        // The toolbar menu icon toggles the drawer open or closed.
        abMenu.setOnClickListener(view -> {
            if (DrawerMenu.isDrawerOpen()) {
                DrawerMenu.closeDrawer();
            }
            else {
                DrawerMenu.openDrawer();
            }
        });
    }

    // ==================================== получает все завершенные пользователем офферы ========================
    private Flowable<ArrayList<String>> getCompleteOffers(){

        // Wraps a persistent Firebase listener: it emits the whole list of completed offer ids on
        // first load and after every change, and never completes; disposing removes the listener.
        // LATEST keeps only the newest list when the subscriber falls behind.
        return Flowable.create(emitter -> {
            try {
                ArrayList<String> completed_offers = new ArrayList<>();
                // The uid picks the user's node, so both listeners read only this user's data.
                String userID = FirebaseAuth.getInstance().getUid();

                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Users/" + userID + "/completed_offers");
                ValueEventListener listener = ref
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // The same list is cleared and refilled, so each emission carries
                                // the full current set of ids rather than just the changes.
                                completed_offers.clear();
                                for(DataSnapshot data:snapshot.getChildren()){
                                    // Each child's value is read as a String and taken as an offer
                                    // id.
                                    String offer_id = data.getValue(String.class);
                                    completed_offers.add(offer_id);
                                }
                                Log.d(TAG, "Получены завершенные офферы");
                                emitter.onNext(completed_offers);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                Log.d(TAG, "Ошибка загрузки завершенных офферов");
                                // An error ends this Flowable, and no further changes reach the
                                // subscriber.
                                emitter.onError(new Exception("Load complete offers Error"));
                            }
                        });
                // Ties removal of the Firebase listener to disposal, so disposing stops updates.
                emitter.setCancellable(() -> ref.removeEventListener(listener));
            } catch (Exception e) {
                // An error thrown while setting up the listener is passed to the subscriber
                // instead of crashing.
                emitter.onError(e);
            }
        }, BackpressureStrategy.LATEST);

    }

    // ==================================== Запрос баланса пользователя из БД =========================================
    private Flowable<String> getBalance(){

        // Wraps a persistent Firebase listener on the user's balance and emits it as text after
        // the first load and after every change, keeping only the newest value under backpressure.
        return Flowable.create(emitter -> {
            try {
                String userID = FirebaseAuth.getInstance().getUid();
                // Path is the user's node followed by user_balance.
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Users/" + userID + "/user_balance");
                ValueEventListener listener = ref
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // Read as Long here, a missing balance as 0; the subscriber converts
                                // the text to an int.
                                Long user_balance = snapshot.getValue(Long.class);
                                Log.d(TAG, "Получен баланс");
                                emitter.onNext(user_balance == null ? "0" : user_balance.toString());
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                Log.d(TAG, "Запрос баланса к БД неудачен");
                                // A failed read ends the balance stream, so the label and
                                // CurrentUserBalance keep their last values.
                                emitter.onError(new Exception("Запрос баланса к БД неудачен"));
                            }
                        });
                // Disposal removes this listener, as with the completed offers one.
                emitter.setCancellable(() -> ref.removeEventListener(listener));

            } catch (Exception e) {
                Log.d(TAG, "Ошибка получения баланса");
                emitter.onError(e);
            }
        }, BackpressureStrategy.LATEST);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both subscribers and removes their database listeners.
        disposable.dispose();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it ask whether to
        // quit.
        if (DrawerMenu.isDrawerOpen()) {
            DrawerMenu.closeDrawer();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // This dialog can be dismissed by tapping outside it, and Yes calls finishAffinity,
            // which also finishes the activities below this one in the task.
            builder.setTitle(getResources().getString(R.string.quit))
                    .setCancelable(true)
                    .setMessage(getResources().getString(R.string.really_quit))
                    .setNegativeButton(getResources().getString(R.string.BtnNo), (dialogInterface, i) -> dialogInterface.cancel())
                    .setPositiveButton(getResources().getString(R.string.BtnYes), (dialogInterface, i) -> finishAffinity());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
