/*
 * The host's part of an install, not the app's: the Application that Robolectric creates for every
 * run (application= in robolectric.properties; the app declares none of its own). A device install
 * is always signed, and LoginToSocial_lat reads the signing certificates as it opens, so this gives
 * the installed package one, as the device's package manager would.
 */
package com.melsafen.payswift.host;

import android.app.Application;
import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("308201a2")};
    }
}
