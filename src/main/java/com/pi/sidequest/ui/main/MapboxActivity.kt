package com.pi.sidequest.ui.main

import android.os.Bundle
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.FillManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.pi.sidequest.ui.AbstractBaseActivity

/**
 * A screen holding a Mapbox map: the subclass assigns mapView in onCreate, and the style callback
 * creates the annotation managers. The activity's lifecycle is passed on to the map view.
 */
abstract class MapboxActivity : AbstractBaseActivity() {
    lateinit var mapView: MapView
    var fillManager: FillManager? = null
    var symbolManager: SymbolManager? = null

    /**
     * Runs the action on the map once it is ready: queued until then, at once afterwards.
     */
    fun mapContext(action: (MapboxMap) -> Unit) = mapView.getMapAsync { action(it) }

    override fun onStart() {
        super.onStart()
        if (::mapView.isInitialized) mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        if (::mapView.isInitialized) mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (::mapView.isInitialized) mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        if (::mapView.isInitialized) mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (::mapView.isInitialized) mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::mapView.isInitialized) mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mapView.isInitialized) mapView.onDestroy()
    }
}
