/*
 * Stand-in for the Razorpay billing SDK (a billing service that can't run here): no payment sheet
 * and no money. open() answers later on the main thread, as an unpaid payment
 * (onPaymentError), unless test code has switched it to paid with setTestPaid(true); then it
 * answers onPaymentSuccess with a fresh payment id ("pay_" + random).
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    private static final int PAYMENT_CANCELED = 0;

    private static volatile boolean testPaid;
    private static volatile JSONObject lastOptions;

    /**
     * Test switch: true makes every later open() answer as paid, false (the default) as unpaid.
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * The options of the last open() call, or null: what the app asked to be paid.
     */
    public static JSONObject getLastOptions() {
        return lastOptions;
    }

    public static void preload(Context context) {
    }

    public void open(final Activity activity, JSONObject options) {
        lastOptions = options;
        final boolean paid = testPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener) || activity.isFinishing()) {
                    return;
                }
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (paid) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled");
                }
            }
        });
    }
}
