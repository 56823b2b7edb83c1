// Stand-in for Google Play services' Auth (for this plug-in's build and tests).
// GoogleSignInApi reads the sign-in's activity result (see GoogleSignInApi for the extras).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
