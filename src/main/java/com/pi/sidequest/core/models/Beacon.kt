/*
 * Beacon identifier filled by Gson from the beacon_address, beacon_major and beacon_minor keys and
 * made Parcelable by hand. writeToParcel and createFromParcel must handle the three strings in the
 * same order. The address is non-null, so it is read back with !!, while major and minor may be
 * null.
 */
package com.pi.sidequest.core.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class Beacon(@SerializedName("beacon_address") val address: String, @SerializedName("beacon_major")
val major: String?, @SerializedName("beacon_minor") val minor: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(major)
        parcel.writeString(minor)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is where
     * Android's Parcel machinery looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<Beacon> {
        override fun createFromParcel(parcel: Parcel): Beacon {
            return Beacon(
                    parcel.readString()!!, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Beacon?> {
            return arrayOfNulls(size)
        }
    }
}
