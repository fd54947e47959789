/*
 * Stand-in for the Razorpay billing SDK (a billing service that can't run here): the listener an
 * activity implements to hear how the payment that Checkout.open started ended.
 */
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
