// Stands in for Play Billing's Purchase: an owned product. The billing stand-in owns none, so it never makes one.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private Purchase() {
    }

    public abstract List<String> getProducts();

    public abstract int getPurchaseState();

    public abstract String getPurchaseToken();

    public abstract boolean isAcknowledged();
}
