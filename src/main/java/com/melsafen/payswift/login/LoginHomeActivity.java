/*
 * Shows the landing screen before login: three intro fragments in a ViewPager with CircleIndicator
 * dots, plus buttons for customer signup, partner signup and login. Crashlytics is registered
 * through Fabric when the activity is created. Back asks for confirmation before closing instead
 * of leaving at once.
 */
package com.melsafen.payswift.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.util.CommonUtill;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class LoginHomeActivity extends BaseActivity implements View.OnClickListener {
    ViewPager home_viewpager;
    CircleIndicator page_indicator;
    ViewFragmentPagerAdapter pagerAdapter;
    Button goto_customer_signup_btn, goto_provider_signup_btn, goto_login_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login_home);
        CommonUtill.statusBarColor(this);
        home_viewpager = (ViewPager) findViewById(R.id.home_viewpager);
        goto_customer_signup_btn = (Button) findViewById(R.id.goto_customer_signup_btn);
        goto_provider_signup_btn = (Button) findViewById(R.id.goto_provider_signup_btn);
        goto_login_btn = (Button) findViewById(R.id.goto_login_btn);
        page_indicator = (CircleIndicator) findViewById(R.id.page_indicator);
        // The order of the list is the swipe order of the intro pages.
        ArrayList<Fragment> pagesList = new ArrayList<>();
        pagesList.add(new LoginHomePage1());
        pagesList.add(new LoginHomePage2());
        pagesList.add(new LoginHomePage3());
        pagerAdapter = new ViewFragmentPagerAdapter(getSupportFragmentManager(), pagesList);
        home_viewpager.setAdapter(pagerAdapter);
        // This is called after setAdapter so the indicator can read the page count from the
        // adapter.
        page_indicator.setViewPager(home_viewpager);
        goto_customer_signup_btn.setOnClickListener(this);
        goto_provider_signup_btn.setOnClickListener(this);
        goto_login_btn.setOnClickListener(this);
    }

    /**
     * a function for finishing application
     */
    private void AppCloseDialog() {
        // Yes finishes this activity and No only closes the dialog.
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(LoginHomeActivity.this);
        mbuilder.setMessage("Do you want to exit?");
        mbuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginHomeActivity.this.finish();
                    }
                });
        mbuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = mbuilder.create();
        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves this screen without the confirmation dialog.
        AppCloseDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_customer_signup_btn:
                startActivity(new Intent(LoginHomeActivity.this, SignupAsCustomer.class));

                break;
            case R.id.goto_provider_signup_btn:
                startActivity(new Intent(LoginHomeActivity.this, SignupAsPartner.class));

                break;
            case R.id.goto_login_btn:
                startActivity(new Intent(LoginHomeActivity.this, Login.class));
                // Only the login path finishes this screen; the signup screens keep it on the back
                // stack to return to.
                finish();
                break;
        }
    }

}
