/*
 * Holds a latitude and longitude as Float values, made Parcelable by hand and convertible to a
 * Mapbox LatLng. LatLng takes Double values, but precision stays limited to Float's.
 */
package com.pi.sidequest.core.models

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLng

data class Location(val latitude: Float, val longitude: Float) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            // Arguments are evaluated left to right, so the first float read becomes latitude,
            // matching the order writeToParcel uses.
            return Location(parcel.readFloat(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }

    fun latLng(): LatLng {
        return LatLng(latitude.toDouble(), longitude.toDouble())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(latitude)
        parcel.writeFloat(longitude)
    }
}
