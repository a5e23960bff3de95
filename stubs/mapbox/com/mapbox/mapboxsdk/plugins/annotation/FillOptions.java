// Stand-in for the Mapbox annotation plugin's FillOptions: what FillManager.create builds a Fill from.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Polygon;

/**
 * Only these four settings are kept; the real FillOptions has more, such as withLatLngs.
 */
public class FillOptions {
    Polygon geometry;
    String fillColor;
    String fillOutlineColor;
    Float fillOpacity;

    public FillOptions withGeometry(Polygon geometry) {
        this.geometry = geometry;
        return this;
    }

    public FillOptions withFillColor(String fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public FillOptions withFillOutlineColor(String fillOutlineColor) {
        this.fillOutlineColor = fillOutlineColor;
        return this;
    }

    public FillOptions withFillOpacity(Float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }
}
