/*
 * Stand-in for the Razorpay billing SDK (a billing service that can't run here): no payment sheet
 * and no money. open() always answers later on the main thread as an unpaid payment
 * (onPaymentError).
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    private static final int PAYMENT_CANCELED = 0;

    public static void preload(Context context) {
    }

    public void open(final Activity activity, JSONObject options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener) || activity.isFinishing()) {
                    return;
                }
                ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED, "Payment cancelled");
            }
        });
    }
}
