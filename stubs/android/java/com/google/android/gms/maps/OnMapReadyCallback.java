/*
 * Stand-in for the Google Maps Android API (a map renderer that needs Google Play services, which
 * can't run here): told when a MapView's map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
