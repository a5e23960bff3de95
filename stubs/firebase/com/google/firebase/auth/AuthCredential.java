// Stand-in for Firebase Authentication's AuthCredential: names the provider it came from.
package com.google.firebase.auth;

import java.io.Serializable;

public class AuthCredential implements Serializable {
    private final String provider;

    public AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
