package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google sign-in's client. The sign-in screen is Google Play services', the host's:
 * getSignInIntent names it, and the host answers the activity's request with the account name in
 * the AccountManager extra "authAccount".
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
