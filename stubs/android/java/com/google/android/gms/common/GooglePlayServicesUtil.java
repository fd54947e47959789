/*
 * Stand-in for Google Play services sign-in (Google+ sign-in needs Google Play services and a
 * Google account, which can't run here): the dialog that tells the user a connection error.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message = errorCode == ConnectionResult.SIGN_IN_FAILED
                ? "Could not sign in with Google. No Google account is available."
                : "Google Play services error " + errorCode + ".";
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
