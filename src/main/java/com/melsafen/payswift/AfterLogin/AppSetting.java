/*
 * Shows the user's notification setting as an on/off slider image and lets a tap on the main row
 * toggle it on the server. On creation it posts only the user id to the app-setting URL, which
 * reads the stored value. Each later tap posts the opposite of N_status as "on" or "off". Both
 * requests come back through resultCallback, which is the only place that updates N_status and the
 * slider image. The screen therefore shows the server's reply, not the tap itself.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends BaseActivity implements View.OnClickListener {
    Activity mActivity;
    RelativeLayout rl_main;
    ImageView slider_img;
    /**
     * Last notification state confirmed by the server. It starts false until the first reply
     * arrives, so a toggle tap made before that reply asks for "on".
     */
    boolean N_status;
    SharedPreferences preferences;
    String content_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting);
        mActivity = this;
        // Same preference file the other screens here read user_id, access_token and payer details
        // from.
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        content_title = "APP SETTINGS";
        CommonUtill.statusBarColor(this);
        setHeader(content_title);
        initViews();
        initClicks();
        // An empty status means no "notification" key is sent, so this first request only reads
        // the current setting.
        fireServiceForNotification("");
    }

    private void initClicks() {
        rl_main.setOnClickListener(this);
    }

    private void initViews() {
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        slider_img = (ImageView) findViewById(R.id.slider_img);
    }

    public void setHeader(String title) {
        TextView headerTVLeft = findViewById(R.id.headerTVLeft);
        LinearLayout backArrow = findViewById(R.id.backArrow);
        headerTVLeft.setVisibility(View.VISIBLE);
        backArrow.setVisibility(View.VISIBLE);
        headerTVLeft.setText(title);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtill.hideSoftKeyboard(mActivity);
                finish();
            }
        });
    }

    /**
     * Called only after N_status has been set from a server reply. slider_img must already be
     * bound by initViews.
     */
    private void setStatusNotification() {
        if (N_status) {
            slider_img.setImageResource(R.drawable.slider_active);
        } else {
            slider_img.setImageResource(R.drawable.slider_deactive);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main:
                fireServiceForNotification("change");
                break;
        }
    }

    private void fireServiceForNotification(String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With a non-empty status the body carries the inverse of N_status: true sends "off"
            // and false sends "on". With an empty status the key is left out.
            if (!TextUtils.isEmpty(status)) {
                if (N_status) {
                    jsonObject.put("notification", "off");
                }
                if (!N_status) {
                    jsonObject.put("notification", "on");
                }
            }
            jsonObject.put("id_user", preferences.getString("user_id", ""));
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            // The access token is appended to the URL rather than sent in the JSON body. A missing
            // token leaves the bare URL.
            bundle.putString("url", Urls.APP_SETTING_FETCH + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.APP_SETTING);
            CommonUtill.write("APP_SETTING INPUT===" + bundle.toString());
            // When offline, nothing is sent and N_status and the slider stay unchanged.
            if (NetworkUtill.isConnected(this)) {
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }
        } catch (JSONException exp) {
            Log.wtf("error", exp.getMessage());
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Null results and replies tagged with any other action are ignored.
            if (result != null && action == Action.APP_SETTING) {
                CommonUtill.write("APP_SETTING_FETCH_RESULT==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // getString throws JSONException if status or message is missing. That lands
                    // in the catch below and changes nothing.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // A non-success status leaves N_status and the slider as they were.
                    if (status.equalsIgnoreCase("success")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // Any notification value other than "on" (compared case-insensitively)
                        // counts as off.
                        if (jsonObjectData.getString("notification").equalsIgnoreCase("on")) {
                            N_status = true;
                            setStatusNotification();
                        } else {
                            N_status = false;
                            setStatusNotification();
                        }
                    }
                } catch (JSONException exp) {
                    Log.wtf("error", exp.getMessage());
                }
            }
        }
    };

}
