// Stand-in for Google Play services location's Geofence: a circular region with its request id,
// transitions, expiry and loitering delay.
package com.google.android.gms.location;

/**
 * This is a class here, while in Play services Geofence is an interface whose instances come from
 * its Builder.
 */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    private final long expirationDuration;
    private final int loiteringDelay;

    Geofence(String requestId, double latitude, double longitude, float radius,
            int transitionTypes, long expirationDuration, int loiteringDelay) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationDuration = expirationDuration;
        this.loiteringDelay = loiteringDelay;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public int getLoiteringDelay() {
        return loiteringDelay;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean hasRegion;
        private int transitionTypes;
        private long expirationDuration;
        private boolean hasExpiration;
        private int loiteringDelay = -1;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Values are kept unchecked here; Play services rejects a latitude outside -90 to 90, a
         * longitude outside -180 to 180, or a radius that is not positive.
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            hasRegion = true;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis;
            hasExpiration = true;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMillis) {
            loiteringDelay = loiteringDelayMillis;
            return this;
        }

        /** Like the real builder, refuses a fence without id, region, transitions or expiry. */
        public Geofence build() {
            if (requestId == null || !hasRegion || transitionTypes == 0 || !hasExpiration) {
                throw new IllegalArgumentException("Request id, region, transition types and expiration must be set");
            }
            if ((transitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && loiteringDelay < 0) {
                throw new IllegalArgumentException("A dwell fence needs a non-negative loitering delay");
            }
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes,
                    expirationDuration, loiteringDelay);
        }
    }
}
