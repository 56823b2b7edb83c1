// Stand-in for Google Play services' GoogleSignInApi (for this plug-in's build and tests).
// A sign-in answer is a success when its intent has the extra "id"; the account's values are read from
// the extras "id", "email", "displayName", "familyName", "givenName", "idToken", "serverAuthCode",
// "photoUrl" and "scopes" (String list of granted scopes).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data != null && data.hasExtra("id")) {
            return new GoogleSignInResult(new GoogleSignInAccount(data));
        }
        return new GoogleSignInResult(null);
    }
}
