/*
 * A vehicle-list screen that keeps one list of JSON objects shared with its RecyclerView adapter.
 * Each resume posts the stored user id to VEHICLE_LIST through RequestWithJSON. The callback
 * refills that same list in place, notifies the adapter, and then shows either the list or the
 * empty text. onCreate must build the adapter before the first onResume fires a request, because
 * the callback notifies it and toggles the views.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "My vehicles" from Profile: the user's vehicles as cards (a card opens VehicleInfo), or the
 * no-record text when there are none. The add button opens AddVehicle; the list is reloaded on
 * every resume, so a vehicle added there shows on return.
 */
public class VehicleListing extends Activity implements View.OnClickListener {
    Activity activity;
    SharedPreferences preferences;
    ImageView back;
    CustomButton btn_add_vehicle;
    RecyclerView vehicle_list;
    TextView noRecord;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * This is the instance handed to the adapter in onCreate. The callback clears and refills it
     * in place, so assigning a new list here would leave the adapter drawing the old one.
     */
    ArrayList<JSONObject> vehicleList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_listing);
        activity = this;
        CommonUtill.statusBarColor(activity);
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        back = (ImageView) findViewById(R.id.back);
        btn_add_vehicle = (CustomButton) findViewById(R.id.btn_add_vehicle);
        vehicle_list = (RecyclerView) findViewById(R.id.vehicle_list);
        noRecord = (TextView) findViewById(R.id.noRecord);
        back.setOnClickListener(this);
        btn_add_vehicle.setOnClickListener(this);
        // The adapter is built here, before the first request, because onResume runs after
        // onCreate and its reply calls notifyDataSetChanged on this adapter.
        recyclerViewAdapter = new RecyclerViewAdapter(vehicleList, activity);
        vehicle_list.setLayoutManager(new LinearLayoutManager(activity));
        vehicle_list.setAdapter(recyclerViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start too, so there is no separate load in onCreate, and returning from
        // AddVehicle or VehicleInfo always refetches.
        getVehicleList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_add_vehicle:
                startActivity(new Intent(activity, AddVehicle.class));
                break;
        }
    }

    private void getVehicleList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // With no stored id or token, empty strings are sent. The token rides on the URL, not
            // in the body.
            jsonObject.put("id_user", preferences.getString("user_id", ""));
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.VEHICLE_LIST + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.VEHICLE_LIST);
            // When offline nothing is sent, and the list and both visibilities keep whatever the
            // last reply left. On a first start both views stay as the layout defines them.
            if (NetworkUtill.isConnected(activity)) {
                new RequestWithJSON(activity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(activity);
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Replies for other actions, or a null result, change nothing, so the previous rows
            // stay on screen.
            if (action == Action.VEHICLE_LIST && result != null) {
                CommonUtill.write("VEHICLE_LIST== ResultCallback == result ==" + result.toString());
                // The list is cleared before parsing, so a failure status, a missing "status" key
                // or unreadable JSON all end with zero rows and the no-record text.
                vehicleList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A reply without a "data" array (no vehicles, or a failure) shows no rows.
                    JSONArray data = jsonObject.optJSONArray("data");
                    // getString throws when "status" is absent. The catch below then leaves the
                    // list empty rather than partly filled.
                    if (jsonObject.getString("status").equalsIgnoreCase("success") && data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            vehicleList.add(data.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
                recyclerViewAdapter.notifyDataSetChanged();
                // For example, a success reply with three objects shows three cards and hides
                // noRecord. A reply with zero objects shows noRecord and hides the list.
                noRecord.setVisibility(vehicleList.isEmpty() ? View.VISIBLE : View.GONE);
                vehicle_list.setVisibility(vehicleList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    };
}
