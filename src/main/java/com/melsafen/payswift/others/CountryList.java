package com.melsafen.payswift.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * City picker that Home opens for the start, end and via cities. The list comes from the server
 * once and is kept as a JSON array under "cityList" in "App_preference" (HomeFragment's exit
 * dialog removes it). Typing filters the names; a tap returns RESULT_OK with the city under
 * "name", and backing out returns no data.
 */
public class CountryList extends Activity {

    Activity activity;
    SharedPreferences preferences;
    ImageView back;
    CustomTextView headerTV;
    CustomEditText edt_search;
    ListView city_list;
    TextView no_city;
    ArrayList<String> allCities = new ArrayList<>();
    ArrayList<String> shownCities = new ArrayList<>();
    Value_Adapter_Country_Array adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_list);
        activity = this;
        CommonUtill.statusBarColor(activity);
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        initViews();
        // Home sends "addvia" when the city is a stop between start and end.
        headerTV.setText(getIntent().hasExtra("addvia") ? "SELECT VIA CITY" : "SELECT CITY");
        adapter = new Value_Adapter_Country_Array(shownCities, activity);
        city_list.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtill.hideSoftKeyboard(activity);
                finish();
            }
        });
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonUtill.hideSoftKeyboard(activity);
                Intent intent = new Intent();
                intent.putExtra("name", shownCities.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String cached = preferences.getString("cityList", "");
        if (TextUtils.isEmpty(cached)) {
            getCityList();
        } else {
            showCities(cached);
        }
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.back);
        headerTV = (CustomTextView) findViewById(R.id.headerTV);
        edt_search = (CustomEditText) findViewById(R.id.edt_search);
        city_list = (ListView) findViewById(R.id.city_list);
        no_city = (TextView) findViewById(R.id.no_city);
    }

    private void getCityList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_user", preferences.getString("user_id", ""));
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.CITY_LIST + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.CITY_LIST);
            if (NetworkUtill.isConnected(activity)) {
                new RequestWithJSON(activity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(activity);
                filter("");
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.CITY_LIST && result != null) {
                CommonUtill.write("CITY_LIST== ResultCallback == result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // An empty list is not kept, so the next opening asks again.
                        if (data.length() > 0) {
                            preferences.edit().putString("cityList", data.toString()).commit();
                        }
                        showCities(data.toString());
                    } else {
                        CommonUtill.showTost(activity, jsonObject.optString("message"));
                        filter("");
                    }
                } catch (JSONException e) {
                    // An empty or unreadable reply leaves the list empty and nothing cached, so the
                    // next opening asks again.
                    Log.wtf("error", e.getMessage());
                    filter("");
                }
            }
        }
    };

    /**
     * Reads the names out of the cached JSON array of {"name", "latitude", "longitude"} objects.
     */
    private void showCities(String cities) {
        allCities.clear();
        try {
            JSONArray jsonArray = new JSONArray(cities);
            for (int i = 0; i < jsonArray.length(); i++) {
                String name = jsonArray.getJSONObject(i).optString("name");
                if (!TextUtils.isEmpty(name)) {
                    allCities.add(name);
                }
            }
        } catch (JSONException e) {
            // A damaged cache is dropped so the next opening loads the list again.
            preferences.edit().remove("cityList").commit();
            Log.wtf("error", e.getMessage());
        }
        filter(edt_search.getText().toString());
    }

    /**
     * Shows the cities whose name contains the typed text, ignoring case and surrounding spaces.
     */
    private void filter(String text) {
        String query = text.trim().toLowerCase(Locale.getDefault());
        shownCities.clear();
        for (String city : allCities) {
            if (city.toLowerCase(Locale.getDefault()).contains(query)) {
                shownCities.add(city);
            }
        }
        adapter.notifyDataSetChanged();
        no_city.setVisibility(shownCities.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
