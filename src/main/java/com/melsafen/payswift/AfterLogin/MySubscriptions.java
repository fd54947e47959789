/*
 * Shows two lists of subscription plans fetched from the server: the available plans and the
 * user's current plans. The available plans are requested once when the screen is created. The
 * current plans are requested again on every resume. Each request is a Bundle holding a JSON body,
 * a URL with the stored access token appended, and an action tag, sent through RequestWithJSON.
 * Both replies arrive at the single resultCallback, which branches on the action, copies the
 * reply's "data" array into a list of JSONObjects and attaches a new adapter to the matching
 * RecyclerView.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubscriptions extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context for preferences, requests, layout
     * managers and adapters.
     */
    Activity activity;
    LinearLayout back_arrow;
    CustomTextView headerTVLeft;
    /**
     * Supplies user_id and access_token when a request is built; a missing key reads as an empty
     * string.
     */
    SharedPreferences preferences;
    RecyclerView recycler_view_current_plan, recycler_view_available_plan;
    LinearLayoutManager layoutManager;
    AdapterAvailableSubscription adapterAvailableSubscription;
    AdapterCurrentSubscription adapterCurrentSubscription;
    /**
     * Rows for the available-plans list, filled from the GET_AVAILABLE_SUBSCRIPTION reply.
     */
    List<JSONObject> availableSubscriptionList = new ArrayList<JSONObject>();
    /**
     * Rows for the current-plans list, refilled from every GET_CURRENT_SUBSCRIPTION reply.
     */
    List<JSONObject> currentSubscriptionList = new ArrayList<JSONObject>();
    /**
     * Made visible only when the available-plans reply carries an empty "data" array; it then
     * takes the place of that list.
     */
    TextView norecordfound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_subscription_list);
        activity=this;
        preferences = activity.getSharedPreferences("App_preference", MODE_PRIVATE);
        // Must run before the header text and back-arrow listener are set below, because those
        // fields stay null until it has run.
        initViews();
        // Looked up before the available-plans request is started, so the field is already set
        // when that reply is handled.
        norecordfound = (TextView) findViewById(R.id.norecordfound);
        getAvailableSubscription();
        headerTVLeft.setText("MY SUBSCRIPTION");
        back_arrow.setOnClickListener(this);
    }

    private void initViews() {
        recycler_view_current_plan = (RecyclerView) findViewById(R.id.recycler_view_current_plan);
        recycler_view_available_plan = (RecyclerView) findViewById(R.id.recycler_view_available_plan);
        headerTVLeft = (CustomTextView) findViewById(R.id.headerTVLeft);
        back_arrow = (LinearLayout) findViewById(R.id.backArrow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because resume also follows onCreate, this fires on first display and again each time
        // the user comes back, keeping the current plans fresh.
        getCurrentSubscription();
    }

    /**
     * Sends an empty JSON object as the body and identifies the user only through the token in the
     * URL. If the first connectivity check fails, nothing is sent and no toast is shown. The inner
     * else is reached only if the connection drops between the two checks.
     */
    private void getAvailableSubscription() {
       if (NetworkUtill.isConnected(activity)) {
                JSONObject jsonObject_main = new JSONObject();

                Bundle bundle = new Bundle();
                bundle.putString("data", jsonObject_main.toString());
                bundle.putString("url", Urls.GET_AVAILABLE_SUBSCRIPTION+preferences.getString("access_token", ""));
                bundle.putSerializable("action", ResultCallback.Action.GET_AVAILABLE_SUBSCRIPTION);
                if (NetworkUtill.isConnected(activity)) {
                    new RequestWithJSON(activity, bundle, resultCallback).execute();
                } else {
                    NetworkUtill.showNetworkTost(activity);
                }
            }
    }

    /**
     * Unlike the available-plans request, there is one connectivity check, and being offline shows
     * the network toast. The body carries id_user, which is empty when no user_id is stored.
     */
    private void getCurrentSubscription() {
        try {
            JSONObject jsonObject_main = new JSONObject();
            jsonObject_main.put("id_user", preferences.getString("user_id", ""));

            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject_main.toString());
            bundle.putString("url", Urls.GET_CURRENT_SUBSCRIPTION+preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.GET_CURRENT_SUBSCRIPTION);
            if (NetworkUtill.isConnected(activity)) {
                new RequestWithJSON(activity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both requests. The action passed back with the result decides which list the reply
     * fills, and a null result is ignored.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, ResultCallback.Action action) {
            if (action == ResultCallback.Action.GET_AVAILABLE_SUBSCRIPTION) {
                if (result != null) {
                    CommonUtill.write("GET_SUBSCRIPTION== ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Throws JSONException when "data" is missing or is not an array. The
                        // catch below logs it and leaves both views as they were.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            norecordfound.setVisibility(View.GONE);
                            recycler_view_available_plan.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                availableSubscriptionList.add(obj);
                            }
                            // Each RecyclerView is given its own new LinearLayoutManager, since
                            // one manager cannot be attached to two RecyclerViews. The shared
                            // field only keeps the most recent one.
                            layoutManager = new LinearLayoutManager(activity);
                            adapterAvailableSubscription = new AdapterAvailableSubscription(availableSubscriptionList, activity);
                            recycler_view_available_plan.setLayoutManager(layoutManager);
                            recycler_view_available_plan.setAdapter(adapterAvailableSubscription);
                        } else {
                            norecordfound.setVisibility(View.VISIBLE);
                            recycler_view_available_plan.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else if (action == ResultCallback.Action.GET_CURRENT_SUBSCRIPTION) {
                // No empty-state view is toggled here, so an empty reply simply shows an empty
                // current-plans list.
                if (result != null) {
                    CommonUtill.write("GET_CURRENT_SUBSCRIPTION== ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared as each reply arrives, so a reply replaces the current rows
                        // instead of appending a second copy of them. An empty array still
                        // installs an adapter with zero rows.
                        currentSubscriptionList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            currentSubscriptionList.add(obj);
                        }
                        layoutManager = new LinearLayoutManager(activity);
                        adapterCurrentSubscription = new AdapterCurrentSubscription(currentSubscriptionList, activity);
                        recycler_view_current_plan.setLayoutManager(layoutManager);
                        recycler_view_current_plan.setAdapter(adapterCurrentSubscription);
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;

        }

    }
}
