// Stand-in for the Mapbox Maps SDK's MapboxMap: the camera, its projection, the style and the map's
// click and camera-move listeners. A tap on the MapView reaches the click listeners in the order
// added until one returns true.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();

    MapboxMap(MapView view) {
        projection = new Projection(this, view);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        cameraPosition = new CameraPosition.Builder()
                .target(position.target != null ? position.target : cameraPosition.target)
                .zoom(position.zoom >= 0 ? position.zoom : cameraPosition.zoom)
                .build();
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) listener.onCameraMove();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        if (position != null) setCameraPosition(position);
    }

    /** The style loads on a later turn of the main looper, as the real one arrives asynchronously. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        Style style = new Style(uri);
        new Handler(Looper.getMainLooper()).post(() -> callback.onStyleLoaded(style));
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    void onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(latLng)) return;
        }
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }
}
