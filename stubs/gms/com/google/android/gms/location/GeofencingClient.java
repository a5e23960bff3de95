// Stand-in for Google Play services location's GeofencingClient: keeps the added fences, and the
// PendingIntent each reports to, in one process-wide registry (no system monitors them: a run or
// test sends the transition intent itself, see GeofencingEvent). Adding and removing succeed.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<String, Geofence> FENCES = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> INTENTS = new LinkedHashMap<>();

    public GeofencingClient(Context context) {
    }

    /** A fence whose request id is already registered replaces it. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (FENCES) {
            for (Geofence fence : request.getGeofences()) {
                FENCES.put(fence.getRequestId(), fence);
                INTENTS.put(fence.getRequestId(), pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (FENCES) {
            for (String id : requestIds) {
                FENCES.remove(id);
                INTENTS.remove(id);
            }
        }
        return Tasks.forResult(null);
    }

    /** The registered fences by request id, in the order they were added. */
    public static Map<String, Geofence> getAddedGeofences() {
        synchronized (FENCES) {
            return new LinkedHashMap<>(FENCES);
        }
    }

    /** The PendingIntent the fence with this request id reports to, or null. */
    public static PendingIntent getPendingIntent(String requestId) {
        synchronized (FENCES) {
            return INTENTS.get(requestId);
        }
    }
}
