/*
 * Builds one Retrofit client for the IP geolocation service, with Gson converting the JSON
 * replies, and hands out JSONPlaceHolderApi proxies created from it. The base URL is read once
 * when the class loads, so setting ipapi.url after that has no effect. Retrofit rejects a base URL
 * whose path does not end in a slash. getInstance creates the client lazily and without locking.
 */
package com.jalsarex.Jobs.UserLocation;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Controller {

    /**
     * Адрес сервиса геолокации; свойство ipapi.url направляет запросы на другой сервер
     */
    private static final String BASE_URL = System.getProperty("ipapi.url", "http://ip-api.com/");
    private static Controller instance;
    private final Retrofit retrofit;

    private Controller() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public JSONPlaceHolderApi getJSONApi() {
        return retrofit.create(JSONPlaceHolderApi.class);
    }
}
