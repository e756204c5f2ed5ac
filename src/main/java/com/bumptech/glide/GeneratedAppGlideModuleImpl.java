/*
 * Gives Glide the app's module settings in place of annotation-processor output. Every
 * configuration call is forwarded to one GlideMod instance, and no other modules are excluded.
 * Request managers are built as GlideRequests, which is what lets GlideApp.with cast the result of
 * Glide.with. The Context passed to the constructor is not kept.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.jalsarex.Jobs.Utils.GlideMod;
import com.jalsarex.Jobs.Utils.GlideRequests;

import java.util.Collections;
import java.util.Set;

//Вместо класса процессора аннотаций Glide: передает Glide настройки GlideMod и фабрику GlideRequests

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideMod appGlideModule = new GlideMod();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every RequestManager Glide creates through this module comes from this constructor
        // reference, so each one is a GlideRequests.
        return GlideRequests::new;
    }
}
