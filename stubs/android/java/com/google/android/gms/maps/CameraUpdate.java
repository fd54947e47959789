/*
 * Stand-in for the Google Maps Android API (a map renderer that needs Google Play services, which
 * can't run here): a camera move, either to a camera position or to fit a box with padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition cameraPosition;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition cameraPosition, LatLngBounds bounds, int padding) {
        this.cameraPosition = cameraPosition;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Stand-in only, for tests: the position of a newCameraPosition update, else null.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Stand-in only, for tests: the box of a newLatLngBounds update, else null.
     */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Stand-in only, for tests: the padding of a newLatLngBounds update, in pixels.
     */
    public int getPadding() {
        return padding;
    }
}
