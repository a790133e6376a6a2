/*
 * Stand-in for the Facebook SDK's access token (com.facebook.AccessToken) as the caller reads it:
 * w() = user id, u() = token.
 */
package com.facebook;

public class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String u() {
        return token;
    }

    public String w() {
        return userId;
    }
}
