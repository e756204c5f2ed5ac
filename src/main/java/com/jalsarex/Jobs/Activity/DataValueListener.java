/*
 * Replaces the local offers table with the children of a Firebase snapshot, then completes the
 * waiting Single of OnStart's loading chain. A cancelled read also completes it with success, so
 * the chain never stops at this step.
 */
package com.jalsarex.Jobs.Activity;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalsarex.Jobs.db.DataModel;

import io.reactivex.SingleEmitter;

class DataValueListener implements ValueEventListener {
    final OnStart activity;
    final SingleEmitter emitter;

    DataValueListener(OnStart activity, SingleEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

        // Cleared first so that rows from earlier loads do not remain beside the newly inserted
        // ones.
        activity.databaseHelper.getDataDao().clearTable();

        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

            DataModel dataModel = snapshot.getValue(DataModel.class);
            activity.databaseHelper.getDataDao().insert(dataModel);
        }

        Log.d("mydebug_OnStart", "Обновление офферов выполнено");
        emitter.onSuccess(true);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        Log.d("mydebug_OnStart", "onCancelled: " + databaseError);
        emitter.onSuccess(true);
    }
}
