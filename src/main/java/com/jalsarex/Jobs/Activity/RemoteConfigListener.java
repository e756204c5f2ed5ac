/*
 * Finishes the remote config step of OnStart's startup chain. A successful fetch is activated so
 * that its values take effect and the Single succeeds; a failed fetch errors the Single, which
 * skips the remaining steps.
 */
package com.jalsarex.Jobs.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.SingleEmitter;

class RemoteConfigListener implements OnCompleteListener<Void> {
    final OnStart activity;
    final SingleEmitter emitter;

    RemoteConfigListener(OnStart activity, SingleEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            activity.mFirebaseRemoteConfig.activate();
            emitter.onSuccess(true);
        } else {
            emitter.onError(new Exception("7-1"));
        }
    }

}
