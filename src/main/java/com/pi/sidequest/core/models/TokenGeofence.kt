/*
 * Carries a quest token's geofence data through Android parcels and a stored JSON preference, and
 * turns it into a Play Services Geofence. Instances come from a QuestToken and its Quest, or are
 * rebuilt from a Parcel whose field order must match writeToParcel exactly. buildGeofence derives
 * the request id, circular region, expiry and transition types from these fields. Equality and
 * hashing use only id, so map keys and sets treat tokens with the same id as one geofence.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable

import com.f2prateek.rx.preferences2.Preference
import com.google.android.gms.location.Geofence
import com.google.gson.reflect.TypeToken
import com.pi.general.millisRemainingUntilPresent
import com.pi.sidequest.core.enumerations.questsWithExitEvents
import com.pi.sidequest.core.network.NetworkInstance

import org.joda.time.DateTime

data class TokenGeofence(
    val id: Int,
    val title: String,
    val radius: Float,
    val location: Location,
    val questId: String,
    val questTitle: String,
    val endDateMillis: Long,
    val tokenBeacon: Beacon?,
    val type: QuestTypeModel
) : Parcelable {
    /**
     * Takes the token's own fields and the parent quest's id, title, type and end date, stored as
     * epoch milliseconds.
     */
    constructor(token: QuestToken, quest: Quest) : this(
        token.id,
        token.title,
        token.radius,
        token.location,
        quest.id,
        quest.title,
        quest.endDate.millis,
        token.beacon,
        quest.type
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenGeofence> =
            object : Parcelable.Creator<TokenGeofence> {
                // Reads fields in the exact order writeToParcel writes them. A null title, questId
                // or questTitle throws here because of the non-null assertion.
                override fun createFromParcel(source: Parcel): TokenGeofence {
                    return TokenGeofence(
                        source.readInt(),
                        source.readString()!!,
                        source.readFloat(),
                        Location.CREATOR.createFromParcel(source),
                        source.readString()!!,
                        source.readString()!!,
                        source.readLong(),
                        if (source.readInt() != 0) {
                            // A Beacon follows only when the preceding flag is nonzero;
                            // writeToParcel writes 1 for present and 0 for absent.
                            Beacon.CREATOR.createFromParcel(source)
                        } else {
                            null
                        },
                        QuestTypeModel.CREATOR.createFromParcel(source)
                    )
                }

                override fun newArray(size: Int): Array<TokenGeofence?> = arrayOfNulls(size)
            }
    }

    /**
     * The numeric id as a string serves as the geofence request id, so id 42 becomes "42" in
     * transition events.
     */
    val geoId get() = id.toString()

    /**
     * The region is a circle of radius metres around the token location. Expiry is computed from
     * the quest end date. A 3000 ms loitering delay must pass inside the region before a dwell
     * transition fires.
     */
    fun buildGeofence(): Geofence {
        return Geofence.Builder()
            .setRequestId(geoId)
            .setCircularRegion(
                location.latitude.toDouble(),
                location.longitude.toDouble(),
                radius
            )
            .setExpirationDuration(
                DateTime(endDateMillis).millisRemainingUntilPresent
            )
            // Quests that track exits get exit events in addition to dwell events
            .setTransitionTypes(if (questsWithExitEvents.contains(type.type))
                Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL
            else
                Geofence.GEOFENCE_TRANSITION_DWELL)
            .setLoiteringDelay(3000).build()
    }

    /**
     * Stores the whole geofence map as one JSON string. TypeToken keeps the generic Map<String,
     * TokenGeofence> type, which erasure would otherwise lose.
     */
    class GeofencePreferenceAdapter : Preference.Converter<Map<String, TokenGeofence>> {
        override fun deserialize(jsonString: String): Map<String, TokenGeofence> =
            NetworkInstance.GSON.fromJson(
                jsonString,
                object : TypeToken<Map<String, TokenGeofence>>() {}.type
            )

        override fun serialize(customGeofences: Map<String, TokenGeofence>): String =
            NetworkInstance.GSON.toJson(
                customGeofences,
                object : TypeToken<Map<String, TokenGeofence>>() {}.type
            )
    }

    /**
     * Overrides the data class defaults so that two geofences with the same id are equal even when
     * other fields differ.
     */
    override fun hashCode(): Int = id

    override fun equals(other: Any?): Boolean =
        if (other is TokenGeofence) this.id == other.id else super.equals(other)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeFloat(radius)
        location.writeToParcel(parcel, 0)
        parcel.writeString(questId)
        parcel.writeString(questTitle)
        parcel.writeLong(endDateMillis)
        // The int flag tells createFromParcel whether to read a Beacon next.
        if (tokenBeacon != null) {
            parcel.writeInt(1)
            tokenBeacon.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        type.writeToParcel(parcel, 0)
    }
}
