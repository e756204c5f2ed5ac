/*
 * Entry point that returns GlideRequests instead of plain RequestManagers. The cast holds only
 * because GeneratedAppGlideModuleImpl's factory builds every manager as GlideRequests.
 */
package com.jalsarex.Jobs.Utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

//Точка входа вместо сгенерированной: запросы идут через GlideRequests

public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
