// Stands in for Play Billing's Purchase: an owned one-time product (the billing stand-in keeps only completed
// purchases, which tests alone add).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String mProductId, mPurchaseToken;
    final boolean mAcknowledged;

    Purchase(String productId, String purchaseToken, boolean acknowledged) {
        mProductId = productId;
        mPurchaseToken = purchaseToken;
        mAcknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
