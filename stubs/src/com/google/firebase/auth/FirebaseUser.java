// Stand-in for Firebase Auth's FirebaseUser: the signed-in user and its ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final boolean mAnonymous;
    private final String mIdToken = UUID.randomUUID().toString();

    FirebaseUser(boolean anonymous) {
        mAnonymous = anonymous;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(mIdToken));
    }
}
