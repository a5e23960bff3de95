// Stand-in for FirebaseUI Auth's IdpResponse: the outcome of a sign-in flow, carried in the
// result intent under EXTRA_RESPONSE.
package com.firebase.ui.auth;

import android.content.Intent;
import com.google.firebase.auth.AuthCredential;
import java.io.Serializable;

public class IdpResponse implements Serializable {
    public static final String EXTRA_RESPONSE = "com.firebase.ui.auth.standin.RESPONSE";

    private final String providerType;
    private final String email;
    private final FirebaseUiException error;
    private final AuthCredential credentialForLinking;

    public IdpResponse(String providerType, String email, FirebaseUiException error,
            AuthCredential credentialForLinking) {
        this.providerType = providerType;
        this.email = email;
        this.error = error;
        this.credentialForLinking = credentialForLinking;
    }

    /** Null when there is no intent or it carries no response, as when the user backs out. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null
                : (IdpResponse) resultIntent.getSerializableExtra(EXTRA_RESPONSE);
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_RESPONSE, this);
    }

    public String getProviderType() {
        return providerType;
    }

    public String getEmail() {
        return email;
    }

    public FirebaseUiException getError() {
        return error;
    }

    public AuthCredential getCredentialForLinking() {
        return credentialForLinking;
    }
}
