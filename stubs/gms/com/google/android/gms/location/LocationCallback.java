// Stand-in for Google Play services location's LocationCallback: receives fused location results.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
