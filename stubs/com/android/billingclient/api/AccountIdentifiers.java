// Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient); a() is the
// obfuscated account id the app gave the purchase flow.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String a() {
        return obfuscatedAccountId;
    }
}
