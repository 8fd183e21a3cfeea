package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' entry point. It only records that it was initialised; no ad
 * network is contacted.
 */
public class MobileAds {

    private static boolean initialized;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context) {
        initialized = true;
    }

    /**
     * Throws IllegalStateException before initialize, as the SDK does.
     */
    public static void getInitializationStatus() {
        // Returns nothing here, where the SDK returns an InitializationStatus.
        if (!initialized) throw new IllegalStateException("MobileAds is not initialized");
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
