// Stand-in for Google Play services' GoogleSignInClient (for this plug-in's build and tests).
// getSignInIntent is new Intent("com.google.android.gms.auth.SIGN_IN") with extras "scopes" (String list of
// requested scopes) and "serverClientId" (when an ID token was requested); signOut returns a completed task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.SIGN_IN");
        intent.putStringArrayListExtra("scopes", options.getScopeNames());
        if (options.getServerClientId() != null) {
            intent.putExtra("serverClientId", options.getServerClientId());
        }
        return intent;
    }

    public Task<Void> signOut() {
        // Nothing is cleared here, whereas Play services' signOut forgets the signed-in account.
        Log.i("GoogleSignIn", "signOut: " + activity.getPackageName());
        return new Task<>();
    }
}
