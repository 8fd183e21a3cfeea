package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient is not served here).
 * A purchase as Play describes it: its JSON and the signature over that JSON.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    /**
     * Reads only the productIds array. Play Billing's Purchase also accepts a single productId
     * key, which gives an empty list here.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++) products.add(array.optString(i));
        return products;
    }

    /**
     * 1 purchased, 2 pending, 0 unspecified.
     */
    public int getPurchaseState() {
        int state = json.optInt("purchaseState", -1);
        return state == 0 ? 1 : state == 4 ? 2 : 0;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }
}
