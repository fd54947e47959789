/*
 * Collects the current, new and confirmation passwords, validates them locally, and posts them
 * with the stored user id to the change-password URL. A submit tap first checks connectivity. Then
 * checkPassword runs its checks in a fixed order and stops at the first failure, showing a toast
 * and focusing that field. Only when every check passes is the request built and sent.
 * resultCallback closes the screen on a success status; otherwise it shows the server's message
 * and stays open. Back and cancel simply finish the activity.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements View.OnClickListener {
    ImageView back;
    CustomTextView cancel_btn;
    CustomButton submit_change_pass;
    CustomEditText currentPasset, newPasset, confirmnewPasset;
    /**
     * Set in onCreate to require 8 to 15 characters, letters and digits only, with at least one
     * lowercase letter, one uppercase letter and one digit. For example, "Abcdefg1" passes.
     * "abcdefg1" fails because it has no uppercase letter, and "Abc_defg1" fails because of the
     * underscore.
     */
    String PasswordPattern;
    SharedPreferences preferences;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        CommonUtill.statusBarColor(this);
        // Keeps the keyboard closed on entry. requestFocus switches it to visible when a field
        // fails validation.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CommonUtill.hideSoftKeyboard(ChangePassword.this);
        currentPasset = (CustomEditText) findViewById(R.id.currentPasset);
        newPasset = (CustomEditText) findViewById(R.id.newPasset);
        confirmnewPasset = (CustomEditText) findViewById(R.id.confirmnewPasset);
        cancel_btn = (CustomTextView) findViewById(R.id.cancel_btn);
        submit_change_pass = (CustomButton) findViewById(R.id.submit_change_pass);
        back = (ImageView) findViewById(R.id.back);
        PasswordPattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,15}$";
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        submit_change_pass.setOnClickListener(this);
        back.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }

    private void requestFocus(View view) {
        // The input mode changes only when the view actually took focus. ADJUST_RESIZE shrinks the
        // layout so the focused field stays visible above the keyboard.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private boolean checkPassword() {
        CommonUtill.write("checkPassword");
        // Checks run in this order and the first failure wins, so a blank current password is
        // reported before any problem with the new one. Every check uses trimmed text, so
        // whitespace-only input counts as empty.
        if (TextUtils.isEmpty(currentPasset.getText().toString().trim())) {
            CommonUtill.showTost(ChangePassword.this, getResources().getString(R.string.err_msg_current_pass));
            requestFocus(currentPasset);
            return false;
        } else if (TextUtils.isEmpty(newPasset.getText().toString().trim())) {
            CommonUtill.showTost(ChangePassword.this, getResources().getString(R.string.err_msg_new_pass));
            requestFocus(newPasset);
            return false;
        } else if (!(newPasset.getText().toString().trim().matches(PasswordPattern))) {
            CommonUtill.showTost(ChangePassword.this, getResources().getString(R.string.err_msg_validpassword));
            requestFocus(newPasset);
            return false;
        } else if (TextUtils.isEmpty(confirmnewPasset.getText().toString().trim())) {
            CommonUtill.showTost(ChangePassword.this, getResources().getString(R.string.err_msg_confirm_pass));
            requestFocus(confirmnewPasset);
            return false;
        } else if (!isPasswordMatching(newPasset.getText().toString().trim(), confirmnewPasset.getText().toString().trim())) {
            CommonUtill.showTost(ChangePassword.this, getResources().getString(R.string.err_msg_match_pass));
            requestFocus(confirmnewPasset);
            return false;
        }
        return true;
    }

    /**
     * Compiles password1 as a regular expression and requires password2 to match it in full.
     * checkPassword calls it only after password1 has passed PasswordPattern, so password1 holds
     * only letters and digits. The match then amounts to exact equality: "Abcdefg1" matches only
     * "Abcdefg1".
     */
    public boolean isPasswordMatching(String password1, String password2) {
        Matcher matcher;
        Pattern pattern;
        pattern = Pattern.compile(password1);
        matcher = pattern.matcher(password2);
        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel_btn:
                CommonUtill.hideSoftKeyboard(ChangePassword.this);
                finish();
                break;
            case R.id.submit_change_pass:
                System.out.println("Change pass BUTTON");
                CommonUtill.write("onclick");
                CommonUtill.hideSoftKeyboard(ChangePassword.this);
                // Connectivity and validation both happen inside sendValueToServer, so a tap with
                // invalid input sends nothing.
                sendValueToServer(ResultCallback.Action.CHANGE_PASSWORD_RESULT);
                break;
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // The dialog is dismissed before the action check, so any reply clears it, even one
            // for another action.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (action == Action.CHANGE_PASSWORD_RESULT && result != null) {
                CommonUtill.write("ResultCallback CHANGE_PASSWORD_RESULT== result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String status = jsonObject.getString("status");
                    // On success the server message is toasted and the screen closes. Any other
                    // status keeps the entered values so the user can try again.
                    if (status.equalsIgnoreCase("success")) {
                        CommonUtill.showTost(ChangePassword.this, jsonObject.getString("message"));
                        CommonUtill.write("message" + jsonObject.getString("message"));
                        finish();
                    } else {
                        CommonUtill.hideSoftKeyboard(ChangePassword.this);
                        CommonUtill.showTost(ChangePassword.this, jsonObject.getString("message"));
                    }
                } catch (JSONException exp) {
                    Log.wtf("error", exp.getMessage());
                }
            }
        }
    };

    void sendValueToServer(ResultCallback.Action action) {
        // Connectivity is checked before validation, so an offline user gets the network toast
        // even when the fields are empty.
        if (NetworkUtill.isConnected(this)) {
            if (checkPassword()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id_user", preferences.getString("user_id", ""));
                    // All three fields are sent exactly as typed, untrimmed, although validation
                    // looked at trimmed values.
                    jsonObject.put("password", currentPasset.getText().toString());
                    jsonObject.put("new_password", newPasset.getText().toString());
                    jsonObject.put("conf_password", confirmnewPasset.getText().toString());
                    CommonUtill.write("REsultLogin");
                    Bundle bundle = new Bundle();
                    bundle.putString("data", jsonObject.toString());
                    // The access token is appended to the URL, as in the other requests in these
                    // screens.
                    bundle.putString("url", Urls.User_CHANGE_PASSWORD + preferences.getString("access_token", ""));
                    CommonUtill.write("ResultSignup");
                    bundle.putSerializable("action", ResultCallback.Action.CHANGE_PASSWORD_RESULT);
                    if (NetworkUtill.isConnected(this)) {
                        // The dialog is shown only when it exists; resultCallback dismisses it
                        // when the reply arrives.
                        if (dialog != null)
                            dialog.show();
                        new RequestWithJSON(this, bundle, resultCallback).execute();
                    } else {
                        NetworkUtill.showNetworkTost(this);
                    }
                } catch (JSONException exp) {
                    Log.wtf("error", exp.getMessage());
                }
            }
        } else {
            NetworkUtill.showNetworkTost(this);
        }
    }
}
