/*
 * Stand-in for the Google Maps Android API (a map renderer that needs Google Play services, which
 * can't run here): a marker image; here only the hue of a default marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * Stand-in only: the hue the default marker was made with, for tests.
     */
    public float getHue() {
        return hue;
    }
}
