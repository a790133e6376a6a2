// Stand-in for Google Play Billing's Purchase (com.android.billingclient): the purchase JSON the store
// signed and its signature. b() = JSON data, c() = purchase token, d() = signature, e() = product id.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject data;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public String b() {
        return json;
    }

    public String c() {
        return data.optString("purchaseToken");
    }

    public String d() {
        return signature;
    }

    public String e() {
        return data.optString("productId");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = data.optString("obfuscatedAccountId", null);
        return accountId == null ? null : new AccountIdentifiers(accountId);
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
