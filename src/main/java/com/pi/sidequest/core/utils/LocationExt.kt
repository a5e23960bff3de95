/*
 * Converts an Android Location into a Mapbox LatLng from its latitude and longitude only.
 */
package com.pi.sidequest.core.utils

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng

fun Location.latLng(): LatLng = LatLng(latitude, longitude)
