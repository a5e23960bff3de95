/*
 * Sets up a Mapbox map once it is ready, as a function that takes the map. It hides the compass,
 * attribution and logo, and starts high-accuracy location updates every 1000 ms to the activity's
 * callback on the main looper. If a user location is already known, it centres the camera there
 * and places the user animation on that point. It then loads the light style and passes this
 * callback and the map to StyleLoadedListener.
 */
package com.pi.sidequest.ui.main

import android.os.Looper
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.pi.general.show
import com.pi.sidequest.R

internal class InitMapCallback(internal val activity: MainActivity) : (MapboxMap) -> Unit {
  override fun invoke(map: MapboxMap) {
    map.uiSettings.apply {
      isCompassEnabled = false
      isAttributionEnabled = false
      isLogoEnabled = false
    }
    // The engine is stored on the activity, so the request below goes through that nullable
    // property.
    activity.locationEngine = LocationEngineProvider.getBestLocationEngine(activity)
    activity.locationEngine?.requestLocationUpdates(
      LocationEngineRequest.Builder(1000L).setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY).build(),
      activity.callback, Looper.getMainLooper()
    )
    // The camera and overlay are only placed when a location already exists.
    activity.userLocation?.let { location ->
      with(map) {
        cameraPosition = CameraPosition.Builder()
          .target(LatLng(location.latitude, location.longitude))
          .zoom(MainActivity.DEFAULT_ZOOM)
          .build()
        // Measuring UNSPECIFIED fills measuredWidth and measuredHeight before layout, so the overlay can
        // be centred right away; a 100 px wide view at screen x 540 gets x = 490.
        activity.findViewById<LottieAnimationView>(R.id.lavUser).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // This projects with the camera position set above, so that assignment must come first or
        // the overlay would be placed for the old camera.
        val pos = projection.toScreenLocation(LatLng(location.latitude, location.longitude))
        activity.findViewById<LottieAnimationView>(R.id.lavUser).x = pos.x - (activity.findViewById<LottieAnimationView>(R.id.lavUser).measuredWidth / 2)
        activity.findViewById<LottieAnimationView>(R.id.lavUser).y = pos.y - (activity.findViewById<LottieAnimationView>(R.id.lavUser).measuredHeight / 2)
        activity.findViewById<LottieAnimationView>(R.id.lavUser).show()
      }
    }
    map.setStyle("mapbox://styles/mapbox/light-v10", StyleLoadedListener(this, map))
  }
}
