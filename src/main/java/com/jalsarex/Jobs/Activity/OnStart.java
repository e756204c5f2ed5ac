/*
 * Runs the app's startup: a Play services check, a first-run terms dialog, Google sign-in through
 * FirebaseUI, and a loading chain that ends by opening Offers. A user who is already signed in
 * starts the chain straight from onCreate; otherwise the sign-in button starts it after a
 * successful sign-in. The chain runs FirstLoadingOffers, LoadRemoteConfig, getUserCountry and
 * LaunchOffers in that order, each a Single that the next waits on through flatMap. Fields carry
 * state between steps: FirstRun sets isFirstRun for FirstLoadingOffers, and the listener classes
 * use databaseHelper, prefs and mFirebaseRemoteConfig. Every launch also enqueues a periodic
 * offers job.
 */
package com.jalsarex.Jobs.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.applovin.sdk.AppLovinSdk;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jalsarex.Jobs.R;
import com.jalsarex.Jobs.Schedulers.LoadOffers;
import com.jalsarex.Jobs.UserLocation.Controller;
import com.jalsarex.Jobs.Utils.showSnackbar;
import com.jalsarex.Jobs.db.DatabaseApp;
import com.jalsarex.Jobs.db.DatabaseHelper;
import com.natewickstrom.rxactivityresult.RxActivityResult;
import com.onesignal.OneSignal;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class OnStart extends AppCompatActivity {

    private final String TAG = "mydebug_OnStart";

    /**
     * Set to true by FirstRun only when the stored flag says the terms were never accepted;
     * FirstLoadingOffers reads it to decide whether to fetch offers from the network.
     */
    private Boolean isFirstRun = false;
    /**
     * Package-visible, like mFirebaseRemoteConfig and prefs, because DataValueListener,
     * RemoteConfigListener and IpApiCallback reach these fields through their activity reference.
     */
    DatabaseHelper databaseHelper;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    SharedPreferences prefs;
    TextView tv_tos_text;
    /**
     * Collects the startup subscriptions so that onDestroy can dispose them together.
     */
    private CompositeDisposable disposables;

    /**
     * RC_SIGN_IN identifies the sign-in result handled below; RC_GOOGLE_PLAY_SERVICES_CHECK is
     * passed to the Play services error dialog.
     */
    private static final int RC_SIGN_IN = 1111;
    private static final int RC_GOOGLE_PLAY_SERVICES_CHECK = 2222;

    private ProgressDialog mProgressDialog;
    private Button btn_signInWithGoogle;

    private TextView tv_onstart_hint;


    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onstart);
        btn_signInWithGoogle = findViewById(R.id.btn_sign_in);
        tv_onstart_hint = findViewById(R.id.tv_onstart_hint);

        btn_signInWithGoogle.setVisibility(View.INVISIBLE);
        tv_onstart_hint.setVisibility(View.INVISIBLE);

        showSnackbar.getInstance().setContext(this);

        databaseHelper = DatabaseApp.getInstance().getDatabaseInstance();
        prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        disposables = new CompositeDisposable();

        // Runs on every launch; the KEEP policy inside leaves an already enqueued schedule
        // untouched.
        CreateLoadOffersSchedule();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while a chain runs; each chain's
        // subscriber dismisses it on both success and error.
        mProgressDialog.setCancelable(false);

        AppLovinSdk.initializeSdk(this);

        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        Log.d(TAG, "Google play avalible - " + resultCode);

        // When Play services is missing or unusable, the error dialog is shown and cancelling it
        // finishes the activity; the rest of onCreate still runs in the meantime.
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, RC_GOOGLE_PLAY_SERVICES_CHECK);
            errorDialog.setOnCancelListener(dialog -> finish());
            errorDialog.show();
        }

        // Single.create runs its body synchronously on subscribe here, so isFirstRun is already
        // set when the loading chain below is subscribed. The empty callback only absorbs the
        // result or the error.
        Disposable disposable = FirstRun().subscribe((res, err) -> {         //проверяем первый запуск. Если да - выбиваем диалог, сохраняем результат в префс
        });
        disposables.add(disposable);


        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();

        // A session kept from an earlier launch skips the button and starts the chain at once.
        if (mFirebaseAuth.getCurrentUser() != null) {

            Log.d(TAG, "Current user = " + mFirebaseAuth.getCurrentUser().getDisplayName());

            mProgressDialog.show();
            // flatMap makes each step wait for the previous Single. An error in any step, such as
            // a failed remote config fetch, skips the remaining steps, including LaunchOffers, and
            // the two-argument callback dismisses the progress dialog in both cases.
            Disposable disposable1 = FirstLoadingOffers()
                    .flatMap(res -> LoadRemoteConfig())
                    .flatMap(res -> getUserCountry())
                    .flatMap(res -> LaunchOffers())
                    .subscribe((res, err) -> mProgressDialog.dismiss());
            disposables.add(disposable1);

        } else {
            // Both views were hidden at the start of onCreate and become visible only for users
            // without a session.
            btn_signInWithGoogle.setVisibility(View.VISIBLE);
            tv_onstart_hint.setVisibility(View.VISIBLE);
        }


        btn_signInWithGoogle.setOnClickListener(v -> {
            mProgressDialog.show();
            // The sign-in flow starts only when no user is signed in.
            if (mFirebaseAuth.getCurrentUser() == null) {

                // FirebaseUI sign-in that offers only the Google provider, with Smart Lock turned
                // off.
                Intent googleIntents = AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.GoogleBuilder().build()))
                        .setTosAndPrivacyPolicyUrls(
                                "https://superapp.example.com/terms-of-service.html",
                                "https://superapp.example.com/privacy-policy.html")
                        .setIsSmartLockEnabled(false)
                        .build();

                // RxActivityResult delivers the sign-in result as an emission instead of through
                // onActivityResult.
                RxActivityResult
                        .getInstance(OnStart.this)
                        .from(OnStart.this)
                        .startActivityForResult(googleIntents, RC_SIGN_IN)
                        .subscribe(result -> {

                            int signInResultCode = result.getResultCode();
                            int requestCode = result.getRequestCode();
                            Intent data = result.getData();


                            // Only the result of the sign-in request is handled.
                            if (requestCode == RC_SIGN_IN) {
                                IdpResponse response = IdpResponse.fromResultIntent(data);

                                // Starts the same chain as for a user who was already signed in.
                                if (signInResultCode == RESULT_OK) {
                                    // Successfully signed in
                                    Disposable disposable1 = FirstLoadingOffers()
                                            .flatMap(resa -> LoadRemoteConfig())
                                            .flatMap(resa -> getUserCountry())
                                            .flatMap(resa -> LaunchOffers())
                                            .subscribe((resa, err1) -> mProgressDialog.dismiss());
                                    disposables.add(disposable1);

                                } else {
                                    mProgressDialog.dismiss();
                                    // A null response means the user backed out of the sign-in
                                    // flow, so no error is shown.
                                    if (response == null) {
                                        return;
                                    }

                                    // Network and disabled-account errors get their own messages;
                                    // any other error code gets the generic message and is also
                                    // logged.
                                    if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                                        Alert(getResources().getString(R.string.NoInternetConnection));
                                        return;
                                    }

                                    if (response.getError().getErrorCode() == ErrorCodes.ERROR_USER_DISABLED) {
                                        Alert(getResources().getString(R.string.AccountIsBlocked));
                                        return;
                                    }

                                    Alert(getResources().getString(R.string.UnknownError));
                                    Log.e(TAG, "Sign-in error: ", response.getError());

                                }
                            }
                        });
            }
        });


    }


    /**
     * Schedules LoadOffers to run every 12 hours, only while the device has a network connection.
     * The unique name combined with KEEP means an already enqueued job keeps its timing instead of
     * being replaced.
     */
    private void CreateLoadOffersSchedule() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest loadOffersWork =
                new PeriodicWorkRequest.Builder(LoadOffers.class, 12, TimeUnit.HOURS)
                        .setConstraints(constraints)
                        .build();

        WorkManager.getInstance().enqueueUniquePeriodicWork("Scheduler", ExistingPeriodicWorkPolicy.KEEP, loadOffersWork);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing detaches the chains' subscribers, so steps that complete after destruction
        // reach no callback.
        disposables.dispose();
    }


    /**
     * Resolves the user's country once and caches it in preferences under "country".
     */
    private Single<Boolean> getUserCountry() {
        return Single.create(emitterApiCallback -> {

            String userCountry = prefs.getString("country", "");
            // A non-empty stored value means an earlier launch already found the country, so no
            // request is made.
            if (!userCountry.isEmpty()) {
                Log.d(TAG, "Страна была определена ранее");
                emitterApiCallback.onSuccess(true);
                return;
            }


            // IpApiCallback stores the API's country code, or on failure the device locale's
            // country, and succeeds in either case, so this step never fails the chain.
            Controller.getInstance().getJSONApi().data().enqueue(new IpApiCallback(OnStart.this, emitterApiCallback));
        });
    }

    /**
     * Opens the Offers screen and succeeds at once; this activity is not finished here.
     */
    private Single<Boolean> LaunchOffers() {
        Log.d(TAG, "Запускаем активити офферов");

        return Single.create(emitterOffers -> {

            Intent intent = new Intent(getApplicationContext(), Offers.class);
            startActivity(intent);
            emitterOffers.onSuccess(true);

        });
    }

    /**
     * Fills the local database from Firebase only on a first run; later launches keep what is
     * already stored.
     */
    private Single<Boolean> FirstLoadingOffers() {
        Log.d(TAG, "первичная загрузка офферов");

        return Single.create(emitterFirstLoadingOffers -> {


            try {
                // Reassigns the helper from the app singleton before DataValueListener writes
                // through it.
                databaseHelper = DatabaseApp.getInstance().getDatabaseInstance();

                if (isFirstRun) { // загружаем из сети только если первый запуск

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference().child("Offers").child("offers");

                    // DataValueListener clears the local table, inserts each child and then
                    // completes this Single; a cancelled read completes it with success as well.
                    myRef.addValueEventListener(new DataValueListener(OnStart.this, emitterFirstLoadingOffers));

                } else {
                    emitterFirstLoadingOffers.onSuccess(true);
                }

            } catch (Exception e) {
                // Failures here are reported as success, so the chain still moves on to remote
                // config.
                Log.d(TAG, "Ошибка первичной загрузки офферов");
                emitterFirstLoadingOffers.onSuccess(true);
            }
        });
    }


    /**
     * Shows the terms dialog on a first run and records acceptance in preferences under
     * "isFirstRun".
     */
    private Single<Boolean> FirstRun() {
        Log.d(TAG, "Проверка первого запуска");
        return Single.create(emitterFirstRun -> {
            try {
                // The flag defaults to true, so a fresh install counts as a first run until the
                // user confirms.
                if (prefs.getBoolean("isFirstRun", true)) {                         // проверка запуска первый раз или нет
                    Log.d(TAG, "это ПЕРВЫЙ запуск");
                    isFirstRun = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Fills both link placeholders in the terms text so that Html.fromHtml renders
                    // them as links.
                    String tos_text = getString(R.string.tos_text).replace("#TosLink#", getString(R.string.TosLink)).replace("#PrivacyLink#", getString(R.string.PrivacyLink));

                    builder
                            .setTitle(getString(R.string.tos_title))
                            .setMessage(Html.fromHtml(tos_text))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.BtnCancel),
                                    (dialog, id) -> {
                                        // Declining keeps the flag true and closes the activity,
                                        // so the dialog appears again on the next launch; this
                                        // Single is never completed.
                                        prefs.edit().putBoolean("isFirstRun", true).apply();
                                        dialog.cancel();
                                        finish();
                                    })

                            .setPositiveButton(getString(R.string.BtnConfirm),
                                    (dialog, id) -> {
                                        // Only confirming clears the flag, which makes later
                                        // launches skip the dialog.
                                        prefs.edit().putBoolean("isFirstRun", false).apply();
                                        emitterFirstRun.onSuccess(true);
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                    // The dialog's message view can be looked up only after show();
                    // LinkMovementMethod makes the links inside it clickable.
                    tv_tos_text = alert.findViewById(android.R.id.message);
                    tv_tos_text.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    Log.d(TAG, "это НЕ первый запуск");
                    emitterFirstRun.onSuccess(true);
                }
            } catch (Exception e) {
                // Any exception while building the dialog errors this Single, and onCreate's empty
                // callback absorbs it.
                emitterFirstRun.onError(new Exception("1"));
                Log.d(TAG, "Ошибка проверки первого запуска ");
            }
        });
    }

    /**
     * Fetches remote config with a one-hour minimum fetch interval; RemoteConfigListener then
     * activates the values and completes or errors this Single.
     */
    private Single<Boolean> LoadRemoteConfig() {
        Log.d(TAG, "Загрузка конфига из Firebase");
        return Single.create(emitterLoadRemConf -> {   // Загрузка конфига с сервера

            try {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setFetchTimeoutInSeconds(30)
                        .setMinimumFetchIntervalInSeconds(3600) // тут ставим время обновления
                        .build();
                // The settings call is not awaited; the defaults from the XML resource cover any
                // key that the fetch does not provide.
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

                // fetch(3600) treats cached values younger than one hour as fresh; passing the
                // activity ties the listener to its lifecycle.
                mFirebaseRemoteConfig.fetch(3600)
                        .addOnCompleteListener(this, new RemoteConfigListener(OnStart.this, emitterLoadRemConf));
            } catch (Exception e) {
                // A synchronous failure errors the Single, which stops the chain before the
                // country step.
                emitterLoadRemConf.onError(new Exception("7-2"));
            }

        });
    }

    /**
     * Shows a non-cancelable error dialog; the OK handler is empty, so the button only closes it.
     */
    private void Alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getString(R.string.Error))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.BtnOK),
                        (dialog, id) -> {

                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
