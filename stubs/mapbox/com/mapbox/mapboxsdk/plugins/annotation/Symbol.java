// Stand-in for the Mapbox annotation plugin's Symbol: an icon at a coordinate.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Position stays as created here; the real Symbol can be moved with setLatLng.
 */
public class Symbol extends Annotation {
    private final LatLng latLng;
    private final Float[] iconOffset;
    private String iconImage;
    private Float iconSize;

    Symbol(long id, SymbolOptions options) {
        super(id);
        latLng = options.latLng;
        iconOffset = options.iconOffset;
        iconImage = options.iconImage;
        iconSize = options.iconSize;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Float[] getIconOffset() {
        return iconOffset;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public Float getIconSize() {
        return iconSize;
    }

    public void setIconSize(Float iconSize) {
        this.iconSize = iconSize;
    }
}
