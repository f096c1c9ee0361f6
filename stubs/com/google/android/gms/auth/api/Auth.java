package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' Auth entry point. The sign-in screen is Google's: the sign-in
 * intent is started for result, and whoever plays Google returns an Intent with the account's id
 * (and email, name) in the EXTRA_* extras; an Intent without an id is a refused sign-in.
 */
public class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        public static final String EXTRA_ID = "googleSignInAccount.id";
        public static final String EXTRA_EMAIL = "googleSignInAccount.email";
        public static final String EXTRA_NAME = "googleSignInAccount.name";
        public static final int SIGN_IN_CANCELLED = 12501;

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (id == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_NAME));
            return new GoogleSignInResult(account, new Status(Status.SUCCESS));
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    }
}
