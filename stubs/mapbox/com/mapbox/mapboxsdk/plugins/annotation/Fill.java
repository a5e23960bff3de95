// Stand-in for the Mapbox annotation plugin's Fill: a filled polygon.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Polygon;

/**
 * Fill values stay as created here; the real Fill also has setters, such as setFillColor.
 */
public class Fill extends Annotation {
    private final Polygon geometry;
    private final String fillColor;
    private final String fillOutlineColor;
    private final Float fillOpacity;

    Fill(long id, FillOptions options) {
        super(id);
        geometry = options.geometry;
        fillColor = options.fillColor;
        fillOutlineColor = options.fillOutlineColor;
        fillOpacity = options.fillOpacity;
    }

    public Polygon getGeometry() {
        return geometry;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillOutlineColor() {
        return fillOutlineColor;
    }

    public Float getFillOpacity() {
        return fillOpacity;
    }
}
