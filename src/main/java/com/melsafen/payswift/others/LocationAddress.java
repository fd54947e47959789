/*
 * Turns a latitude and longitude into a readable address on a new background thread and reports
 * back to the caller's Handler with one Message. The geocoder's first match supplies its address
 * lines joined by ", ", or its locality when it has no lines. Building and sending the Message in
 * finally means the handler hears back once per call, whether the lookup succeeds, finds nothing
 * or throws one of the caught exceptions.
 */
package com.melsafen.payswift.others;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melsafen.payswift.util.CommonUtill;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a position off the main thread.
 */
public class LocationAddress {

    /**
     * Sends handler what == 1 with the address lines, joined by ", ", under "address" in the data
     * bundle; what == 0 when the geocoder finds nothing or fails.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        // A separate thread, because Geocoder.getFromLocation blocks while it looks the position
        // up; the handler carries the answer to whatever looper it was created on.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        StringBuilder builder = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive and is -1 for an address without
                        // lines, so the loop then runs zero times; two lines give "line0, line1".
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (builder.length() > 0) {
                                builder.append(", ");
                            }
                            builder.append(address.getAddressLine(i));
                        }
                        // The locality is used only when no address line was appended.
                        if (builder.length() == 0 && address.getLocality() != null) {
                            builder.append(address.getLocality());
                        }
                        if (builder.length() > 0) {
                            result = builder.toString();
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    CommonUtill.write("Unable to get address: " + e);
                } finally {
                    // Message.obtain(handler) sets the target that sendToTarget delivers to; after
                    // a caught exception result is still null, so what is 0.
                    Message message = Message.obtain(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    } else {
                        message.what = 0;
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
