// Stand-in for the Mapbox annotation plugin's FillManager: holds the fills.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class FillManager extends AnnotationManager<Fill> {
    public FillManager(MapView mapView, MapboxMap map, Style style) {
    }

    public Fill create(FillOptions options) {
        return add(new Fill(nextId(), options));
    }
}
