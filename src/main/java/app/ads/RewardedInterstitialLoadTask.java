/*
 * Runnable that loads a rewarded interstitial ad on whatever thread executes it. It passes the ad
 * unit id, the request's internal form and the load callback to ji0.d.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.hf0;
import com.google.android.gms.internal.ads.ji0;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public final class RewardedInterstitialLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final RewardedInterstitialAdLoadCallback callback;

    @Override
    public final void run() {
        try {
            new ji0(context, adUnitId).d(adRequest.getInternalRequest(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the load goes to hf0 with a label naming the load call
            // and is not rethrown, so it does not escape to the executing thread.
            hf0.c(context).a(e, "RewardedInterstitialAd.load");
        }
    }

    public RewardedInterstitialLoadTask(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }
}
