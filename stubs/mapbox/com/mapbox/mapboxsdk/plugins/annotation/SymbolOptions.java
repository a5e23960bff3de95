// Stand-in for the Mapbox annotation plugin's SymbolOptions: what SymbolManager.create builds a Symbol from.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Only these four settings are kept; the real SymbolOptions has more, such as withTextField.
 */
public class SymbolOptions {
    LatLng latLng;
    Float[] iconOffset;
    String iconImage;
    Float iconSize;

    public SymbolOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public SymbolOptions withIconOffset(Float[] iconOffset) {
        this.iconOffset = iconOffset;
        return this;
    }

    public SymbolOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public SymbolOptions withIconSize(Float iconSize) {
        this.iconSize = iconSize;
        return this;
    }
}
