/*
 * Shows the signed-in user's name and a QR code image fetched from the server. onCreate colours
 * the status bar, finds the views, fills the header, name and back button, and then requests the
 * code. The request body carries id_user and the URL carries the stored access token. The reply's
 * "data" field is taken as an image URL and loaded into the ImageView with Picasso.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MySwiftCode extends Activity {

    Activity activity;
    LinearLayout backArrow;
    SharedPreferences preferences;
    ImageView swift_qr_code;
    CustomTextView user_name;
    CustomTextView headerTVLeft;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_qr_display);
        activity = this;
        // Applied before any views are looked up. This only needs the activity itself.
        CommonUtill.statusBarColor(activity);
        preferences = activity.getSharedPreferences("App_preference", MODE_PRIVATE);
        initViews();
        // Must follow initViews, because setContent writes to the view fields that initViews
        // assigns.
        setContent();
        getSwiftCode();
    }

    private void getSwiftCode() {
        // When offline at this check, nothing is sent and no toast appears. The inner else only
        // runs if the connection is lost between the two checks.
        if (NetworkUtill.isConnected(activity)) {
            try {
                JSONObject jsonObject_main = new JSONObject();
                jsonObject_main.put("id_user", preferences.getString("user_id", ""));

                Bundle bundle = new Bundle();
                bundle.putString("data", jsonObject_main.toString());
                bundle.putString("url", Urls.GET_SWIFT_CODE + preferences.getString("access_token", ""));
                bundle.putSerializable("action", ResultCallback.Action.GET_SWIFT_CODE);
                if (NetworkUtill.isConnected(activity)) {
                    new RequestWithJSON(activity, bundle, resultCallback).execute();
                } else {
                    NetworkUtill.showNetworkTost(activity);
                }
            } catch (JSONException e) {
                Log.wtf("error", e.getMessage());
            }

        }
    }
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, ResultCallback.Action action) {

            if (action == ResultCallback.Action.GET_SWIFT_CODE) {
                if (result != null) {
                    CommonUtill.write("GET_SWIFT_CODE== ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Throws JSONException when "data" is absent. The catch logs it, and the
                        // image view keeps whatever it showed before.
                        String qr_image_url = jsonObject.getString("data");
                        // Picasso fetches the image in the background and sets it on swift_qr_code
                        // when it arrives.
                        Picasso.with(activity).load(qr_image_url).into(swift_qr_code);
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }

        }
    };

    private void setContent() {
        headerTVLeft.setText("MY PAYSWIFT CODE");
        // Shows the name saved in preferences, or blank text if none is stored.
        user_name.setText(preferences.getString("name", ""));
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        backArrow = (LinearLayout) findViewById(R.id.backArrow);
        headerTVLeft = (CustomTextView) findViewById(R.id.headerTVLeft);
        user_name = (CustomTextView) findViewById(R.id.user_name);
        swift_qr_code = (ImageView) findViewById(R.id.swift_qr_code);
    }

}
