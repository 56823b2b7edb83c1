// Stand-in for Google Play services' GoogleSignInAccount (for this plug-in's build and tests).
// Values come from the sign-in answer's extras: "displayName", "familyName", "givenName", "email", "id",
// "idToken", "serverAuthCode", "photoUrl" (a Uri string), "scopes" (String list; none -> empty set).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String displayName;
    private final String familyName;
    private final String givenName;
    private final String email;
    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    private final Set<Scope> grantedScopes = new HashSet<>();
    private final Uri photoUrl;

    /**
     * Each value is read from its own extra of the answer intent, whereas Play services puts the
     * whole account into that intent as one parcelled object.
     */
    GoogleSignInAccount(Intent data) {
        displayName = data.getStringExtra("displayName");
        familyName = data.getStringExtra("familyName");
        givenName = data.getStringExtra("givenName");
        email = data.getStringExtra("email");
        id = data.getStringExtra("id");
        idToken = data.getStringExtra("idToken");
        serverAuthCode = data.getStringExtra("serverAuthCode");
        ArrayList<String> scopes = data.getStringArrayListExtra("scopes");
        if (scopes != null) {
            for (String scope : scopes) {
                grantedScopes.add(new Scope(scope));
            }
        }
        String photo = data.getStringExtra("photoUrl");
        photoUrl = photo != null ? Uri.parse(photo) : null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
