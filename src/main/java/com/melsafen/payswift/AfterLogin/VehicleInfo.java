/*
 * Shows one vehicle's information read-only: every input is disabled and the instruction text,
 * arrow and save button are hidden. onCreate takes the vehicle_id extra and calls getVehicleInfo,
 * which sends it with the stored access token through RequestWithJSON tagged GET_VEHICLE_INFO.
 * resultCallback then fills the vehicle number and type from the reply's data object.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo extends Activity {

    /**
     * Of all these views, only edit_vehicle_number_new and edit_vehicle_type_new receive values in
     * this class; the rest are only disabled.
     */
    CustomEditText vehicle_no, owner_name, vehicle_type, maker_model, vehicle_age, rto, vehicle_class, vehicle_chassis_no, vehicle_descp;
    EditText edit_vehicle_number_new;
    CustomTextView reg_date, edit_vehicle_type_new, instruct_txt;
    Activity activity;
    CustomButton save_btn_new;
    RelativeLayout vehicle_type_dd;
    ImageView arrow_right, back;

    SharedPreferences preferences;
    /**
     * Holds the vehicle_id extra; if the extra is absent, the initial value is what gets sent.
     */
    String vehicle_id = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_add_vehical_info);
        activity = this;
        CommonUtill.statusBarColor(activity);
        preferences = activity.getSharedPreferences("App_preference", MODE_PRIVATE);
        // initViews must run before setEnableFalse and the visibility calls, which use the fields
        // it assigns.
        initViews();
        setEnableFalse();
        instruct_txt.setVisibility(View.GONE);
        arrow_right.setVisibility(View.GONE);
        save_btn_new.setVisibility(View.GONE);
        if (getIntent().hasExtra("vehicle_id"))
            vehicle_id = getIntent().getStringExtra("vehicle_id");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fetch is started last; the screen's fields are filled only when resultCallback
        // receives the reply.
        getVehicleInfo(vehicle_id);
    }

    /**
     * Turns off editing on each input and the type dropdown so the screen can only display values.
     */
    private void setEnableFalse() {
        vehicle_no.setEnabled(false);
        owner_name.setEnabled(false);
        vehicle_type.setEnabled(false);
        maker_model.setEnabled(false);
        reg_date.setEnabled(false);
        vehicle_age.setEnabled(false);
        rto.setEnabled(false);
        vehicle_class.setEnabled(false);
        vehicle_chassis_no.setEnabled(false);
        vehicle_descp.setEnabled(false);
        vehicle_type_dd.setEnabled(false);
        edit_vehicle_number_new.setEnabled(false);
    }


    private void initViews() {
        vehicle_no = (CustomEditText) findViewById(R.id.vehicle_no);
        owner_name = (CustomEditText) findViewById(R.id.owner_name);
        vehicle_type = (CustomEditText) findViewById(R.id.vehicle_type);
        maker_model = (CustomEditText) findViewById(R.id.maker_model);
        reg_date = (CustomTextView) findViewById(R.id.reg_date);
        vehicle_age = (CustomEditText) findViewById(R.id.vehicle_age);
        rto = (CustomEditText) findViewById(R.id.rto);
        vehicle_class = (CustomEditText) findViewById(R.id.vehicle_class);
        edit_vehicle_number_new = (EditText) findViewById(R.id.edit_vehicle_number_new);
        edit_vehicle_type_new = (CustomTextView) findViewById(R.id.edit_vehicle_type_new);
        instruct_txt = (CustomTextView) findViewById(R.id.instruct_txt);
        vehicle_type_dd = (RelativeLayout) findViewById(R.id.vehicle_type_dd);
        arrow_right = (ImageView) findViewById(R.id.arrow_right);
        vehicle_chassis_no = (CustomEditText) findViewById(R.id.vehicle_chassis_no);
        vehicle_descp = (CustomEditText) findViewById(R.id.vehicle_descp);
        save_btn_new = (CustomButton) findViewById(R.id.save_btn_new);
        back = (ImageView) findViewById(R.id.back);

    }

    /**
     * Handles only GET_VEHICLE_INFO replies with a non-null result. No status field is checked: a
     * reply without a "data" object throws, the error is logged and both fields stay blank. Each
     * field is set only when its key is present.
     */
    ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(Object result, Action action) {

            if (action == Action.GET_VEHICLE_INFO) {
                if (result != null) {
                    CommonUtill.write("GET_VEHICLE_INFO== ResultCallback == result ==" + result.toString());

                    try {
                        JSONObject json_result = new JSONObject(result.toString());
                        JSONObject data = json_result.getJSONObject("data");
                        if (data.has("vehicle_number")) {
                            edit_vehicle_number_new.setText((data.getString("vehicle_number")));
                        }
                        if (data.has("vehicle_type")) {
                            edit_vehicle_type_new.setText((data.getString("vehicle_type")));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }

    };


    /**
     * Builds a body holding only vehicle_id and a URL made of GET_VEHICLE_INFO plus the access
     * token. If the first connectivity check fails, the method returns without a request or a
     * toast.
     */
    private void getVehicleInfo(String vehicleID) {
        if (NetworkUtill.isConnected(activity)) {
            try {
                JSONObject json_input = new JSONObject();
                json_input.put("vehicle_id", vehicleID);
                // Only the request body is logged here, not the URL holding the access token.
                CommonUtill.write("input vehicle info===" + json_input.toString());
                Bundle requestBundle = new Bundle();
                requestBundle.putString("data", json_input.toString());
                requestBundle.putString("url", Urls.GET_VEHICLE_INFO + preferences.getString("access_token", ""));
                requestBundle.putSerializable("action", ResultCallback.Action.GET_VEHICLE_INFO);
                if (NetworkUtill.isConnected(activity)) {
                    new RequestWithJSON(activity, requestBundle, resultCallback).execute();
                } else {
                    NetworkUtill.showNetworkTost(activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
