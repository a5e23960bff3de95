// Stand-in for the Mapbox Maps SDK's Projection: web-mercator between coordinates and the map view's
// pixels, with the camera target at the view's centre and a world 512 * 2^zoom px wide.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.view.View;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap map;
    private final View view;

    Projection(MapboxMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera);
        return new PointF(
                (float) ((x(latLng.getLongitude()) - x(camera.target.getLongitude())) * size + width() / 2.0),
                (float) ((y(latLng.getLatitude()) - y(camera.target.getLatitude())) * size + height() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera);
        double x = x(camera.target.getLongitude()) + (point.x - width() / 2.0) / size;
        double y = y(camera.target.getLatitude()) + (point.y - height() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double worldSize(CameraPosition camera) {
        return 512 * Math.pow(2, camera.zoom);
    }

    // Fractions of the world width/height, 0 at the west/north edge.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    // Before layout the view has no size; a phone screen stands in.
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : 1920;
    }
}
