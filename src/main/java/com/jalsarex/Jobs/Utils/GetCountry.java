/*
 * Starts an asynchronous IP lookup through Controller's Retrofit API and logs where the country
 * came from. When a body arrives it uses the response's country code; otherwise it falls back to
 * the first locale of the device configuration. The method returns right after enqueueing, before
 * either callback runs.
 */
package com.jalsarex.Jobs.Utils;

import android.content.Context;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.jalsarex.Jobs.UserLocation.Controller;
import com.jalsarex.Jobs.UserLocation.IpApiModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCountry {


    public static String country(final Context context) {

        Call<IpApiModel> call = Controller.getInstance()
                .getJSONApi()
                .data();

        call.enqueue(new Callback<IpApiModel>() {
            private static final String TAG = "mydebug_GetCountry";

            @Override
            public void onResponse(Call<IpApiModel> call, Response<IpApiModel> response) {
                IpApiModel ip = response.body();
                // A response without a body, such as an HTTP error, is routed to onFailure so the
                // locale fallback runs.
                if (ip == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String countryCode = ip.getCountryCode();
                Log.d(TAG, "ГЕО получено через апи");
            }

            @Override
            public void onFailure(Call<IpApiModel> call, Throwable t) {
                Log.d(TAG, "Ошибка получения гео");
                Log.d(TAG, String.valueOf(t.getLocalizedMessage()));
                LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
                // Locale.getCountry gives an empty string when the first locale has no region.
                String loc_country = locales.get(0).getCountry();
                Log.d(TAG, "ГЕО получено через локаль");
            }
        });


        return "sdf";
    }

}
