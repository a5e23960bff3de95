// Stand-in for the Mapbox annotation plugin's Annotation: an id unique within its manager.
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Annotation {
    private final long id;

    Annotation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
