/*
 * Signs a customer in with email or mobile and password, or with a Facebook or Google identity
 * that another activity returns. Each path builds a JSON body and packs it into a Bundle with a
 * URL (endpoint plus stored access token) and an Action tag. The Bundle goes to RequestWithJSON
 * with the shared resultCallback, which branches on that tag. On success the callback saves user
 * data in the "App_preference" SharedPreferences and opens HomeFragment. A failed social login
 * falls back to a social signup request that reports back as SIGNUP_RESULT.
 */
package com.melsafen.payswift.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melsafen.payswift.AfterLogin.HomeFragment;
import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
    EditText emailet, passwordet;
    Intent mIntent;
    private Activity mActivity;
    TextView forgotpassword;
    Button loginbutton, facebookLoginButton, GooglePlusButton;
    LinearLayout mainlinear;
    private boolean isPaswrdVisible = false;
    /**
     * EmailPattern is assigned in onCreate and read only by checkEmail, so validation depends on
     * onCreate having run.
     */
    String password, email, EmailPattern;
    ImageView back;
    /**
     * Request codes that onActivityResult uses to tell a Facebook result apart from a Google
     * result.
     */
    private static final int FB_LOGIN = 1234;
    private static final int GOOGLE_LOGIN = 12345;
    /**
     * Every use checks dialog for null before showing or dismissing it.
     */
    ProgressDialog dialog;
    /**
     * Assigned in onCreate and read by every request builder and by the callback, so those must
     * not run before onCreate.
     */
    SharedPreferences preferences;
    /**
     * on result
     */
    ResultCallback resultCallback=new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Dismissed first so the progress indicator closes on every reply, including a null
            // result, which no branch handles further.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (action == Action.LOGIN_RESULT) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // A missing "status", "data" or "id_user" throws JSONException, which the
                        // catch below only logs, so the user stays on this screen with no message.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            // Each commit writes at once, so if a later key is missing, the keys
                            // already committed stay saved even though navigation never happens.
                            // "data" is stored as raw JSON text and is also read as an object for
                            // the separate keys.
                            preferences.edit().putString("user_data", jsonObject.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", jsonObject.getJSONObject("data").getString("id_user")).commit();
                            preferences.edit().putString("name", jsonObject.getJSONObject("data").getString("name")).commit();
                            preferences.edit().putString("email", jsonObject.getJSONObject("data").getString("email")).commit();
                            Intent mIntent = new Intent(Login.this, HomeFragment.class);
                            startActivity(mIntent);
                            // Finishing removes Login from the back stack, so Back from the home
                            // screen does not return here.
                            finish();
                        } else {
                            // A password login failure only shows the server's message; there is
                            // no signup fallback on this path.
                            CommonUtill.showTost(Login.this, jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else if (action == Action.LOGIN_RESULT_FACEBOOK) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            preferences.edit().putString("user_data", jsonObject.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", jsonObject.getJSONObject("data").getString("id_user")).commit();
                            Intent mIntent = new Intent(Login.this, HomeFragment.class);
                            mIntent.putExtra("FBLOGIN", "FBLOGIN");
                            startActivity(mIntent);
                            finish();
                        } else {
                            // A failed Facebook login registers the account instead, using the
                            // fbName, fbId and fbEmail captured in onActivityResult.
                            signUpViaFb();
                        }

                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else if (action == Action.LOGIN_RESULT_GOOGLEPLUS) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            preferences.edit().putString("user_data", jsonObject.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", jsonObject.getJSONObject("data").getString("id_user")).commit();
                            Intent mIntent = new Intent(Login.this, HomeFragment.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            // Same fallback for Google, using gName, gId and gEmail.
                            signUpViaGoogle();
                        }

                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else if (action == Action.BLOCK_USER) {
                if (result != null) {
                    System.out.println("Coming in block case");
                    System.out.println("Result" + result);
                }
            } else if (action == Action.SIGNUP_RESULT) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            CommonUtill.write("message" + jsonObject.getString("message"));
                            preferences.edit().putString("user_data", jsonObject.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", jsonObject.getJSONObject("data").getString("id_user")).commit();
                            Intent mIntent = new Intent(Login.this, HomeFragment.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            CommonUtill.hideSoftKeyboard(Login.this);
                            CommonUtill.showTost(Login.this, jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }
    };

    /**
     * Social identity handed from onActivityResult to the login and signup builders.
     * getStringExtra yields null for a missing extra, and JSONObject.put with a null value drops
     * the key from the body.
     */
    private String fbName = "";
    private String fbLastName = "";
    private String gEmail = "", gId = "";
    private String gName = "";
    private String fbEmail = "";
    private String fbId = "";

    /**
     * a function that singups a user if cannot logged in via facebook
     */
    private void signUpViaFb() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", fbName);
            jsonObject.put("mobile_number", "");
            jsonObject.put("facebook_id", fbId);
            jsonObject.put("google_id", "0");
            jsonObject.put("email", fbEmail);
            jsonObject.put("device_id", CommonUtill.getDeviceId(this));
            jsonObject.put("device_token", preferences.getString("fcm_token",""));
            jsonObject.put("device_type", "android");
            jsonObject.put("password","");
            jsonObject.put("account_type", "customer");
            CommonUtill.write("REsultLogin" + jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.User_SOCIALSIGNUP + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.SIGNUP_RESULT);
            CommonUtill.write("ResultSignup" + bundle);
            // When offline the request is skipped and a network toast is shown; no dialog appears.
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null)
                    dialog.show();
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }

        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

    /**
     * a function that singups a user if cannot logged in via googleplus
     */
    private void signUpViaGoogle() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", gName);
            jsonObject.put("mobile_number", "");
            jsonObject.put("facebook_id", "0");
            jsonObject.put("google_id", gId);
            jsonObject.put("email", gEmail);
            jsonObject.put("device_id", CommonUtill.getDeviceId(this));
            jsonObject.put("device_token", preferences.getString("fcm_token",""));
            jsonObject.put("device_type", "android");
            jsonObject.put("password","");
            jsonObject.put("account_type", "customer");
            CommonUtill.write("REsultLogin" + jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.User_SOCIALSIGNUP + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.SIGNUP_RESULT);
            CommonUtill.write("ResultSignup" + bundle);
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null)
                    dialog.show();
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }

        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

    /*
    oncreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findid must run before onClick() because the listeners are set on the views it looks up.
        setContentView(R.layout.activity_login);
        CommonUtill.statusBarColor(this);//color setup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mActivity = this;
        findid();
        onClick();
        CommonUtill.hideSoftKeyboard(this);
        // Preferences are opened before getSetFcmToken, which writes into them.
        preferences = getSharedPreferences("App_preference", MODE_PRIVATE);
        password = passwordet.getText().toString().trim();
        email = emailet.getText().toString().trim();
        EmailPattern = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";

        getSetFcmToken();
    }

    /*
    a function that will set fcm token
     */
    private void getSetFcmToken() {
        // A token is fetched only when online and none is stored yet, so the check repeats on each
        // onCreate until a non-empty token is saved; that stored value is sent as device_token in
        // every request.
        CommonUtill.write("===FCM_TOKEN if saved on login==" + getSharedPreferences("App_preference", MODE_PRIVATE).getString("fcm_token", ""));
        if (NetworkUtill.isConnected(this) && TextUtils.isEmpty(getSharedPreferences("App_preference", MODE_PRIVATE).getString("fcm_token", ""))) {
            preferences.edit().putString("fcm_token", FirebaseInstanceId.getInstance().getToken()).commit();
            CommonUtill.write("===FCM_TOKEN  on login===" + FirebaseInstanceId.getInstance().getToken());
        }
    }

    /**
     * init the views
     */
    public void findid() {
        // Binds the widget fields from the inflated layout; onClick(View) and the validators rely
        // on these being set.
        emailet = (EditText) findViewById(R.id.emailet);
        passwordet = (EditText) findViewById(R.id.passwordet);
        forgotpassword = (TextView) findViewById(R.id.forgotpassword);
        loginbutton = (Button) findViewById(R.id.loginbutton);
        facebookLoginButton = (Button) findViewById(R.id.facebookLoginButton);
        GooglePlusButton = (Button) findViewById(R.id.GooglePlusButton);
        mainlinear = (LinearLayout) findViewById(R.id.mainlinear);
        back = (ImageView) findViewById(R.id.back);
    }

    /**
     * a funcation that set onclick listener to views
     */
    public void onClick() {
        // This no-argument onClick registers the activity as listener; the taps themselves arrive
        // in onClick(View).
        forgotpassword.setOnClickListener(this);
        loginbutton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        GooglePlusButton.setOnClickListener(this);
        mainlinear.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /*
    onclick listener
     */
    @Override
    public void onClick(View v) {

        // Dispatches by the id of the tapped view; ids not listed do nothing.
        switch (v.getId()) {

            case R.id.back:
                CommonUtill.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.forgotpassword:
                CommonUtill.hideSoftKeyboard(this);
                mIntent = new Intent(Login.this, ForgotPassword.class);
                startActivity(mIntent);
                // The email field is set to a single space, which trim turns back into empty when
                // checkEmail runs.
                emailet.setText(" ");
                passwordet.setText("");
                break;
            case R.id.loginbutton:
                CommonUtill.hideSoftKeyboard(this);
                // When offline, checkAll is never called and no toast appears. Otherwise checkAll
                // shows its own error toast and focuses the bad field.
                if (NetworkUtill.isConnected(this) && checkAll()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile_email", emailet.getText().toString().trim());
                        // The password is sent untrimmed, but checkPassword tests the trimmed
                        // text, so a password of only spaces is rejected before sending.
                        jsonObject.put("password", passwordet.getText().toString());
                        jsonObject.put("account_type", "customer");
                        jsonObject.put("device_token",preferences.getString("fcm_token",""));
                        jsonObject.put("facebook_id", "0");
                        jsonObject.put("google_id", "0");
                        jsonObject.put("device_type", "android");
                        jsonObject.put("device_id", CommonUtill.getDeviceId(this));
                        Bundle bundle = new Bundle();
                        bundle.putString("data", jsonObject.toString());
                        // The access token is appended straight to the endpoint URL.
                        bundle.putString("url", Urls.User_LOGIN + preferences.getString("access_token", ""));
                        bundle.putSerializable("action", ResultCallback.Action.LOGIN_RESULT);
                        if (NetworkUtill.isConnected(this)) {
                            if (dialog != null)
                                dialog.show();
                            new RequestWithJSON(this, bundle, resultCallback).execute();
                        } else {
                            NetworkUtill.showNetworkTost(this);
                        }


                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
                break;
            case R.id.facebookLoginButton:
                CommonUtill.hideSoftKeyboard(this);
                // The Facebook identity returns through onActivityResult under FB_LOGIN; when
                // offline, nothing happens.
                if (NetworkUtill.isConnected(this))
                    startActivityForResult(new Intent(mActivity, Facebooklogin.class), FB_LOGIN);
                break;
            case R.id.GooglePlusButton:
                if (NetworkUtill.isConnected(this))
                    startActivityForResult(new Intent(this, LoginToSocial_lat.class).putExtra("process", "login"), GOOGLE_LOGIN);
                break;
            case R.id.mainlinear:
                // Tapping the background only hides the keyboard.
                CommonUtill.hideSoftKeyboard(this);
                break;


        }
    }

    /*
    check email
     */
    private boolean checkEmail(String email) {
        CommonUtill.write("checkEmail");
        if (TextUtils.isEmpty(email)) {
            CommonUtill.showTost(this, "Please enter mobile/email.");
            requestFocus(emailet);
            return false;
        } else {

            // Input must be either all digits or an email matching EmailPattern. For example
            // "0123456789" passes, "12345" gets the mobile error, and "abc" gets the email error.
            if (TextUtils.isDigitsOnly(email) || email.matches(EmailPattern)) {
                if (TextUtils.isDigitsOnly(email)) {
                    // A digits-only entry must be exactly 10 characters long.
                    if (email.length() > 10 || email.length() < 10) {
                        CommonUtill.write("checkEmail !EMPTY VALID");
                        CommonUtill.showTost(this, "Please enter valid mobile number.");
                        requestFocus(emailet);
                        return false;
                    }
                }

                return true;
            } else {
                CommonUtill.write("checkEmail !EMPTY VALID");
                String err_valid_email = getResources().getString(
                        R.string.err_valid_email);
                CommonUtill.showTost(this, err_valid_email);
                requestFocus(emailet);
                return false;
            }
        }
    }

    /*
    check password is empty or not
     */
    private boolean checkPassword(String password) {
        // The only rule for the password is that it is not empty.
        if (TextUtils.isEmpty(password)) {
            CommonUtill.write("checkEmail !EMPTY VALID");

            String err_msg_pwd = getResources().getString(
                    R.string.err_msg_password);
            CommonUtill.showTost(this, err_msg_pwd);
            requestFocus(passwordet);
            return false;
        } else {
            return true;
        }
    }

    /*
    request focus
     */
    private void requestFocus(View view) {
        // The keyboard is switched to always visible only when the view actually took focus, which
        // overrides the hidden state set in onCreate.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /*
    final check
     */
    private boolean checkAll() {
        // The email is checked first; if it fails, the password is not checked, so only one error
        // toast shows at a time.
        boolean isValid = false;
        if (!checkEmail(emailet.getText().toString().trim())) {
            isValid = false;
            requestFocus(emailet);
        } else if (!checkPassword(passwordet.getText().toString().trim())) {
            isValid = false;
            requestFocus(passwordet);
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or null data is ignored. The two checks are independent, but only one
        // request code arrives per result.
        if (requestCode == FB_LOGIN && resultCode == RESULT_OK && data != null) {
            fbEmail = data.getStringExtra("email");
            fbId = data.getStringExtra("id");
            fbName = data.getStringExtra("name");
            fbLogin();
        }
        if (requestCode == GOOGLE_LOGIN && resultCode == RESULT_OK && data != null) {
            // The identity extras are copied into fields before gPlusLogin runs, because both the
            // login request and a later signup fallback read them.
            System.out.println("====google login " + data.toString());
            gEmail = data.getStringExtra("email");
            gId = data.getStringExtra("id");
            gName = data.getStringExtra("name");
            gPlusLogin();
        }
    }

    /**
     * a function of google plus login
     */
    private void gPlusLogin() {
        // Google login posts to the same User_LOGIN endpoint as password login, with facebook_id
        // "0" and no account_type. The LOGIN_RESULT_GOOGLEPLUS tag sends a failure into
        // signUpViaGoogle.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("facebook_id", "0");
            jsonObject.put("google_id", gId);
            jsonObject.put("device_id", CommonUtill.getDeviceId(this));
            jsonObject.put("device_token", preferences.getString("fcm_token",""));
            jsonObject.put("device_type", "android");
            jsonObject.put("email", gEmail);
            jsonObject.put("password","");
            CommonUtill.write("REsultLogin" + jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.User_LOGIN + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.LOGIN_RESULT_GOOGLEPLUS);
            CommonUtill.write("REsultLogin" + bundle);
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null)
                    dialog.show();
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }

        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

    /**
     * a function of facebook login
     */
    private void fbLogin() {
        // Facebook login uses its own User_FBLOGIN endpoint. The LOGIN_RESULT_FACEBOOK tag sends a
        // failure into signUpViaFb.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("facebook_id", fbId);
            jsonObject.put("google_id", "0");
            jsonObject.put("device_id", CommonUtill.getDeviceId(this));
            jsonObject.put("device_token", preferences.getString("fcm_token",""));
            jsonObject.put("device_type", "android");
            jsonObject.put("email", fbEmail);
            jsonObject.put("password","");
            CommonUtill.write("REsultLogin" + jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.User_FBLOGIN + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.LOGIN_RESULT_FACEBOOK);
            CommonUtill.write("REsultLogin" + bundle);
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null)
                    dialog.show();
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }

        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }
}
