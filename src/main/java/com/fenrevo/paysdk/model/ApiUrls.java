/*
 * Builds the server endpoint addresses the SDK posts to. Every path getter appends a fixed route
 * to a shared static base that setBaseUrl fills in. The user-registration server address comes
 * from the settings singleton instead. The two payment result pages are fixed absolute addresses.
 */
package com.fenrevo.paysdk.model;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplaySettings;

public class ApiUrls {
    /**
     * Null until setBaseUrl runs, so setBaseUrl must be called before any route getter; string
     * concatenation would otherwise start each result with "null".
     */
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        // For a base B this stores B + "/hcsdk/", so getLoginUrl later returns
        // B/hcsdk/Login/hclogin; a B ending in a slash gives a double slash.
        ApiUrls.baseUrl = baseUrl + "/hcsdk/";
    }

    public static String getUserRegServerUrl() {
        // Ignores baseUrl and asks the settings singleton, passing the current activity from the
        // API factory.
        return HcplaySettings.getInstance().getUserRegSerUrl(HcplayApiFactory.getInstance().getContext());
    }

    public static String getLoginUrl() {
        return baseUrl + "Login/hclogin";
    }

    public static String getMyCardCheckUrl() {
        return baseUrl + "Paycheck/check_mycard";
    }

    public static String getGooglePayUrl() {
        return baseUrl + "Paycheck/google_pay";
    }

    public static String getPositiveOfficialUrl() {
        return baseUrl + "Register/positive_official";
    }

    public static String getPositivePartyUrl() {
        return baseUrl + "Register/positive_party";
    }

    public static String getRegisterUrl() {
        return baseUrl + "Register/hcregister";
    }

    public static String getResetUrl() {
        return baseUrl + "Retrieve/Reset";
    }

    public static String getRetrieveUrl() {
        return baseUrl + "Retrieve/hcretrieve";
    }

    public static String getSendCodeUrl() {
        return baseUrl + "Retrieve/SendCode";
    }

    public static String getCheckAccountUrl() {
        return baseUrl + "Retrieve/CheckAccount";
    }

    public static String getCheckInfoUrl() {
        return baseUrl + "Register/check_info";
    }

    public static String getFacilityUrl() {
        return baseUrl + "Login/facility";
    }

    public static String getGenerateOrderUrl() {
        return baseUrl + "Paycheck/generate";
    }

    public static String getPaySuccessUrl() {
        // Not built from baseUrl, so setBaseUrl does not change this or the cancel page.
        return "https://pay.example/orderstatus.html?pay=succeed";
    }

    public static String getPayCancelUrl() {
        return "https://pay.example/orderstatus.html?pay=cancel";
    }
}
