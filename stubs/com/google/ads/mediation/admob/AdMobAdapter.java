package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob adapter class, used only as the key of an ad request's network extras.
 */
public final class AdMobAdapter {
}
