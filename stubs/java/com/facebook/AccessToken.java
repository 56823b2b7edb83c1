// Stand-in for the Facebook SDK's AccessToken (for this plug-in's build and tests).
// Holds the token and user id that the sign-in's activity result carried.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
