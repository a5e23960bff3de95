// Stand-in for the Mapbox annotation plugin's SymbolManager: holds the symbols and their layer
// settings. Like the real one it listens for map clicks (registered before the app's own map click
// listeners, and letting them run too): a tap within 48 px of a symbol's projected position reaches
// the click listeners with the nearest symbol, the later-created one on a tie.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.PointF;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import java.util.ArrayList;
import java.util.List;

public class SymbolManager extends AnnotationManager<Symbol> {
    private static final float HIT_RADIUS_PX = 48f;

    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private Boolean iconAllowOverlap;
    private Boolean textAllowOverlap;
    private Boolean textIgnorePlacement;
    private Float[] textTranslate;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
        map.addOnMapClickListener(point -> {
            PointF tap = map.getProjection().toScreenLocation(point);
            Symbol hit = null;
            double nearest = HIT_RADIUS_PX;
            for (int i = 0; i < getAnnotations().size(); i++) {
                Symbol symbol = getAnnotations().valueAt(i);
                PointF at = map.getProjection().toScreenLocation(symbol.getLatLng());
                double distance = Math.hypot(at.x - tap.x, at.y - tap.y);
                if (distance <= nearest) {
                    nearest = distance;
                    hit = symbol;
                }
            }
            if (hit != null) {
                for (OnSymbolClickListener listener : new ArrayList<>(clickListeners)) listener.onAnnotationClick(hit);
            }
            return false;
        });
    }

    public Symbol create(SymbolOptions options) {
        return add(new Symbol(nextId(), options));
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    public Boolean getIconAllowOverlap() {
        return iconAllowOverlap;
    }

    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
    }

    public void setTextAllowOverlap(Boolean value) {
        textAllowOverlap = value;
    }

    public void setTextIgnorePlacement(Boolean value) {
        textIgnorePlacement = value;
    }

    public void setTextTranslate(Float[] value) {
        textTranslate = value;
    }
}
