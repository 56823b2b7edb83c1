// Stand-in for Google Play services' GoogleSignInOptions (for this plug-in's build and tests).
// The scopes asked for: DEFAULT_SIGN_IN has "openid" and "profile"; requestId adds "openid", requestEmail
// "email", requestProfile "profile"; requestIdToken keeps the server client id.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    private final Set<String> scopes;
    private final String serverClientId;

    private GoogleSignInOptions(Set<String> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    ArrayList<String> getScopeNames() {
        return new ArrayList<>(scopes);
    }

    String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            scopes.add("openid");
            // A second, different server client id silently replaces the first here, whereas Play
            // services throws IllegalArgumentException.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), serverClientId);
        }
    }
}
