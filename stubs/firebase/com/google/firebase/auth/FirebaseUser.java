// Stand-in for Firebase Authentication's FirebaseUser: its id token encodes the user as
// "standin-id-token:<uid>:<email>", which the stand-in game server reads.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    public static final String TOKEN_PREFIX = "standin-id-token:";

    private final String uid;
    private final String email;

    public FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(TOKEN_PREFIX + uid + ":" + email));
    }

    /** Linking keeps the same account, so the result carries this user. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return Tasks.forResult(new AuthResult(this));
    }
}
