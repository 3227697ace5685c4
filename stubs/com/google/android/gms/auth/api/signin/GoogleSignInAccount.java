package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's account (a sign-in service is not rebuilt here): the e-mail
 * address that the host's sign-in screen answered with.
 */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
