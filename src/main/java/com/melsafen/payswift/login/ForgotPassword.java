/*
 * A send tap hides the keyboard, then checks the trimmed field with validate. Only if it passes
 * does sendRequest post that value, with the stored access token on the URL. The reply comes back
 * to resultCallback, which toasts any message and closes the screen only when status is success.
 * Tapping the background just hides the keyboard.
 */
package com.melsafen.payswift.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from Login's "forgot password". Takes a 10-digit mobile number or an email, posts it as
 * "mobile_email" to FORGOT_PASSWORD, toasts the reply's message and closes on success.
 */
public class ForgotPassword extends BaseActivity implements View.OnClickListener {
    CustomEditText et_mobile_email;
    CustomButton btn_send;
    ImageView back;
    LinearLayout ll_main;
    /**
     * Assigned in onCreate before any listener is attached, so validate always has it set.
     */
    String EmailPattern;
    SharedPreferences preferences;

    /**
     * Ignores other actions and a null result, so the screen simply stays open with no feedback.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.FORGOT_PASSWORD && result != null) {
                CommonUtill.write("FORGOT_PASSWORD== ResultCallback == result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String message = jsonObject.optString("message");
                    // The message is toasted before the status is read, so a failure reply still
                    // shows its text while the screen stays open for another try.
                    if (!TextUtils.isEmpty(message)) {
                        CommonUtill.showTost(ForgotPassword.this, message);
                    }
                    // A missing "status" key throws into the catch, which leaves the screen open.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        finish();
                    }
                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        CommonUtill.statusBarColor(this);
        preferences = getSharedPreferences("App_preference", MODE_PRIVATE);
        // The same pattern Login accepts for the login name.
        EmailPattern = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";
        et_mobile_email = (CustomEditText) findViewById(R.id.et_mobile_email);
        btn_send = (CustomButton) findViewById(R.id.btn_send);
        back = (ImageView) findViewById(R.id.back);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        btn_send.setOnClickListener(this);
        back.setOnClickListener(this);
        // The background is clickable only so that tapping outside the field dismisses the
        // keyboard.
        ll_main.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                CommonUtill.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.ll_main:
                CommonUtill.hideSoftKeyboard(this);
                break;
            case R.id.btn_send:
                CommonUtill.hideSoftKeyboard(this);
                // sendRequest receives the same trimmed text that validate accepted.
                if (validate()) {
                    sendRequest(et_mobile_email.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Accepts exactly 10 digits or an email; the first failure is toasted and focused.
     */
    private boolean validate() {
        // Trimming first lets " 9876543210 " pass as ten digits.
        String value = et_mobile_email.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            CommonUtill.showTost(this, "Please enter mobile/email.");
        } else if (TextUtils.isDigitsOnly(value)) {
            if (value.length() == 10) {
                return true;
            }
            CommonUtill.showTost(this, "Please enter valid mobile number.");
        } else if (value.matches(EmailPattern)) {
            return true;
        } else {
            CommonUtill.showTost(this, getResources().getString(R.string.err_valid_email));
        }
        // Each rejected branch ends here, so the cursor returns to the field.
        et_mobile_email.requestFocus();
        return false;
    }

    private void sendRequest(String mobileEmail) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile_email", mobileEmail);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            // With no stored token the URL ends in an empty string.
            bundle.putString("url", Urls.FORGOT_PASSWORD + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.FORGOT_PASSWORD);
            // When offline, only a toast is shown and the screen stays as it was.
            if (NetworkUtill.isConnected(this)) {
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }
}
