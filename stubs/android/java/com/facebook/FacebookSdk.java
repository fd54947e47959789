/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): gives the application context with no screen initialising the SDK
 * first, as the real SDK's init provider does; here it is the application of this process.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application in this process", e);
        }
    }
}
