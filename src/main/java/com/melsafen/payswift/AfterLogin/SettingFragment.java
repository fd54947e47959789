/*
 * Shows the settings menu and opens the screen that matches each tapped row. onViewCreated binds
 * the five rows in findid and then registers this fragment as their click listener in click, so
 * findid must run first. Three rows open StaticContentActivity with two extras: "terms", which
 * picks the page, and "header", the title it shows. The other two rows start AppSetting and
 * ContactUs.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsafen.payswift.R;
import com.melsafen.payswift.util.CommonUtill;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from getActivity in onViewCreated and used as the Intent context for the app-setting
     * row.
     */
    Activity activity;
    LinearLayout app_setting, about_us, contact_us, terms_use, privacy_policy;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();
        CommonUtill.hideSoftKeyboard(activity);

        CommonUtill.statusBarColor(getActivity());
        findid(view);
        click();
    }

    public void findid(View view) {
        app_setting = view.findViewById(R.id.app_setting);
        about_us = view.findViewById(R.id.about_us);
        contact_us = view.findViewById(R.id.contact_us);
        terms_use = view.findViewById(R.id.terms_use);
        privacy_policy = view.findViewById(R.id.privacy_policy);

    }

    public void click() {
        app_setting.setOnClickListener(this);
        about_us.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        terms_use.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.app_setting:
                intent = new Intent(activity, AppSetting.class);
                startActivity(intent);
                break;
            case R.id.about_us:
                intent = new Intent(getActivity(), StaticContentActivity.class);
                // StaticContentActivity sends this "terms" value unchanged to the server as
                // variable_name to choose which page to load.
                intent.putExtra("terms", "about_us");
                intent.putExtra("header", "ABOUT US");
                startActivity(intent);
                break;
            case R.id.contact_us:
                intent = new Intent(getActivity(), ContactUs.class);
                startActivity(intent);
                break;
            case R.id.terms_use:
                intent = new Intent(getActivity(), StaticContentActivity.class);
                intent.putExtra("terms", "terms_use");
                intent.putExtra("header", "Terms of Use");
                startActivity(intent);
                break;
            case R.id.privacy_policy:
                intent = new Intent(getActivity(), StaticContentActivity.class);
                intent.putExtra("terms", "privacy_policy");
                intent.putExtra("header", "Privacy Policy");
                startActivity(intent);
                break;

        }
    }
}
