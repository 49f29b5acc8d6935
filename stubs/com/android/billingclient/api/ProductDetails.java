// Stands in for Play Billing's ProductDetails: a product offered for sale. The billing stand-in offers none, so
// it never makes one.
package com.android.billingclient.api;

public final class ProductDetails {
    private ProductDetails() {
    }
}
