package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Google Play services' sign-in options: what the sign-in asks for. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<String>());
    private final Set<String> requested;

    private GoogleSignInOptions(Set<String> requested) {
        this.requested = requested;
    }

    public static class Builder {
        private final Set<String> requested;

        public Builder(GoogleSignInOptions options) {
            requested = new LinkedHashSet<>(options.requested);
        }

        public Builder requestEmail() {
            requested.add("email");
            return this;
        }

        public Builder requestId() {
            requested.add("openid");
            return this;
        }

        public Builder requestProfile() {
            requested.add("profile");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requested);
        }
    }
}
