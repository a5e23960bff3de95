// Stand-in for FirebaseUI Auth's AuthUI: the sign-in intent opens StandInSignInActivity instead of
// Google's account picker; signOut clears the stand-in FirebaseAuth user.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * The context is ignored and the returned task is already complete, unlike FirebaseUI, whose
     * signOut also signs out of the identity providers and completes later.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providerIds = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            providerIds.clear();
            for (IdpConfig config : providers) {
                providerIds.add(config.getProviderId());
            }
            return this;
        }

        /** Implicit, because there is no context here; the manifest's intent filter resolves it. */
        public Intent build() {
            return new Intent(StandInSignInActivity.ACTION_SIGN_IN)
                    .putStringArrayListExtra(StandInSignInActivity.EXTRA_PROVIDERS, providerIds);
        }
    }
}
