/*
 * Collects a partner's name, email, mobile number and password and checks them in a fixed order.
 * When they pass, it posts only the email and mobile number as JSON to the OTP-sending endpoint
 * through RequestWithJSON. The reply comes back to resultCallback tagged OTP_RESULT: a "success"
 * status opens SendOTP with all four entered values plus the account type, and any other status
 * shows the server's message. All clicks go through the single onClick(View) switch, including the
 * password show/hide toggle and a tap on the background that hides the keyboard.
 */
package com.melsafen.payswift.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SignupAsPartner extends BaseActivity implements View.OnClickListener{
    EditText nameet,emailet,passwordet,mobilenumber;
    ImageView back;
    ProgressDialog dialog;
    SharedPreferences preferences;
    TextView signup,show;
    LinearLayout mainlayout;
    /**
     * Both regexes are set in onCreate and read by checkEmail and checkPassword, so validation
     * must not run before onCreate.
     */
    String PasswordPattern, EmailPattern;
    /**
     * True while the password shows as plain text; it decides which way the next tap on show
     * switches and matches the label show displays.
     */
    private boolean isPaswrdVisible = false;
    private static final int SEARCH_COUNTRY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signupaspartner);
        CommonUtill.statusBarColor(SignupAsPartner.this);
        // findid must come before onClick(), which attaches listeners to the views that findid
        // looks up.
        findid();
        onClick();

        // The same preference file as Splash; its stored access_token is appended to the signup
        // URL.
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        // Requires 8 to 15 letters or digits, with at least one lowercase letter, one uppercase
        // letter and one digit: "Abc12345" passes, "abc12345" fails for lack of an uppercase
        // letter, and "Abc1234!" fails on the "!".
        PasswordPattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,15}$";
        EmailPattern = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";


    }
    public void findid(){
        nameet=(EditText)findViewById(R.id.nameet);
        emailet=(EditText)findViewById(R.id.emailet);
        passwordet=(EditText)findViewById(R.id.passwordet);
        mobilenumber=(EditText)findViewById(R.id.mobilenumber);
        signup=(TextView)findViewById(R.id.signup);
        back=(ImageView)findViewById(R.id.back);
        show=(TextView)findViewById(R.id.show);
        mainlayout=(LinearLayout)findViewById(R.id.mainlayout);

    }
    public void onClick(){
        back.setOnClickListener(this);
        signup.setOnClickListener(this);
        mainlayout.setOnClickListener(this);
        show.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainlayout:
                CommonUtill.hideSoftKeyboard(SignupAsPartner.this);
                break;
            case R.id.show:
                if (isPaswrdVisible) {
                    // Restores masking, because TYPE_CLASS_TEXT on its own drops the password
                    // variation and shows the characters.
                    passwordet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    show.setText("Show");
                    isPaswrdVisible = false;
                } else if (passwordet.getText().toString().length() > 0) {
                    passwordet.setInputType(InputType.TYPE_CLASS_TEXT);
                    show.setText("Hide");
                    isPaswrdVisible = true;
                }
                // change cursor position at the end
                passwordet.setSelection(passwordet.getText().toString().length());
                break;

            case R.id.back:
                CommonUtill.hideSoftKeyboard(SignupAsPartner.this);
                onBackPressed();
                break;
            case R.id.signup:
                CommonUtill.hideSoftKeyboard(SignupAsPartner.this);
                // Connectivity is checked here and again just before sending, and both failures
                // show the same network toast.
                if (NetworkUtill.isConnected(SignupAsPartner.this)) {
                    // checkAll shows its own toast and focuses the first bad field, so a failure
                    // needs no handling here.
                    if (checkAll()) {
                        try {
                            JSONObject data = new JSONObject();
                            // Only the email and mobile number are sent now; the name and password
                            // are read back from the fields when the reply arrives.
                            data.put("email", emailet.getText().toString());
                            data.put("mobile_number", mobilenumber.getText().toString());
                            CommonUtill.write("REsultLogin" + data);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", data.toString());
                            // The stored access_token is appended straight to the URL, and with
                            // none stored the empty default leaves the bare base URL.
                            bundle.putString("url", Urls.User_SIGNUP_SENDOTP + preferences.getString("access_token", ""));
                            // The action travels with the request and comes back to
                            // resultCallback, which acts only on OTP_RESULT and BLOCK_USER.
                            bundle.putSerializable("action", ResultCallback.Action.OTP_RESULT);
                            CommonUtill.write("ResultSignup" + bundle);
                            if (NetworkUtill.isConnected(SignupAsPartner.this)) {
                                if (dialog != null) {
                                    dialog.show();
                                }
                                new RequestWithJSON(SignupAsPartner.this, bundle, resultCallback).execute();
                            } else {
                                NetworkUtill.showNetworkTost(SignupAsPartner.this);
                            }
                        } catch (JSONException e) {
                            Log.wtf("error", e.getMessage());
                        }
                    }
                } else {
                    NetworkUtill.showNetworkTost(SignupAsPartner.this);
                }
                break;
        }
    }

    /**
     * Runs the checks in the order name, email, mobile number, password and stops at the first
     * failure, so at most one toast shows. flag starts true and turns false only when every check
     * passes, and the method returns its negation: for a blank name the first branch runs, flag
     * stays true, and false is returned.
     */
    private boolean checkAll() {

        boolean flag = true;
        if (!checkName(nameet.getText().toString().trim()))
            requestFocus(nameet);
        else if (!checkEmail(emailet.getText().toString().trim()))
            requestFocus(emailet);

        else if (!checkContact(mobilenumber.getText().toString().trim()))
            requestFocus(mobilenumber);
        else if (!checkPassword(passwordet.getText().toString().trim()))
            requestFocus(passwordet);

        else
            flag = false;

        return !flag;
    }
    /**
     * Raises the soft keyboard and resizes the window only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            CommonUtill.showTost(SignupAsPartner.this, getResources().getString(R.string.err_name));
            requestFocus(nameet);
            return false;
        }
        return true;
    }

    private boolean checkEmail(String email) {
        CommonUtill.write("checkEmail");
        // An empty email passes, because only non-empty text is matched against EmailPattern;
        // "x@y" fails because it has no dotted ending.
        if (!TextUtils.isEmpty(email) && !email.matches(EmailPattern)) {
            CommonUtill.write("checkEmail !EMPTY VALID");
            CommonUtill.showTost(SignupAsPartner.this, getResources().getString(R.string.err_valid_email));
            requestFocus(emailet);
            return false;
        }

        return true;
    }
    private boolean checkPassword(String password) {

        CommonUtill.write("checkPassword");

        if (TextUtils.isEmpty(password)){
            CommonUtill.showTost(SignupAsPartner.this, getResources().getString(R.string.err_msg_password));
            requestFocus(passwordet);
            return false;
        }else if (!password.matches(PasswordPattern)){
            CommonUtill.showTost(SignupAsPartner.this, getResources().getString(R.string.err_msg_validpassword));
            requestFocus(passwordet);
            return false;
        }
        return true;
    }
    /**
     * The parameter holds the trimmed mobile number text. Only emptiness and a minimum of 10
     * characters are checked, so "12345" gets err_msg_validnumber while any 10 or more characters
     * pass.
     */
    private boolean checkContact(String email) {
        CommonUtill.write("checkContact");
        if (TextUtils.isEmpty(email)){
            CommonUtill.showTost(SignupAsPartner.this, getResources().getString(R.string.err_msg_contact));
            requestFocus(mobilenumber);
            return false;
        }else if (!TextUtils.isEmpty(email) && email.length() < 10 ){
            CommonUtill.showTost(SignupAsPartner.this, getResources().getString(R.string.err_msg_validnumber));
            requestFocus(mobilenumber);
            return false;
        }
        return true;
    }

    ResultCallback resultCallback = new ResultCallback() {


        @Override
        public void onResult(Object result, Action action) {
            // The dialog is closed before the result is read, for every action and even when
            // result is null.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null result skips both branches, so no message is shown.
            if (action == Action.OTP_RESULT && result != null) {
                CommonUtill.write("ResultCallback == result ==" + result.toString());
                try {
                    JSONObject data = new JSONObject(result.toString());
                    String status = data.getString("status");
                    // Status is compared ignoring case, so "Success" also proceeds; a missing
                    // status or message key throws JSONException into the catch below.
                    if (status.equalsIgnoreCase("success")) {
                        CommonUtill.showTost(SignupAsPartner.this, data.getString("message"));
                        CommonUtill.write("message" + data.getString("message"));

                        // The extras are read from the fields now rather than taken from what was
                        // sent, so edits made while the request ran are what SendOTP receives;
                        // account_type is always "partner".
                        Intent i=new Intent(SignupAsPartner.this,SendOTP.class);
                        i.putExtra("email",emailet.getText().toString());
                        i.putExtra("mobile_number",mobilenumber.getText().toString());
                        i.putExtra("name",nameet.getText().toString());
                        i.putExtra("password",passwordet.getText().toString());
                        i.putExtra("account_type","partner");
                        startActivity(i);
                        // finish() removes this screen, so pressing back in SendOTP does not
                        // return here.
                        finish();

                    } else {
                        CommonUtill.hideSoftKeyboard(SignupAsPartner.this);
                        CommonUtill.showTost(SignupAsPartner.this, data.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
            }
            // BLOCK_USER results are only printed to standard output.
            if (action == Action.BLOCK_USER && result != null) {
                System.out.println("Coming in block case");
                System.out.println("Result" + result);
            }
        }
    };

}
