/*
 * Stand-in for the Google Maps Android API (a map renderer that needs Google Play services, which
 * can't run here): there is nothing to initialise.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
