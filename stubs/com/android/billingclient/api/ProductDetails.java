package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (com.android.billingclient is not served here).
 * A product the stand-in offers for sale.
 */
public class ProductDetails {

    /**
     * Keeps only the id and has no getProductId getter, as Play Billing's class does.
     */
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
