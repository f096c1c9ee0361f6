package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

/** Stand-in for Google Play services' signed-in account. */
public class GoogleSignInAccount {
    private final String id, email, displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Set<String> getGrantedScopes() {
        return Collections.singleton("profile");
    }
}
