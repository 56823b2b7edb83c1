// Stand-in for the Facebook SDK's LoginResult (for this plug-in's build and tests).
// A successful sign-in: the access token built from the activity result's extras.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
