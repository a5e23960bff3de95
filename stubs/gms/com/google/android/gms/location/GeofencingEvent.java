// Stand-in for Google Play services location's GeofencingEvent: reads a geofence transition from
// the intent extras that a run or test sends to the fence's PendingIntent as the system would:
// EXTRA_TRANSITION (int), EXTRA_REQUEST_IDS (ArrayList<String>), or EXTRA_ERROR_CODE (int).
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.standin.REQUEST_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.standin.ERROR_CODE";

    private final int errorCode;
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int geofenceTransition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * Null when the intent carries no geofencing event. Triggering fences are the registered ones
     * with those ids; an id no longer registered still yields a fence carrying that id.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null
                || (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        List<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        List<Geofence> fences = new ArrayList<>();
        if (ids != null) {
            Map<String, Geofence> added = GeofencingClient.getAddedGeofences();
            for (String id : ids) {
                Geofence fence = added.get(id);
                fences.add(fence != null ? fence : new Geofence(id, 0, 0, 0, 0, Geofence.NEVER_EXPIRE, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1), fences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
