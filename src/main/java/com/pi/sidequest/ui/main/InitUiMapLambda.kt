/*
 * Map callback that moves the camera to the activity's user location and puts the user animation
 * in the middle of the layout. The camera update works out its position only when the map asks for
 * it, so it reads userLocation at that moment.
 */
package com.pi.sidequest.ui.main

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.pi.sidequest.R

internal class InitUiMapLambda(private val listener: InitUiClickListener) : (MapboxMap) -> Unit {
    override fun invoke(map: MapboxMap) {
        map.moveCamera(object : CameraUpdate {
            override fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition? {
                // With a null userLocation, no position is built and null is returned.
                return listener.activity.userLocation?.let { location ->
                    CameraPosition.Builder().target(LatLng(location.latitude, location.longitude)).build()
                }
            }
        })
        // Centre the user marker within the layout
        listener.activity.findViewById<LottieAnimationView>(R.id.lavUser).x =
                (listener.activity.findViewById<ConstraintLayout>(R.id.clLayout).measuredWidth / 2f) - (listener.activity.findViewById<LottieAnimationView>(R.id.lavUser).measuredWidth / 2f)
        // Uses measured sizes, so it relies on a finished layout pass. For example, a layout 1080
        // px tall and a marker 200 px tall give y = 540 − 100 = 440.
        listener.activity.findViewById<LottieAnimationView>(R.id.lavUser).y =
                (listener.activity.findViewById<ConstraintLayout>(R.id.clLayout).measuredHeight / 2f) - (listener.activity.findViewById<LottieAnimationView>(R.id.lavUser).measuredHeight / 2f)
    }
}
