/*
 * Stand-in for Google Play services sign-in (Google+ sign-in needs Google Play services and a
 * Google account, which can't run here): why a GoogleApiClient could not connect. The stand-in offers no
 * resolution (there is no account picker), so hasResolution() is false.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SIGN_IN_FAILED = 17;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * Without a resolution there is nothing to start.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
