/*
 * Models a quest token that Gson reads with snake_case names for the end date and flags. It also
 * travels between Android components as a Parcel. Callers can ask whether a user position is
 * inside the token's radius and whether its end date has passed. The Parcel layout puts an int
 * presence flag before the optional beacon and stores booleans as 0 or 1 ints.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.mapbox.mapboxsdk.geometry.LatLng
import org.joda.time.DateTime

data class QuestToken(val id: Int,
                      val title: String,
                      val radius: Float,
                      val location: Location,
                      val message: String?,
                      val hint: String?,
                      val beacon: Beacon?,
                      @SerializedName("end_date") val endDate: DateTime?,
                      @SerializedName("is_found") var isFound: Boolean = false,
                      @SerializedName("is_active") val isActive: Boolean = false
) : Parcelable {
    /**
     * Must mirror writeToParcel field for field. If a read is skipped or reordered, every later
     * field is misread.
     */
    private constructor(parcel: Parcel) : this(
            id = parcel.readInt(),
            title = parcel.readString(),
            radius = parcel.readFloat(),
            location = Location.CREATOR.createFromParcel(parcel),
            message = parcel.readString(),
            hint = parcel.readString(),
            beacon = if (parcel.readInt() != 0) Beacon.CREATOR.createFromParcel(parcel) else null,
            endDate = parcel.readSerializable() as DateTime?,
            isFound = parcel.readInt() != 0,
            isActive = parcel.readInt() != 0
    )


    /**
     * Returns false when the location is unknown. Otherwise the absolute distance must be strictly
     * below radius. For example, with radius 50, a distance of 49.9 is discoverable and a distance
     * of 50 is not.
     */
    fun isDiscoverableFrom(userLocation: LatLng?): Boolean {
        return (userLocation != null && Math.abs(location.latLng().distanceTo(userLocation)) < radius)
    }

    /**
     * A token with no end date never counts as expired.
     */
    val hasExpired get() = this.endDate?.isBeforeNow ?: false


    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(title)
            writeFloat(radius)
            location.writeToParcel(this, 0)
            writeString(message)
            writeString(hint)
            // A presence flag precedes the optional beacon
            if (beacon != null) {
                writeInt(1); beacon.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            // The DateTime is written with Java serialization, and a null date is written too.
            writeSerializable(endDate)
            // Each flag is written as 1 or 0, and the constructor reads it back as != 0.
            writeInt(if (isFound) 1 else 0)
            writeInt(if (isActive) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Android uses this to rebuild tokens and to allocate typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<QuestToken> {
        override fun createFromParcel(parcel: Parcel): QuestToken {
            return QuestToken(parcel)
        }

        override fun newArray(size: Int): Array<QuestToken?> {
            return arrayOfNulls(size)
        }
    }
}
