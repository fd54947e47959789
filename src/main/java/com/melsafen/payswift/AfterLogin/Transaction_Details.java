/*
 * Shows one transaction's details from Intent extras and lets the user cancel a transaction that
 * is not already cancelled. onCreate binds the views, fills the header, id, date and amount from
 * extras, then parses the "object" extra as JSON; when it carries toll_data, setItems fills the
 * trip fields and a toll list with a summed total. The status extra picks the status icon and
 * whether the cancel button shows. Confirming the dialog calls cancelPayment, which sends the user
 * id, transaction id and amount through RequestWithJSON, and resultCallback opens
 * TransactionHistory and closes this screen when the reply's status is SUCCESS.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction_Details extends BaseActivity implements View.OnClickListener {

    Activity activity;
    CustomTextView headerTVLeft;
    LinearLayout backArrow, ll_transaction_toll;
    TextView amount, date_text, time_text, transaction_id, txt_start_from, txt_end_to, txt_vehicle_type, txt_trip_type, total_tc;
    ImageView right_img, status_image;
    ScrollView scrollView;
    ArrayList<JSONObject> listTC;
    LinearLayoutManager linearLayoutManager;
    /**
     * Running sum of the chosen vehicle category's toll costs; setItems adds each entry to it and
     * shows the result in total_tc. It starts at zero for each activity instance.
     */
    private int total_tc_i = 0;

    SharedPreferences preferences;
    RecyclerView tc_detail_list_transactions;
    TollCostListAdapter tollCostListAdapter;
    Button btn_proceed_payment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_detail);
        activity = this;
        // The same "App_preference" file later supplies user_id and access_token for the cancel
        // request.
        preferences = activity.getSharedPreferences("App_preference", MODE_PRIVATE);
        // initViews must run before initClick and the visibility calls below, since those use the
        // fields it assigns.
        initViews();
        initClick();
        right_img.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, 0);
        CommonUtill.write("object===" + getIntent().getStringExtra("object"));

        if (getIntent().hasExtra("txnid")) {
            // The id is written to both the header and transaction_id; cancelPayment reads it back
            // from transaction_id, so the request sends whatever is displayed here.
            headerTVLeft.setText(getIntent().getStringExtra("txnid"));
            transaction_id.setText(getIntent().getStringExtra("txnid"));
        }
        if (getIntent().hasExtra("addedon")) {
            date_text.setText(getIntent().getStringExtra("addedon"));
        }
        if (getIntent().hasExtra("amount")) {
            // cancelPayment also reads the amount back from this view.
            amount.setText(getIntent().getStringExtra("amount"));
        }

        // The toll section is made visible first and hidden only when toll_data is empty or the
        // extra is missing or empty; if parsing the JSON or reading toll_data throws, the catch
        // leaves it visible.
        if (getIntent().hasExtra("object") && (!TextUtils.isEmpty(getIntent().getStringExtra("object")))) {
            ll_transaction_toll.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("object"));
                if (!TextUtils.isEmpty(jsonObject.getString("toll_data"))) {
                    setItems(jsonObject);
                } else {
                    ll_transaction_toll.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ll_transaction_toll.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("status")) {
            // Any status other than "cancelled", compared case-insensitively, counts as active and
            // shows the cancel button; the click listener is attached only in that branch. With no
            // status extra, neither branch runs and the button keeps its layout default.
            if ((getIntent().getStringExtra("status")).equalsIgnoreCase("cancelled")) {
                status_image.setImageResource(R.drawable.cancelled_transaction);
                btn_proceed_payment.setVisibility(View.GONE);
            } else {
                status_image.setImageResource(R.drawable.completed_transaction);
                btn_proceed_payment.setVisibility(View.VISIBLE);
                btn_proceed_payment.setOnClickListener(this);
            }
        }

    }


    /**
     * Fills route, vehicle and trip fields from the transaction JSON and builds the toll list.
     * Each toll_data entry is keyed by vehicle category; the value under the transaction's
     * vehicle_category is parsed as an integer and summed. For example, if vehicle_category is
     * "car" and two entries hold "40" and "60" under "car", total_tc shows 100.
     */
    private void setItems(JSONObject jsonObject) {

        try {
            if (jsonObject.has("start_city")) {
                txt_start_from.setText(jsonObject.getString("start_city"));
            }
            if (jsonObject.has("end_city")) {
                txt_end_to.setText(jsonObject.getString("end_city"));
            }
            if (jsonObject.has("vehicle_type")) {
                txt_vehicle_type.setText(jsonObject.getString("vehicle_type"));
            }

            // A missing or empty trip_type both fall back to "Single Trip".
            if (jsonObject.has("trip_type")) {
                if (!TextUtils.isEmpty(jsonObject.getString("trip_type"))) {

                    txt_trip_type.setText(jsonObject.getString("trip_type"));
                } else {
                    txt_trip_type.setText("Single Trip");
                }

            } else {
                txt_trip_type.setText("Single Trip");

            }

            if (jsonObject.has("toll_data")) {
                // toll_data is read as a string and then parsed as a JSONArray, so it can arrive
                // as JSON text inside a string field.
                JSONArray toll_data_array = new JSONArray(jsonObject.getString("toll_data"));
                listTC = new ArrayList<>();

                for (int i = 0; i < toll_data_array.length(); i++) {
                    listTC.add(toll_data_array.getJSONObject(i));
                    // A missing key throws JSONException and a non-integer value throws
                    // NumberFormatException; either jumps to the catch, skipping the adapter and
                    // total setup below, so the list stays empty.
                    total_tc_i = total_tc_i + Integer.parseInt(toll_data_array.getJSONObject(i).getString(jsonObject.optString("vehicle_category")));
                }
                linearLayoutManager = new LinearLayoutManager(activity);
                // The adapter gets the vehicle category so each row can show the cost for that
                // category.
                tollCostListAdapter = new TollCostListAdapter(listTC, jsonObject.getString("vehicle_category"), activity);
                tc_detail_list_transactions.setLayoutManager(linearLayoutManager);
                tc_detail_list_transactions.setAdapter(tollCostListAdapter);
                total_tc.setText(String.valueOf(total_tc_i));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tc_detail_list_transactions = (RecyclerView) findViewById(R.id.tc_detail_list_transactions);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        headerTVLeft = (CustomTextView) findViewById(R.id.headerTVLeft);
        transaction_id = (TextView) findViewById(R.id.transaction_id);
        amount = (TextView) findViewById(R.id.amount);
        date_text = (TextView) findViewById(R.id.date_text);
        time_text = (TextView) findViewById(R.id.time_text);
        txt_start_from = (TextView) findViewById(R.id.txt_start_from);
        txt_end_to = (TextView) findViewById(R.id.txt_end_to);
        txt_vehicle_type = (TextView) findViewById(R.id.txt_vehicle_type);
        txt_trip_type = (TextView) findViewById(R.id.txt_trip_type);
        total_tc = (TextView) findViewById(R.id.total_tc);
        backArrow = (LinearLayout) findViewById(R.id.backArrow);
        ll_transaction_toll = (LinearLayout) findViewById(R.id.ll_transaction_toll);
        right_img = (ImageView) findViewById(R.id.right_img);
        status_image = (ImageView) findViewById(R.id.status_image);
        btn_proceed_payment = (Button) findViewById(R.id.btn_proceed_payment);
    }

    private void initClick() {
        backArrow.setOnClickListener(this);
    }

    /**
     * backArrow closes the screen; btn_proceed_payment asks for confirmation before anything is
     * cancelled.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.btn_proceed_payment:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage("Are you sure you want to cancel this transaction?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only YES sends the cancel request; NO just dismisses the dialog.
                        cancelPayment();
                        dialog.dismiss();

                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
        }
    }

    /**
     * Builds the cancel request from the user_id saved in preferences and the id and amount
     * currently shown, tagging it CANCEL_TRANSACTION so resultCallback can recognise the reply.
     */
    private void cancelPayment() {
        try {
            JSONObject json_input = new JSONObject();
            json_input.put("id_user", preferences.getString("user_id", ""));
            json_input.put("txnid", transaction_id.getText().toString().trim());
            json_input.put("amount", amount.getText().toString().trim());
            Bundle requestBundle = new Bundle();
            requestBundle.putString("data", json_input.toString());
            requestBundle.putString("url", Urls.CANCEL_TRANSACTION + preferences.getString("access_token", ""));
            requestBundle.putSerializable("action", ResultCallback.Action.CANCEL_TRANSACTION);

            // Without a connection nothing is sent and a network toast is shown instead.
            if (NetworkUtill.isConnected(activity)) {
                new RequestWithJSON(activity, requestBundle, resultCallback).execute();
                // only the request body is logged; the url carries the access token
                CommonUtill.write("DATA CANCEL TRIP=====" + requestBundle.getString("data"));
            } else {
                NetworkUtill.showNetworkTost(activity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the cancel reply: a null result is ignored, status is compared case-insensitively to
     * SUCCESS, and any other status shows the server's message as a toast.
     */
    ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(Object result, Action action) {

            if (action == Action.CANCEL_TRANSACTION) {
                if (result != null) {
                    CommonUtill.write("VEHICLE_TYPE== ResultCallback == result ==" + result.toString());

                    try {
                        JSONObject json_result = new JSONObject(result.toString());
                        if (json_result.getString("status").equalsIgnoreCase("SUCCESS")) {

                            // getJSONArray throws if "data" is absent or not an array, which jumps
                            // to the catch and skips the navigation below.
                            json_result.getJSONArray("data");

                            // After a successful cancel, the user is sent to TransactionHistory
                            // and this screen is finished so back does not return to it.
                            startActivity(new Intent(Transaction_Details.this, TransactionHistory.class));
                            finish();

                        } else {
                            CommonUtill.showTost(activity, json_result.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Parse failures are only logged; the user sees no message.
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }

    };

}
