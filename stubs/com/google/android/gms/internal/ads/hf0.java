package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mobile Ads SDK's internal error reporter (mangled name): it logs.
 */
public final class hf0 {

    private static final hf0 INSTANCE = new hf0();

    public static hf0 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable throwable, String tag) {
        Log.w("MobileAds", tag, throwable);
    }
}
