// Stand-in for the Mapbox annotation plugin's AnnotationManager: keeps its annotations by id, ids
// counting up from 0 in creation order.
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.collection.LongSparseArray;

public abstract class AnnotationManager<T extends Annotation> {
    private final LongSparseArray<T> annotations = new LongSparseArray<>();
    private long currentId;

    long nextId() {
        return currentId++;
    }

    T add(T annotation) {
        annotations.put(annotation.getId(), annotation);
        return annotation;
    }

    /** Stores the annotation's current values under its id; one not held here (or null) is ignored. */
    public void update(T annotation) {
        if (annotation != null && annotations.containsKey(annotation.getId())) annotations.put(annotation.getId(), annotation);
    }

    public void delete(T annotation) {
        if (annotation != null) annotations.remove(annotation.getId());
    }

    public LongSparseArray<T> getAnnotations() {
        return annotations;
    }
}
