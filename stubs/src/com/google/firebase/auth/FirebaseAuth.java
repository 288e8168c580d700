// Stand-in for Firebase Auth (a sign-in service, not rebuilt): keeps the current user of this
// process. The JavaScript app signs in; here signInWithEmailAndPassword takes any non-empty pair,
// and signOut ends the session.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    FirebaseUser mCurrentUser; // package-private: a test may sign in a user of its own

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        mCurrentUser = new FirebaseUser(false);
        return Tasks.forResult(mCurrentUser);
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
