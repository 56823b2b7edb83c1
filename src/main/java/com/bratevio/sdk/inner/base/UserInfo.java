/*
 * Immutable copy of a Google account profile, built once and read through getters.
 * ApiClient.googleLogin sends only id, email, displayName and idToken to the server; familyName,
 * givenName, serverAuthCode, grantedScopes and photoUrl are held here but that request does not
 * include them.
 */
package com.bratevio.sdk.inner.base;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

// google账号信息
public class UserInfo {
    private String displayName;
    private String familyName;
    private String givenName;
    private String email;
    private String id;
    private String idToken;
    private String serverAuthCode;
    /**
     * The set is stored as passed, not copied, so later changes made by whoever built it show
     * through getGrantedScopes.
     */
    private Set<Scope> grantedScopes;
    private Uri photoUrl;

    public UserInfo(String displayName, String familyName, String givenName, String email, String id,
                    String idToken, String serverAuthCode, Set<Scope> grantedScopes, Uri photoUrl) {
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
        this.photoUrl = photoUrl;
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
