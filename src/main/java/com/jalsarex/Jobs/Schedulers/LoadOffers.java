/*
 * Background WorkManager job that replaces the local offer table with the current contents of
 * Offers/offers in Firebase Realtime Database. It skips the download while the isFirstRun
 * preference is still true. Otherwise it starts a one-shot read and blocks the worker thread on a
 * latch until the listener reports back or 30 seconds pass.
 */
package com.jalsarex.Jobs.Schedulers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalsarex.Jobs.db.DataModel;
import com.jalsarex.Jobs.db.DatabaseApp;
import com.jalsarex.Jobs.db.DatabaseHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LoadOffers extends Worker {

    private String TAG = "MyDebug_LoadOffers";
    private SharedPreferences prefs;
    private DatabaseHelper databaseHelper;


    public LoadOffers(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "Обновление офферов....");

        databaseHelper = DatabaseApp.getInstance().getDatabaseInstance();


        prefs = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Defaults to true, so the job does nothing until some other code stores false under
        // isFirstRun in the Preferences file.
        Boolean isFirstRun = prefs.getBoolean("isFirstRun", true);//если первый запуск, базу не грузим
        if (isFirstRun) {
            Log.d(TAG, "первый запуск, не грузим базу");
            return ListenableWorker.Result.success();
        }

        // Succeeds only once the offers are stored; a refused or unanswered read is retried.
        CountDownLatch loaded = new CountDownLatch(1);
        // One-element array so the anonymous listener can change the result; it starts as retry,
        // and that is what a timeout or a cancelled read returns.
        ListenableWorker.Result[] result = {ListenableWorker.Result.retry()};
        FirebaseDatabase.getInstance().getReference().child("Offers").child("offers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                //очистим базу перед вставкой в нее
                databaseHelper.getDataDao().clearTable();

                // The table is cleared first, so the snapshot fully replaces the earlier offers;
                // an empty node leaves the table empty and still counts as success.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    DataModel offer = ds.getValue(DataModel.class);
                    databaseHelper.getDataDao().insert(offer);

                }
                Log.d(TAG, "Обновление офферов выполнено");
                result[0] = ListenableWorker.Result.success();
                loaded.countDown();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: " + databaseError);
                loaded.countDown();
            }
        });

        try {
            // The return value of await is ignored, so on timeout result[0] is still retry; a
            // reply that arrives later still rewrites the table.
            loaded.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return ListenableWorker.Result.retry();
        }
        return result[0];
    }
}
