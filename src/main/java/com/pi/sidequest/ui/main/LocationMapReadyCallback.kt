/*
 * Handles a location fix once the map is ready: the first fix centres the camera on it at the
 * default zoom and shows the user marker, then every fix is stored on the activity, the marker
 * view is centred over its screen point and the loading view is hidden; a null result or last
 * location changes nothing.
 */
package com.pi.sidequest.ui.main

import android.view.View
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.pi.general.hide
import com.pi.general.show
import kotlinx.android.synthetic.main.activity_main.*

class LocationMapReadyCallback(private val callback: MainActivity.MainActivityLocationCallback,
                               private val result: LocationEngineResult?
) : OnMapReadyCallback {
    override fun onMapReady(map: MapboxMap) {
        result?.lastLocation?.let {
            // A null userLocation means no fix has been stored yet, so the camera only jumps on
            // that first fix and later fixes just move the marker.
            if (callback.activity.userLocation == null) {
                map.cameraPosition = CameraPosition.Builder()
                        .target(LatLng(it.latitude, it.longitude))
                        .zoom(MainActivity.DEFAULT_ZOOM)
                        .build()

                callback.activity.lavUser.show()
            }
            callback.activity.userLocation = it

            // Measuring with UNSPECIFIED yields the view's natural size, so measuredWidth and
            // measuredHeight can be used for centring before layout.
            callback.activity.lavUser.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            val point = map.projection.toScreenLocation(LatLng(it.latitude, it.longitude))
            callback.activity.lavUser.x = point.x - callback.activity.lavUser.measuredWidth/2
            callback.activity.lavUser.y = point.y - callback.activity.lavUser.measuredHeight/2

            callback.activity.vLoading.hide()
        }
    }
}
