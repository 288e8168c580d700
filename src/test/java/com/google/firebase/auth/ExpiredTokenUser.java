package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/** A signed-in user whose ID token can't be fetched, as on a device offline with an expired token. */
public final class ExpiredTokenUser extends FirebaseUser {
    private ExpiredTokenUser() {
        super(false);
    }

    public static void signIn() {
        FirebaseAuth.getInstance().mCurrentUser = new ExpiredTokenUser();
    }

    @Override
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forException(new IOException("offline, token expired"));
    }
}
