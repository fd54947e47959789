package com.melsafen.payswift.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melsafen.payswift.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small helpers shared by the screens: logging, toasts, the keyboard, the status bar colour, the
 * device id, date reformatting and an OK/Cancel dialog.
 */
public class CommonUtill {
    public static final String TAG = "PaySwift";

    public static void write(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void print(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Logs like print(String); the context only names the caller in the log.
     */
    public static void print(Context context, String message) {
        Log.i(TAG, (context != null ? context.getClass().getSimpleName() + ": " : "") + message);
    }

    public static void showTost(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard from the focused view. Does nothing when the activity or its focused
     * view is null, as it is for a fragment that has no activity yet.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Paints the status bar with the theme's colorPrimaryDark. A theme without it leaves the bar
     * as it is.
     */
    public static void statusBarColor(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(value.data);
        }
    }

    /**
     * The ANDROID_ID of the device, or "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2019-03-05 14:30:00" from
     * "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy | hh:mm a" gives "05 Mar 2019 | 02:30 PM". A value that
     * does not match the first pattern is returned unchanged.
     */
    public static String dateFormatChanger(String fromFormat, String toFormat, String value) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
            SimpleDateFormat to = new SimpleDateFormat(toFormat, Locale.ENGLISH);
            return to.format(from.parse(value));
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }

    /**
     * An OK/Cancel dialog; both buttons report to the listener, OK as BUTTON_POSITIVE.
     */
    public static void showDialogOK(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
}
