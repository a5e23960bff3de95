// Stand-in for FirebaseUI Auth's sign-in screen: signs a new user in at once (new uid, email
// "user-<uid>@example.com") and finishes with RESULT_OK and an IdpResponse.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.util.ArrayList;
import java.util.UUID;

public class StandInSignInActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.STAND_IN_SIGN_IN";
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.standin.PROVIDERS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        String provider = providers == null || providers.isEmpty() ? "google.com" : providers.get(0);
        String uid = UUID.randomUUID().toString().replace("-", "");
        String email = "user-" + uid + "@example.com";
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, email));
        setResult(RESULT_OK, new IdpResponse(provider, email, null, null).toIntent());
        finish();
    }
}
