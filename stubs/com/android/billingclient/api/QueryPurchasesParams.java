// Stands in for Play Billing's QueryPurchasesParams: the product type whose owned purchases are asked for (the
// billing stand-in owns none of any type, so the type is not kept).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
