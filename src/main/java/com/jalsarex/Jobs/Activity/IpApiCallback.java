package com.jalsarex.Jobs.Activity;

import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.jalsarex.Jobs.UserLocation.IpApiModel;

import io.reactivex.SingleEmitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Completes the country step by storing a country under "country": the API's country code on a
 * response with a body, the device locale's country on failure or an error status. All paths
 * succeed.
 */
class IpApiCallback implements Callback<IpApiModel> {
    final SingleEmitter emitter;
    final OnStart activity;

    IpApiCallback(OnStart activity, SingleEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(Call<IpApiModel> call, Response<IpApiModel> response) {

        if (response.body() == null) {
            onFailure(call, new Exception("HTTP " + response.code()));
            return;
        }
        String countryName = response.body().getCountryCode();

        Log.d("mydebug_OnStart", "ГЕО получено через апи");
        activity.prefs.edit().putString("country", countryName).apply();
        emitter.onSuccess(true);
    }

    @Override
    public void onFailure(Call<IpApiModel> call, Throwable t) {
        Log.d("mydebug_OnStart", "Ошибка получения гео");
        Log.d("mydebug_OnStart", String.valueOf(t.getLocalizedMessage()));
        // Takes the first locale of the configuration. Its country may be empty, and an empty
        // value makes the next start query the API again.
        String localeCountry = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0).getCountry();
        activity.prefs.edit().putString("country", localeCountry).apply();
        Log.d("mydebug_OnStart", "ГЕО получено через локаль");
        emitter.onSuccess(true);
    }
}
