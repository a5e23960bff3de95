/*
 * Carries a quest's id, position, notification radius, end time and title so they can become a
 * Play services geofence, move between Android components as a Parcel, and be saved as JSON in a
 * preference. Instances come from a Quest, from a Parcel, or from Gson through the nested
 * converter. The private Parcel constructor and writeToParcel must keep the same field order.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable
import com.f2prateek.rx.preferences2.Preference
import com.google.android.gms.location.Geofence
import com.google.gson.reflect.TypeToken
import com.pi.general.getMillisRemainingUntilPresent
import com.pi.sidequest.core.network.NetworkInstance
import org.joda.time.DateTime

/**
 * This class wraps a quest's location and other attributes used to register a geofence with Google's Geofence API.
 */
data class QuestGeofence(val id: String, val lat: Double, val lon: Double, val notificationRadius: Float, val endDateMillis: Long, val title: String) : Parcelable {

    constructor(quest: Quest) : this(
            id = quest.id,
            lat = quest.location.latitude.toDouble(),
            lon = quest.location.longitude.toDouble(),
            notificationRadius = quest.radius.toFloat(),
            endDateMillis = quest.endDate.millis,
            title = quest.title
    )

    /**
     * Returns the same id that buildGeofence uses as the request id.
     */
    val geoId get() = id

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, lat, lon, radius, end
     * millis, title.
     */
    private constructor(parcel: Parcel) : this(
            id = parcel.readString(),
            lat = parcel.readDouble(),
            lon = parcel.readDouble(),
            notificationRadius = parcel.readFloat(),
            endDateMillis = parcel.readLong(),
            title = parcel.readString()
    )

    /**
     * Uses a dwell transition with a 3000 ms loitering delay, so the user must stay inside the
     * circle for 3 seconds. The expiration duration is getMillisRemainingUntilPresent applied to
     * endDateMillis.
     */
    fun buildGeofence() = Geofence.Builder()
            .setRequestId(id)
            .setCircularRegion(lat, lon, notificationRadius)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
            .setExpirationDuration(getMillisRemainingUntilPresent(DateTime(endDateMillis)))
            .setLoiteringDelay(3000)
            .build()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeDouble(lat)
        writeDouble(lon)
        writeFloat(notificationRadius)
        writeLong(endDateMillis)
        writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<QuestGeofence> {
        override fun createFromParcel(parcel: Parcel) = QuestGeofence(parcel)
        override fun newArray(size: Int) = arrayOfNulls<QuestGeofence>(size)
    }

    /**
     * Lets a Preference store geofences as one Gson JSON string. The anonymous TypeToken keeps the
     * generic map type so Gson builds QuestGeofence values.
     */
    class GeofencePreferenceAdapter : Preference.Converter<Map<String, QuestGeofence>> {
        override fun serialize(customGeofences: Map<String, QuestGeofence>): String =
                NetworkInstance.GSON.toJson(customGeofences, object : TypeToken<Map<String, QuestGeofence>>() {}.type)

        /**
         * The result of fromJson is cast, without a check, to the declared map type.
         */
        override fun deserialize(jsonString: String) =
                NetworkInstance.GSON.fromJson(jsonString, object : TypeToken<Map<String, QuestGeofence>>() {}.type) as Map<String, QuestGeofence>
    }
}
