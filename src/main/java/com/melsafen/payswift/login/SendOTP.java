/*
 * Shows a screen where a four-character verification code is typed across four single-character
 * boxes and sent to the server, either to finish a signup or to confirm a changed mobile number.
 * The "PROFILE" extra chooses the mode. With it, the number comes from that extra and verification
 * is sent as an edit-profile request. Without it, the name, email, number, password and account
 * type from the intent are sent as a signup. Each request is a Bundle of JSON body, URL with the
 * stored access token appended, and an action tag, run by RequestWithJSON; every reply arrives in
 * resultCallback, which branches on that action.
 */
package com.melsafen.payswift.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SendOTP extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from intent extras in onCreate; an absent extra leaves its field null.
     */
    String name, email, mobile_number, password, account_type;
    EditText firstVeriCode;
    EditText secondVeriCode;
    EditText thirdVeriCode;
    EditText fourthVeriCode;
    Button goto_login_btn;
    TextView code_resend;
    TextView backtologin;
    TextView mobilenumbertext;
    ImageView editmobilenumber;
    /**
     * The App_preference store, which supplies access_token for request URLs and user_id for
     * profile verification.
     */
    SharedPreferences preferences;
    /**
     * Shown before each request and dismissed in resultCallback, in both places only when
     * non-null.
     */
    ProgressDialog dialog;
    /**
     * 0 while the number is locked and 1 while it is editable; toggled by taps on
     * editmobilenumber.
     */
    int editMode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp);

        CommonUtill.statusBarColor(SendOTP.this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findid();
        // One shared LengthFilter(1) caps every box at a single character, so the joined code is
        // at most four characters long.
        InputFilter[] FilterArray = new InputFilter[1];

        FilterArray[0] = new InputFilter.LengthFilter(1);

        firstVeriCode.setFilters(FilterArray);
        secondVeriCode.setFilters(FilterArray);
        thirdVeriCode.setFilters(FilterArray);
        fourthVeriCode.setFilters(FilterArray);

        // Registers the click listeners; this calls the no-argument overload, not onClick(View).
        onClick();
        editboxchecker();

        CommonUtill.hideSoftKeyboard(SendOTP.this);

        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);

        // If any one of these extras is present, all five are read, and absent ones become null.
        if(getIntent().hasExtra("email") || getIntent().hasExtra("name") || getIntent().hasExtra("mobile_number") || getIntent().hasExtra("password") || getIntent().hasExtra("account_type")){
            name = getIntent().getStringExtra("name");
            email = getIntent().getStringExtra("email");
            mobile_number = getIntent().getStringExtra("mobile_number");
            password = getIntent().getStringExtra("password");
            account_type = getIntent().getStringExtra("account_type");
        }

        // A profile edit replaces any mobile_number read above and hides the back-to-login link.
        if(getIntent().hasExtra("PROFILE")){
            mobile_number = getIntent().getStringExtra("PROFILE");
            backtologin.setVisibility(View.GONE);
        }

        mobilenumbertext.setText(mobile_number);

    }


    private void findid() {
        mobilenumbertext = (TextView) findViewById(R.id.mobilenumbertext);
        code_resend = (TextView) findViewById(R.id.code_resend);
        backtologin = (TextView) findViewById(R.id.backtologin);
        editmobilenumber = (ImageView) findViewById(R.id.editmobilenumber);
        goto_login_btn = (Button) findViewById(R.id.goto_login_btn);
        firstVeriCode = (EditText) findViewById(R.id.firstVeriCode);
        secondVeriCode = (EditText) findViewById(R.id.secondVeriCode);
        thirdVeriCode = (EditText) findViewById(R.id.thirdVeriCode);
        fourthVeriCode = (EditText) findViewById(R.id.fourthVeriCode);

    }

    /**
     * Routes taps on the four clickable views to onClick(View).
     */
    public void onClick() {
        editmobilenumber.setOnClickListener(this);
        code_resend.setOnClickListener(this);
        goto_login_btn.setOnClickListener(this);
        backtologin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backtologin:
                startActivity(new Intent(SendOTP.this, Login.class));
                break;
            case R.id.editmobilenumber:

                CommonUtill.write("============i" + editMode);
                // The first tap (editMode 0) unlocks the number, shows the done icon and returns;
                // the next tap locks it again and restores the edit icon, so the mode alternates
                // with each tap.
                if (editMode == 0) {

                    mobilenumbertext.setEnabled(true);
                    mobilenumbertext.setFocusable(true);
                    editmobilenumber.setImageDrawable(getResources().getDrawable(R.drawable.done));

                    if (mobilenumbertext.length() < 10) {
                        mobilenumbertext.setEnabled(true);
                        mobilenumbertext.setFocusable(true);
                    }
                    editMode = 1;
                    return;
                } else {
                    mobilenumbertext.setEnabled(false);
                    editmobilenumber.setImageDrawable(getResources().getDrawable(R.drawable.edit_icon));
                    editMode = 0;
                }
                break;
            case R.id.code_resend:

                try {

                    // Resend sends the number currently shown, which may have been edited,
                    // together with the email from the intent and resend_code "1".
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("email", email);
                    jsonObject.put("mobile_number", mobilenumbertext.getText().toString().trim());
                    jsonObject.put("resend_code", "1");

                    CommonUtill.write("REsultLogin" + jsonObject);


                    Bundle bundle = new Bundle();
                    bundle.putString("data", jsonObject.toString());

                    // The stored access token is appended to the URL, or an empty string when none
                    // is stored.
                    bundle.putString("url", Urls.USer_RESENDOTPNEW + preferences.getString("access_token", ""));
                    bundle.putSerializable("action", ResultCallback.Action.RESEND_OTP);
                    CommonUtill.write("ResultSignup" +  bundle);
                    // Without a network connection only a toast appears and no request is made;
                    // the reply is handled under RESEND_OTP.
                    if (NetworkUtill.isConnected(SendOTP.this)) {
                        if (dialog != null)
                            dialog.show();
                        new RequestWithJSON(SendOTP.this, bundle, resultCallback).execute();
                    } else
                        NetworkUtill.showNetworkTost(this);

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
                break;

            case R.id.goto_login_btn:
                String fverifcode = firstVeriCode.getText().toString().trim();
                String sverifcode = secondVeriCode.getText().toString().trim();
                String thverifcode = thirdVeriCode.getText().toString().trim();
                String fothverifcode = fourthVeriCode.getText().toString().trim();


                // Empty boxes add nothing, so boxes "1", "", "3", "4" give "134", which fails the
                // length check below.
                String verificationcode = fverifcode + sverifcode + thverifcode + fothverifcode;

                // The number is checked first, so a number shorter than 10 characters is reported
                // even when the code is also incomplete.
                if (mobilenumbertext.length() < 10) {
                    CommonUtill.showTost(SendOTP.this, "Please enter valid mobile code.");
                } else if (verificationcode.length() < 4) {
                    CommonUtill.showTost(SendOTP.this, "Please enter valid verification code.");

                } else if (NetworkUtill.isConnected(SendOTP.this)) {

                    // With the PROFILE extra an edit-profile verification is sent; otherwise the
                    // signup details go to the same URL under a different action tag.
                    if (getIntent().hasExtra("PROFILE")) {
                        try {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("mobile_number", mobilenumbertext.getText().toString().trim());
                            jsonObject.put("otp", verificationcode);
                            // is_edit_profile "1" and id_user from preferences are sent only on
                            // this path; account_type is read straight from the intent.
                            jsonObject.put("is_edit_profile", "1");
                            jsonObject.put("id_user", preferences.getString("user_id", ""));
                            jsonObject.put("account_type", getIntent().getStringExtra("account_type"));

                            Bundle bundle = new Bundle();
                            bundle.putString("data", jsonObject.toString());
                            bundle.putString("url", Urls.User_SIGNUP_VERIFYOTP + preferences.getString("access_token", ""));
                            // The reply is handled under OTP_VERIFICATION, which closes this
                            // screen on success.
                            bundle.putSerializable("action", ResultCallback.Action.OTP_VERIFICATION);
                            CommonUtill.write("REultOTP" + bundle);

                            if (NetworkUtill.isConnected(SendOTP.this)) {
                                if (dialog != null)
                                    dialog.show();
                                new RequestWithJSON(SendOTP.this, bundle, resultCallback).execute();
                            } else
                                NetworkUtill.showNetworkTost(this);


                        } catch (JSONException e) {
                            Log.wtf("error", e.getMessage());
                        }
                    } else {
                        try {

                            // Signup sends the on-screen number, as resend does, so an edited number
                            // is the one the code was sent to.
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("name", name);
                            jsonObject.put("email", email);
                            jsonObject.put("mobile_number", mobilenumbertext.getText().toString().trim());
                            jsonObject.put("password", password);
                            // Device details are sent with device_token empty, and both social ids
                            // are "0".
                            jsonObject.put("device_id", CommonUtill.getDeviceId(this));
                            jsonObject.put("device_type", "android");
                            jsonObject.put("device_token", "");
                            jsonObject.put("otp", verificationcode);
                            jsonObject.put("account_type", account_type);
                            jsonObject.put("facebook_id", "0");
                            jsonObject.put("google_id", "0");


                            Bundle bundle = new Bundle();
                            bundle.putString("data", jsonObject.toString());

                            bundle.putString("url", Urls.User_SIGNUP_VERIFYOTP + preferences.getString("access_token", ""));
                            // The reply is handled under SIGNUP_RESULT, which opens Login on
                            // success.
                            bundle.putSerializable("action", ResultCallback.Action.SIGNUP_RESULT);
                            if (NetworkUtill.isConnected(SendOTP.this)) {
                                if (dialog != null)
                                    dialog.show();
                                new RequestWithJSON(SendOTP.this, bundle, resultCallback).execute();
                            } else
                                NetworkUtill.showNetworkTost(this);

                        } catch (JSONException e) {
                            Log.wtf("error", e.getMessage());
                        }
                    }
                }
        }
    }

    /**
     * Receives the replies to all three requests made here. The dialog is dismissed first, then
     * each action is checked in turn, and a null result skips every branch. A reply is parsed as
     * JSON and its status compared to "success" ignoring case. A missing status or message key
     * throws JSONException, which is only logged.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (action == Action.SIGNUP_RESULT && result != null) {
                CommonUtill.write("ResultCallback == result ==" + result.toString());

                try {

                    JSONObject jsonObject = new JSONObject(result.toString());

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                        CommonUtill.write("message" + jsonObject.getString("message"));

                        // On a successful signup, the server's message is shown, Login opens and
                        // this screen closes.
                        Intent i = new Intent(SendOTP.this, Login.class);
                        startActivity(i);


                        finish();
                    } else {
                        CommonUtill.hideSoftKeyboard(SendOTP.this);
                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }

            }
            if (action == Action.OTP_VERIFICATION && result != null) {
                CommonUtill.write("ResultCallback == result ==" + result.toString());

                try {

                    JSONObject jsonObject = new JSONObject(result.toString());

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        // Success shows a fixed message instead of the server's and closes the
                        // screen, returning to the caller.
                        CommonUtill.showTost(SendOTP.this, "Mobile number updated successfully.");
                        CommonUtill.write("message" + jsonObject.getString("message"));

                        finish();
                    } else {
                        CommonUtill.hideSoftKeyboard(SendOTP.this);
                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }

            }
            if (action == Action.OTP_RESULT && result != null) {
                CommonUtill.write("ResultCallback == result ==" + result.toString());

                try {

                    JSONObject jsonObject = new JSONObject(result.toString());

                    // Handled like a signup reply: show the message, open Login, then finish.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                        CommonUtill.write("message" + jsonObject.getString("message"));

                        Intent i = new Intent(SendOTP.this, Login.class);
                        startActivity(i);


                        finish();
                    } else {
                        CommonUtill.hideSoftKeyboard(SendOTP.this);
                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }

            }

            if (action == Action.RESEND_OTP && result != null) {
                CommonUtill.write("ResultCallback == result ==" + result.toString());

                try {

                    JSONObject jsonObject = new JSONObject(result.toString());

                    // A successful resend only shows the message; the screen stays open for the
                    // new code.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                        CommonUtill.write("message" + jsonObject.getString("message"));



                    } else {
                        CommonUtill.hideSoftKeyboard(SendOTP.this);
                        CommonUtill.showTost(SendOTP.this, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }

            }
            // Only printed; the screen does not react to this action otherwise.
            if (action == Action.BLOCK_USER && result != null) {

                System.out.println("Coming in block case");
                System.out.println("Result" + result);

            }
        }

    };

    /**
     * Attaches a watcher to each box that moves focus forward once the box holds its one
     * character, and backward when the box loses text. beforeTextChanged records the length before
     * each edit so afterTextChanged can compare the two.
     */
    public void editboxchecker() {
        firstVeriCode.addTextChangedListener(new TextWatcher() {


            int beforeLength;
            int afterLength;


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                beforeLength = charSequence.length();

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The first box has no previous box, so it only moves focus forward.
                if (editable.length() == 1) {
                    secondVeriCode.setEnabled(true);
                    secondVeriCode.requestFocus();
                }
                afterLength = editable.length();
            }
        });
        secondVeriCode.addTextChangedListener(new TextWatcher() {


            int beforeLength;
            int afterLength;


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                beforeLength = charSequence.length();

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 1) {
                    thirdVeriCode.setEnabled(true);
                    thirdVeriCode.requestFocus();
                }
                afterLength = editable.length();

                // Deleting the character shrinks the length from 1 to 0 and sends focus back to
                // the first box; typing goes from 0 to 1 and moves forward instead.
                if (beforeLength > afterLength) {
                    firstVeriCode.requestFocus();
                }
            }
        });
        thirdVeriCode.addTextChangedListener(new TextWatcher() {


            int beforeLength;
            int afterLength;


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                beforeLength = charSequence.length();

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same forward rule, one box further along: a filled third box passes focus to the
                // fourth.
                if (editable.length() == 1) {
                    fourthVeriCode.setEnabled(true);
                    fourthVeriCode.requestFocus();
                }
                afterLength = editable.length();

                // Deleting from the third box (length 1 to 0) returns focus to the second.
                if (beforeLength > afterLength) {
                    secondVeriCode.requestFocus();
                }
            }
        });

        fourthVeriCode.addTextChangedListener(new TextWatcher() {
            int beforeLength;
            int afterLength;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                beforeLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The last box has no next box, so it only moves focus back when its character is
            // deleted.
            @Override
            public void afterTextChanged(Editable editable) {
                afterLength = editable.length();
                if (beforeLength > afterLength) {
                    thirdVeriCode.requestFocus();
                }
            }
        });


    }
}
