// Stand-in for Google Play services' GoogleSignIn (for this plug-in's build and tests).
// getClient makes a client for the given options.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
