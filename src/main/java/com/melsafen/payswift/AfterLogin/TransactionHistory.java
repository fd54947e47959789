/*
 * Lists the signed-in user's transactions, fetched once when the screen is created.
 * getTransactionList posts the "user_id" preference as id_user to the listing URL, with the access
 * token appended. The callback turns the response's "data" array into a list shown through a new
 * Transaction_RecyclerViewAdapter. An empty array shows a no-records message in place of the list.
 * The back arrow is the only click this activity handles.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class TransactionHistory extends Activity implements View.OnClickListener {
    Activity activity;
    ImageView right_img;

    CustomTextView headerTVLeft;
    LinearLayout backArrow;
    SharedPreferences preferences;
    RecyclerView transaction_list;
    TextView noRecord;
    LinearLayoutManager layoutManager;
    Transaction_RecyclerViewAdapter recyclerViewAdapter;
    ArrayList<JSONObject> transactionList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_listing);
        activity = this;
        CommonUtill.statusBarColor(activity);
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        initViews();
        // initClick runs after initViews because it uses backArrow, which initViews looks up.
        initClick();
        headerTVLeft.setText("MY TRANSACTIONS");
        right_img.setVisibility(View.GONE);
        // Called only here, so the list loads once for each creation of the activity.
        getTransactionList();

    }

    private void initClick() {
        backArrow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Only warns when offline; returning to the screen does not fetch the list again.
        super.onResume();
        if (!NetworkUtill.isConnected(activity)) {
            NetworkUtill.showNetworkTost(activity);
        }
    }

    private void getTransactionList() {
        try {
            JSONObject jsonObject = new JSONObject();

            // An unsaved user id is sent as "".
            jsonObject.put("id_user", preferences.getString("user_id", ""));

            Bundle args = new Bundle();
            args.putString("data", jsonObject.toString());
            args.putString("url", Urls.GET_TRANSACTION_LISTING + preferences.getString("access_token", ""));
            args.putSerializable("action", ResultCallback.Action.GET_TRANSACTION_LISTING);
            if (NetworkUtill.isConnected(activity)) {
                // When offline no request is sent, and both the list and the no-records text keep
                // their layout visibility.
                new RequestWithJSON(activity, args, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(activity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        transaction_list = findViewById(R.id.transaction_list);
        headerTVLeft = findViewById(R.id.headerTVLeft);
        backArrow = findViewById(R.id.backArrow);
        right_img = findViewById(R.id.right_img);
        noRecord = findViewById(R.id.noRecord);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, so it is the only id handled here.
        switch (view.getId()) {
            case R.id.backArrow:
                finish();
                break;
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {

            // No status field is checked: any response with a "data" array is displayed. A
            // response without it throws at getJSONArray and is only logged. No progress dialog is
            // shown for this request.
            if (action == ResultCallback.Action.GET_TRANSACTION_LISTING && result != null) {
                CommonUtill.write("GET_TRANSACTION_LISTING== ResultCallback == result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONArray data = jsonObject.getJSONArray("data");
                    // A fresh list for each response, so a repeated response replaces the rows
                    // rather than appending to them.
                    transactionList = new ArrayList<JSONObject>();
                    if (data.length() > 0) {
                        noRecord.setVisibility(View.GONE);
                        transaction_list.setVisibility(View.VISIBLE);
                        for (int k = 0; k < data.length(); k++) {
                            transactionList.add(data.getJSONObject(k));
                        }

                        // A new layout manager and adapter are attached each time. The adapter
                        // gets the whole list at once, in the order the server sent it.
                        layoutManager = new LinearLayoutManager(activity);
                        recyclerViewAdapter = new Transaction_RecyclerViewAdapter(transactionList, activity);
                        transaction_list.setLayoutManager(layoutManager);
                        transaction_list.setAdapter(recyclerViewAdapter);

                    } else {
                        // Covers only an empty array; a missing array never reaches this branch
                        // because it throws above.
                        noRecord.setVisibility(View.VISIBLE);
                        transaction_list.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
            }
        }
    };
}
