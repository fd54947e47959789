/*
 * Takes a toll payment through Razorpay Checkout and, once it succeeds, records the transaction on
 * the server. The caller supplies the name, contact, email, amount and trip details as intent
 * extras. onCreate shows the amount, and the confirm button opens Checkout with that amount
 * converted to paise. Razorpay calls back onPaymentSuccess or onPaymentError on this activity. On
 * success the payment id is stored and posted with the trip details to the toll-payment URL.
 * resultCallback toasts the outcome and, on a success status, opens the home screen with a
 * "homescreen" extra.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class CheckoutActivity extends AppCompatActivity implements PaymentResultListener
{

    private Button buttonConfirmOrder;
    private EditText editTextPayment;
    String razorPayId="";
    /**
     * Copied from the intent in onCreate. amountInt must be a whole-number string, because it is
     * parsed with Integer.parseInt here, in startPayment and in postDataToServer.
     */
    String nameInt,contactInt,emailInt,amountInt,vehicle_category;
    TextView nameTv;
    /**
     * Holds the last toll-payment request so postDataToServer can tell whether one is still
     * running.
     */
    AsyncTask mAsyncTask;
    SharedPreferences preferences;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkout);
        Checkout.preload(getApplicationContext());

        findViews();

       nameTv = (TextView) findViewById(R.id.nameTv);
       nameInt = getIntent().getStringExtra("name");
       contactInt = getIntent().getStringExtra("contact");
       emailInt = getIntent().getStringExtra("email");
       amountInt = getIntent().getStringExtra("amount");
       vehicle_category = getIntent().getStringExtra("vehicle_category");
       // The amount is shown after parsing, so "0250" appears as Rs.250. A non-numeric amount
       // extra throws here, and onCreate stops before the button is wired.
       nameTv.setText("Dear  "+nameInt +" You are going to pay Rs."+ Integer.parseInt(amountInt)+" Kindly Proceed.");
       editTextPayment.setText(amountInt);
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        listeners();
    }

    public  void findViews()
    {
        buttonConfirmOrder  = (Button) findViewById(R.id.buttonConfirmOrder);
        editTextPayment  = (EditText) findViewById(R.id.editTextPayment);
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
            options.put("name", nameInt);
            options.put("description", "PaySwift Charges");
            options.put("image", "https://rzp-mobile.s3.amazonaws.com/images/rzp.png");
            options.put("currency", "INR");
            // Checkout takes the amount in paise, the smallest unit of INR, so an amount of "250"
            // is sent as 25000.
            options.put("amount", (Integer.parseInt(amountInt))*100);
            JSONObject preFill = new JSONObject();
            preFill.put("email", emailInt);
            preFill.put("contact", contactInt);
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
        // Stored in a field so that postDataToServer can send it under the txnid key.
        this.razorPayId = razorpayPaymentID;
        postDataToServer();
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        // The error code and response text are not shown; the user only sees a generic retry
        // toast.
        try {
            Toast.makeText(this, "Payment error please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("OnPaymentError", "Exception in onPaymentError", e);
        }

    }


    private void postDataToServer()
    {
        try {
            // While an earlier toll request is still RUNNING this call does nothing, so a second
            // success only overwrites razorPayId.
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                // A request is already running.
            } else
                {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id_user", preferences.getString("user_id", ""));
                // mode and bank_ref_no are sent empty. amount is sent in whole rupees as an
                // integer, not as the paise value given to Checkout.
                jsonObject.put("mode", "");
                jsonObject.put("txnid", razorPayId);
                jsonObject.put("amount", Integer.parseInt(amountInt));
                jsonObject.put("firstname", nameInt);
                jsonObject.put("email", emailInt);
                jsonObject.put("payment_source", "Online Transaction");
                jsonObject.put("bank_ref_no", "");
                // The trip details are read straight from the launching intent at the moment of
                // posting.
                jsonObject.put("vehicle_type",getIntent().getStringExtra("vehicle_type"));
                jsonObject.put("vehicle_category",vehicle_category);
                jsonObject.put("toll_data",getIntent().getStringExtra("toll_data"));
                jsonObject.put("trip_type",getIntent().getStringExtra("trip_type"));
                jsonObject.put("start_city",getIntent().getStringExtra("start_city"));
                jsonObject.put("end_city",getIntent().getStringExtra("end_city"));
                Bundle bundle = new Bundle();
                bundle.putString("data",jsonObject.toString());
                bundle.putString("url", Urls.PAYMENT_TOLL+preferences.getString("access_token",""));
                bundle.putSerializable("action", ResultCallback.Action.PAYMENT_TOLL);
                CommonUtill.write("input DUMMY_TRANSAC==" + bundle);
                if (NetworkUtill.isConnected(this)) {

                    // Saved so that a repeated success callback can see this request as RUNNING.
                    mAsyncTask = new RequestWithJSON(CheckoutActivity.this, bundle, resultCallback).execute();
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
           // Only PAYMENT_TOLL replies are handled. "SUCCESS" and "fail" are matched
           // case-insensitively, and any other status is passed over without a message.
           if (action == Action.PAYMENT_TOLL && result != null) {
                CommonUtill.write("ResultCallback == result "+"PAYMENT_TOLL"+" ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String status = jsonObject.getString("status");
                    if( status.equalsIgnoreCase("SUCCESS"))
                    {
                        CommonUtill.write("=============Success");
                        Toast.makeText(CheckoutActivity.this, "Transaction has been done successfully..", Toast.LENGTH_SHORT).show();
                        // This activity is not finished here before the home screen is started.
                        startActivity(new Intent(CheckoutActivity.this, HomeFragment.class)
                                .putExtra("homescreen", "homescreen"));
                    }
                    else if( status.equalsIgnoreCase("fail"))
                    {
                        Toast.makeText(CheckoutActivity.this, "Transaction failed.", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException exp) {
                    Log.wtf("error", exp.getMessage());
                }

            }

        }
    };

}
