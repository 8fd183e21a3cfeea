package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Stand-in for the Mobile Ads SDK's rewarded interstitial loader (an internal class under its
 * mangled name). It loads no ad: the callback gets "no fill".
 */
public final class ji0 {

    public ji0(Context context, String adUnitId) {
    }

    public void d(Object internalRequest, RewardedInterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
    }
}
