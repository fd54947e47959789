/*
 * Takes a subscription payment through Razorpay Checkout and then reports it to the server as a
 * subscription update. The payer's name, email and mobile come from the "App_preference" store.
 * Only the subscription id and the amount come from intent extras. The confirm button opens
 * Checkout; onPaymentSuccess stores the payment id, posts it, and shows a success toast at once,
 * without waiting for the server. resultCallback finishes the activity on a success status and
 * shows a toast on "fail".
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivitySubscription extends AppCompatActivity implements PaymentResultListener
{
    Handler handler;
    private Button buttonConfirmOrder;
    SharedPreferences preferences;
    String razorPayId="";
    /**
     * Last update request, checked so that a second success callback while it is still running
     * posts nothing.
     */
    AsyncTask mAsyncTask;
    LinearLayout progress_bar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the toll checkout screen.
        setContentView(R.layout.activity_checkout);
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        WebView webView = (WebView) findViewById(R.id.money_webview);
        progress_bar = (LinearLayout)findViewById(R.id.progress_bar);
        buttonConfirmOrder  = (Button) findViewById(R.id.buttonConfirmOrder);

        listeners();
    }


    public void listeners(){

        buttonConfirmOrder.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startPayment();
            }

        });
    }

    public void startPayment()
    {
        /**
         * You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        final Activity activity = this;
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            // Payer details come from saved preferences, and missing keys fall back to empty
            // strings.
            options.put("name", preferences.getString("name",""));
            options.put("description", "Demoing Charges");
            options.put("image", "https://rzp-mobile.s3.amazonaws.com/images/rzp.png");
            options.put("currency", "INR");
            // The amount extra must be a whole-number string; "99" is sent to Checkout as 9900
            // paise. A missing or non-numeric extra throws inside the try and ends in the error
            // toast.
            options.put("amount", (Integer.parseInt(getIntent().getStringExtra("amount")))*100);
            JSONObject preFill = new JSONObject();
            preFill.put("email", preferences.getString("email",""));
            preFill.put("contact", preferences.getString("usermob",""));
            options.put("prefill", preFill);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Kept for the txnid key of the update request.
        this.razorPayId = razorpayPaymentID;
        postDataToServer();
        // This toast appears right after the request starts, so the user sees it even if the
        // device is offline or the server later reports failure.
        Toast.makeText(this, "Payment successfully done! ", Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        try {
            Toast.makeText(this, "Payment error please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("OnPaymentError", "Exception in onPaymentError", e);
        }

    }



    private void postDataToServer()
    {
        try {
            // Does nothing while an earlier update request is RUNNING.
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                // A request is already running.
            } else
            {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id_user", preferences.getString("user_id", ""));
                jsonObject.put("id_subscription", getIntent().getStringExtra("id"));
                jsonObject.put("txnid", razorPayId);
                // The amount is sent as the raw string extra, in rupees, not the paise value given
                // to Checkout.
                jsonObject.put("amount_subscription",getIntent().getStringExtra("amount"));
                jsonObject.put("payment_source", "Online Transaction");

                Bundle bundle = new Bundle();
                bundle.putString("data",jsonObject.toString());
                // The access token is appended to the update URL.
                bundle.putString("url", Urls.GET_UPDATE_SUBSCRIPTION+preferences.getString("access_token",""));
                bundle.putSerializable("action", ResultCallback.Action.GET_UPDATE_SUBSCRIPTION);
                CommonUtill.write("input GET_UPDATE_SUBSCRIPTION==" + bundle);
                if (NetworkUtill.isConnected(this)) {

                    mAsyncTask = new RequestWithJSON(CheckoutActivitySubscription.this, bundle, resultCallback).execute();
                } else
                {
                    NetworkUtill.showNetworkTost(this);
                }
            }
        } catch(JSONException exp){
            exp.printStackTrace();
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.GET_UPDATE_SUBSCRIPTION && result != null) {
                CommonUtill.write("ResultCallback == result "+"GET_UPDATE_SUBSCRIPTION"+" ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String status = jsonObject.getString("status");
                    // On a success status the activity finishes, which returns to the screen that
                    // started it. On "fail" it stays open and shows a toast, and any other status
                    // is ignored.
                    if( status.equalsIgnoreCase("SUCCESS"))
                    {
                        CommonUtill.write("GET_UPDATE_SUBSCRIPTION=============Success");
                        finish();
                    }
                    else if( status.equalsIgnoreCase("fail"))
                    {
                        Toast.makeText(CheckoutActivitySubscription.this, "Transaction failed.", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException exp) {
                    Log.wtf("error", exp.getMessage());
                }

            }

        }
    };

}
