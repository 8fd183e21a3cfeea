package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient is not served here).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
