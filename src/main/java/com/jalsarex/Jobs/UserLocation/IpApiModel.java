/*
 * Gson fills countryCode from the JSON field of the same name; the field stays null if the reply
 * lacks it.
 */
package com.jalsarex.Jobs.UserLocation;

/**
 * Ответ сервиса геолокации по IP
 */

public class IpApiModel {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
