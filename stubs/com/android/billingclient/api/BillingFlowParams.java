// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient); Builder.b() sets
// the obfuscated account id.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder b(String obfuscatedAccountId) {
            params.accountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Returns the same params without checks, whereas Play Billing's build rejects missing
         * SkuDetails.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
