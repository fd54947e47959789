/*
 * Runs the customer sign-up screen, which offers two paths: a form checked locally and then sent
 * to request an OTP, or a Facebook or Google sign-in through a helper activity. Each request goes
 * out through RequestWithJSON, tagged with a ResultCallback.Action, and comes back through the
 * shared resultCallback. The callback picks a branch by that action. The social path is a chain: a
 * login request goes first; if the server answers with a non-success status, a social sign-up is
 * sent using the profile fields saved by onActivityResult. A successful social sign-up stores the
 * user in SharedPreferences and opens HomeFragment.
 */
package com.melsafen.payswift.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class SignupAsCustomer extends BaseActivity implements View.OnClickListener{
    EditText nameet,emailet,passwordet;
    EditText mobilenumber;
    Button signup,LognFbBtn,GooglePlusButton;
    ImageView back;
    TextView show;
    private boolean isPaswrdVisible = false;
    SharedPreferences preferences;
    LinearLayout mainlayout;
    ProgressDialog dialog;
    /**
     * Request codes for the helper activities. onActivityResult matches on FB_LOGIN and
     * GOOGLE_LOGIN; SEARCH_COUNTRY is not matched anywhere in this class.
     */
    private static final int SEARCH_COUNTRY = 101;
    private static final int FB_LOGIN = 1234;
    private static final int GOOGLE_LOGIN = 12345;
    /**
     * Single handler for every request this screen sends, so each branch compares the returned
     * action before reading the result.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // The progress dialog is dismissed before any branch runs, so it also closes on a null
            // result or an action with no branch.
            if (dialog!=null&&dialog.isShowing())
                dialog.dismiss();
            // A null result changes nothing except the dialog. A body that is not JSON, or has no
            // "status" or "message" key, throws JSONException and is only logged, so the user
            // stays on this screen.
            if (action == Action.OTP_RESULT) {
                if (result != null) {
                    CommonUtill.write("ResultCallback OTP_RESULT== result ==" + result.toString());
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result.toString());
                        // The status is compared ignoring case, so both "success" and "SUCCESS"
                        // take this branch.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            CommonUtill.showTost(SignupAsCustomer.this, obj.getString("message"));
                            CommonUtill.write("message" + obj.getString("message"));
                            // The form values are passed on as extras so the OTP screen can finish
                            // the registration. finish() removes this screen, so pressing back
                            // from the OTP screen skips the form.
                            Intent intent = new Intent(SignupAsCustomer.this, SendOTP.class);
                            intent.putExtra("email", emailet.getText().toString());
                            intent.putExtra("mobile_number", mobilenumber.getText().toString());
                            intent.putExtra("name", nameet.getText().toString());
                            intent.putExtra("password", passwordet.getText().toString());
                            intent.putExtra("account_type", "customer");
                            startActivity(intent);
                            finish();

                        } else {
                            CommonUtill.hideSoftKeyboard(SignupAsCustomer.this);
                            CommonUtill.showTost(SignupAsCustomer.this, obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
            if (action == Action.SIGNUP_RESULT) {
                if (result != null) {
                    CommonUtill.write("ResultCallback SIGNUP_RESULT== result ==" + result.toString());
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result.toString());
                        // On success the user is sent to the Login screen to sign in. On failure
                        // only the keyboard is hidden and no message is shown.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            CommonUtill.showTost(SignupAsCustomer.this, obj.getString("message"));
                            CommonUtill.write("message" + obj.getString("message"));
                            Intent intent = new Intent(SignupAsCustomer.this, Login.class);
                            startActivity(intent);
                            finish();
                        } else {
                            CommonUtill.hideSoftKeyboard(SignupAsCustomer.this);
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
            // Ends the chain that starts with fbLogin or gPlusLogin. The if / else-if that follows
            // means only one of this branch and the two social-login branches can run for a given
            // action.
            if (action == Action.SIGNUP_RESULT_SOCIAL) {
                if (result != null) {
                    CommonUtill.write("ResultCallback SIGNUP_RESULT_SOCIAL== result ==" + result.toString());
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result.toString());
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            CommonUtill.write("message" + obj.getString("message"));
                            // Three keys are written, each with its own synchronous commit: the
                            // whole "data" object as a JSON string, a flag set to true, and
                            // data.id_user as the user id. A "data" value that is not an object
                            // throws JSONException at the id_user step, after the first two keys
                            // are already saved.
                            preferences.edit().putString("user_data", obj.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", obj.getJSONObject("data").getString("id_user")).commit();
                            Intent intent = new Intent(SignupAsCustomer.this, HomeFragment.class);
                            startActivity(intent);
                            finish();
                        } else {
                            CommonUtill.hideSoftKeyboard(SignupAsCustomer.this);
                            CommonUtill.showTost(SignupAsCustomer.this, obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }

            } else if (action == Action.LOGIN_RESULT_FACEBOOK) {
                if (result != null) {
                    CommonUtill.write("ResultCallback LOGIN_RESULT_FACEBOOK== result ==" + result.toString());
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result.toString());
                        // On a successful Facebook login the session is stored the same way as
                        // after social sign-up.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            preferences.edit().putString("user_data", obj.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", obj.getJSONObject("data").getString("id_user")).commit();
                            Intent intent = new Intent(SignupAsCustomer.this, HomeFragment.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // no account yet for this Facebook user, register one
                            signUpViaFb();
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }

            } else if (action == Action.LOGIN_RESULT_GOOGLEPLUS) {
                if (result != null) {
                    // Same handling as the Facebook branch, except that a non-success status leads
                    // to a Google sign-up.
                    CommonUtill.write("ResultCallback == result ==" + result.toString());
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result.toString());
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            preferences.edit().putString("user_data", obj.getString("data")).commit();
                            preferences.edit().putBoolean("is_add_shown", true).commit();
                            preferences.edit().putString("user_id", obj.getJSONObject("data").getString("id_user")).commit();
                            Intent intent = new Intent(SignupAsCustomer.this, HomeFragment.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // no account yet for this Google user, register one
                            signUpViaGoogle();
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
            // A blocked-user result is only printed to standard output; the screen does not
            // change.
            if (action == Action.BLOCK_USER) {
                if (result != null) {
                    System.out.println("Coming in block case");
                    System.out.println("Result" + result);
                }
            }

        }


    };
    /**
     * Profile fields from the last social sign-in, filled by onActivityResult and read again by
     * the sign-up methods if the login attempt fails. fbLastName is never assigned in this class.
     */
    private String fbName = "";
    private String fbLastName = "";
    private String gEmail ="";
    private String gId="";
    private String gName="";
    private String fbEmail ="";
    private String fbId ="";
    /**
     * Builds the social sign-up body from the saved Facebook fields. mobile_number and password
     * are sent empty, and google_id is sent as "0". The result comes back as SIGNUP_RESULT_SOCIAL.
     */
    private void signUpViaFb() {
        try {
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("name",fbName);
            jsonparam.put("mobile_number", "");
            jsonparam.put("facebook_id",fbId);
            jsonparam.put("google_id", "0");
            jsonparam.put("email",fbEmail);
            // The device id comes from CommonUtill. The push token comes from the "fcm_token"
            // preference and is sent as an empty string if that preference was never stored.
            jsonparam.put("device_id",CommonUtill.getDeviceId(this));
            jsonparam.put("device_type", "android");
            jsonparam.put("device_token", preferences.getString("fcm_token", ""));
            jsonparam.put("password", "");
            jsonparam.put("account_type","customer");
            CommonUtill.write("REsultLogin" + jsonparam);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonparam.toString());
            // The endpoint URL is the constant with the stored "access_token" appended, or with
            // nothing appended when no token is saved.
            bundle.putString("url", Urls.User_SOCIALSIGNUP + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.SIGNUP_RESULT_SOCIAL);
            CommonUtill.write("ResultSignup" + bundle);
            // When there is no network, a toast is shown and no request is made. The saved fields
            // stay as they are.
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null) {
                    dialog.show();
                }
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }
    /**
     * Same body as signUpViaFb, with the Google id and email in place of the Facebook ones and
     * facebook_id sent as "0".
     */
    private void signUpViaGoogle() {
        try {
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("name",gName);
            jsonparam.put("mobile_number", "");
            jsonparam.put("facebook_id","0");
            jsonparam.put("google_id", gId);
            jsonparam.put("email",gEmail);
            jsonparam.put("device_id",CommonUtill.getDeviceId(this));
            jsonparam.put("device_type", "android");
            jsonparam.put("device_token", preferences.getString("fcm_token", ""));
            jsonparam.put("password", "");
            jsonparam.put("account_type","customer");
            CommonUtill.write("REsultLogin" + jsonparam);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonparam.toString());
            bundle.putString("url", Urls.User_SOCIALSIGNUP + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.SIGNUP_RESULT_SOCIAL);
            CommonUtill.write("ResultSignup" + bundle);
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null) {
                    dialog.show();
                }
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signupascustomer);
        CommonUtill.statusBarColor(this);
        // Keeps the keyboard closed when the screen opens, and resizes the layout when the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // findid must run before onClick, because onClick sets listeners on the views that findid
        // looks up.
        findid();
        onClick();
        // The "App_preference" file holds the tokens read for requests and the user data written
        // after social sign-in.
        preferences=getSharedPreferences("App_preference",MODE_PRIVATE);
        // Password rule: 8 to 15 characters, letters and digits only, with at least one lowercase
        // letter, one uppercase letter and one digit. For example, "Abcdef12" passes, "abcdef12"
        // fails for lack of an uppercase letter, and "Abcdef1!" fails because of the "!".
        PasswordPattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,15}$";
        // checkAll and checkEmail call matches with this pattern, so it must be set before any
        // click is handled. That holds because clicks can only arrive after onCreate returns.
        EmailPattern = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";

    }
    public void findid() {
        nameet = (EditText)findViewById(R.id.nameet);
        emailet = (EditText)findViewById(R.id.emailet);
        passwordet = (EditText)findViewById(R.id.passwordet);
        mobilenumber=(EditText)findViewById(R.id.mobilenumber);
        signup = (Button)findViewById(R.id.signup);
        LognFbBtn = (Button)findViewById(R.id.LognFbBtn);
        GooglePlusButton = (Button)findViewById(R.id.GooglePlusButton);
        back = (ImageView)findViewById(R.id.back);
        show = (TextView)findViewById(R.id.show);
        mainlayout = (LinearLayout)findViewById(R.id.mainlayout);
    }
    /**
     * Sends every clickable view to onClick(View), where the switch on the view id picks the
     * action.
     */
    public void onClick() {
        back.setOnClickListener(this);
        signup.setOnClickListener(this);
        mainlayout.setOnClickListener(this);
        show.setOnClickListener(this);
        GooglePlusButton.setOnClickListener(this);
        LognFbBtn.setOnClickListener(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        // The switch picks the action from the view id.
        switch (v.getId()){
            case R.id.GooglePlusButton:
                if(NetworkUtill.isConnected(this)){
                    // The helper activity gets "process" set to "login". Its answer returns
                    // through onActivityResult with request code GOOGLE_LOGIN.
                    startActivityForResult(new Intent(this,LoginToSocial_lat.class).putExtra("process","login"), GOOGLE_LOGIN);
                }
                // falls through to hide the keyboard
            case R.id.mainlayout:
                CommonUtill.hideSoftKeyboard(this);
                break;
            case R.id.back:
                CommonUtill.hideSoftKeyboard(this);
                onBackPressed();
                break;
            case R.id.LognFbBtn:
                CommonUtill.hideSoftKeyboard(this);
                if (NetworkUtill.isConnected(this)) {
                    // With no network, this case only hides the keyboard and shows no message,
                    // unlike the sign-up button.
                    startActivityForResult(new Intent(this,Facebooklogin.class),FB_LOGIN);
                }
                break;
            case R.id.show:
                // Toggles password visibility. It switches to plain text only when the field has
                // some text, so tapping "Show" on an empty field does nothing.
                if (isPaswrdVisible) {
                    passwordet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    show.setText("Show");
                    isPaswrdVisible = false;
                } else {
                    if (!passwordet.getText().toString().equals("")&& passwordet.getText().toString().length()>0) {
                        passwordet.setInputType(InputType.TYPE_CLASS_TEXT);
                        show.setText("Hide");
                        isPaswrdVisible = true;
                    }
                }
                // Puts the cursor back at the end of the text after the input type has changed.
                passwordet.setSelection(passwordet.getText().toString().length());
                break;
            case R.id.signup:
                CommonUtill.hideSoftKeyboard(this);
                if (NetworkUtill.isConnected(this)) {
                    // checkAll shows its own toast and moves focus to the first bad field, so a
                    // false result needs no further handling here.
                    if (checkAll()) {
                        try {
                            // Only email and mobile number are sent to request the OTP. The name
                            // and password go to the OTP screen as extras once the server answers.
                            JSONObject jsonparam = new JSONObject();
                            jsonparam.put("email",emailet.getText().toString());
                            jsonparam.put("mobile_number",mobilenumber.getText().toString());
                            CommonUtill.write("REsultLogin" + jsonparam);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", jsonparam.toString());
                            bundle.putString("url", Urls.User_SIGNUP_SENDOTP + preferences.getString("access_token", ""));
                            bundle.putSerializable("action", ResultCallback.Action.OTP_RESULT);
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
                } else {
                    NetworkUtill.showNetworkTost(this);
                }
                break;
        }
    }
    /**
     * Checks the fields in order (name, email, mobile, password) and stops at the first failure.
     * Each field is trimmed before it is checked.
     */
    private boolean checkAll() {
        if (nameet.getText().toString().trim().length() == 0) {
            CommonUtill.showTost(this, getResources().getString(R.string.err_name));
            nameet.requestFocus();
            return false;
        }else if(emailet.getText().toString().trim().length()>0&&!emailet.getText().toString().trim().matches(EmailPattern)){
            CommonUtill.showTost(this,getResources().getString(R.string.err_email));
            emailet.requestFocus();
            return false;
        }else if(mobilenumber.getText().toString().trim().length()==0){
            CommonUtill.showTost(this,getResources().getString(R.string.err_msg_contact));
            mobilenumber.requestFocus();
            return false;
        }else if(mobilenumber.getText().toString().trim().length()!=10){
            CommonUtill.showTost(this,getResources().getString(R.string.err_msg_validnumber));
            mobilenumber.requestFocus();
            return false;
        }else if(passwordet.getText().toString().trim().length()==0){
            CommonUtill.showTost(this,getResources().getString(R.string.err_msg_password));
            passwordet.requestFocus();
            return false;
        }else if (!passwordet.getText().toString().trim().matches(PasswordPattern)) {
            // This message is a fixed literal rather than a string resource. It describes the
            // PasswordPattern rule.
            CommonUtill.showTost(this, "Alphanumeric with min 8 to max 15 characters where at least one uppercase and one lowercase character is required with no special character.");
            passwordet.requestFocus();
            return false;

        }
        return true;
    }
    /**
     * Sets the keyboard to always visible, but only when the view actually accepts focus. checkAll
     * calls View.requestFocus directly and does not use this method.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
    /**
     * Returns false on a null or empty name, without trimming, so a name made only of spaces
     * passes here.
     */
    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            CommonUtill.showTost(this, getResources().getString(R.string.err_name));
            return false;
        }
        return true;
    }
    /**
     * An empty or null email is accepted; only a non-empty address must match EmailPattern.
     */
    private boolean checkEmail(String email) {
        CommonUtill.write("checkEmail");
        if (!TextUtils.isEmpty(email)) {
            if (!email.matches(EmailPattern)) {
                CommonUtill.write("checkEmail !EMPTY VALID");
                CommonUtill.showTost(this, getResources().getString(R.string.err_valid_email));
                return false;
            }
        }
        return true;
    }
    String PasswordPattern,EmailPattern;
    /**
     * Returns false with a toast for an empty password or one that fails PasswordPattern. Unlike
     * checkAll, it does not trim.
     */
    private boolean checkPassword(String password) {
        CommonUtill.write("checkPassword");
        if (TextUtils.isEmpty(password)) {
            CommonUtill.showTost(this, getResources().getString(R.string.err_msg_password));
            return false;
        }else if(!password.matches(PasswordPattern)){
            CommonUtill.showTost(this, getResources().getString(R.string.err_msg_validpassword));
            return false;
        }
        return true;
    }
    /**
     * Shows a toast when the contact is empty or shorter than 10 characters. It returns true in
     * every case.
     */
    private boolean checkContact(String contact) {
        CommonUtill.write("checkContact");
        if (TextUtils.isEmpty(contact)) {
            CommonUtill.showTost(this, getResources().getString(R.string.err_msg_contact));
        }else if(!TextUtils.isEmpty(contact)){
            if(contact.length()<10) {
                CommonUtill.showTost(this, getResources().getString(R.string.err_msg_validnumber));
            }
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The results are handled only when the helper activity returned RESULT_OK with an intent.
        // Its "email", "id" and "name" extras are saved for a possible sign-up, and then a login
        // is tried first.
        if (requestCode==FB_LOGIN&&resultCode==RESULT_OK&&data!=null) {
            fbEmail=data.getStringExtra("email");
            fbId=data.getStringExtra("id");
            fbName=data.getStringExtra("name");
            fbLogin();
        }
        if (requestCode==GOOGLE_LOGIN && resultCode==RESULT_OK && data!=null) {
            System.out.println("====google login "+data.toString());
            gEmail=data.getStringExtra("email");
            gId=data.getStringExtra("id");
            gName=data.getStringExtra("name");
            gPlusLogin();
        }
    }

    /**
     * Asks the login endpoint whether the Google account already exists. facebook_id is sent as
     * "0" and password as empty. A non-success answer leads the callback to call signUpViaGoogle.
     */
    private void gPlusLogin () {
        try {
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("facebook_id", "0");
            jsonparam.put("google_id", gId);
            jsonparam.put("device_id", CommonUtill.getDeviceId(this));
            jsonparam.put("device_token", preferences.getString("fcm_token", ""));
            jsonparam.put("device_type", "android");
            jsonparam.put("email", gEmail);
            jsonparam.put("password", "");
            CommonUtill.write("REsultLogin" + jsonparam);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonparam.toString());
            bundle.putString("url", Urls.User_LOGIN + preferences.getString("access_token","")) ;
            bundle.putSerializable("action", ResultCallback.Action.LOGIN_RESULT_GOOGLEPLUS);
            CommonUtill.write("REsultLogin" + bundle);
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null) {
                    dialog.show();
                }
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }
    /**
     * Facebook version of gPlusLogin. A non-success answer leads the callback to call signUpViaFb
     * with the same saved fields.
     */
    private void fbLogin () {
        try {
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("facebook_id",fbId);
            jsonparam.put("google_id", "0");
            jsonparam.put("device_id",CommonUtill.getDeviceId(this));
            jsonparam.put("device_token", preferences.getString("fcm_token", ""));
            jsonparam.put("device_type", "android");
            jsonparam.put("email",fbEmail);
            jsonparam.put("password", "");
            CommonUtill.write("REsultLogin" + jsonparam);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonparam.toString());
            bundle.putString("url", Urls.User_LOGIN + preferences.getString("access_token","")) ;
            bundle.putSerializable("action", ResultCallback.Action.LOGIN_RESULT_FACEBOOK);
            CommonUtill.write("REsultLogin" + bundle);
            if (NetworkUtill.isConnected(this)) {
                if (dialog != null) {
                    dialog.show();
                }
                new RequestWithJSON(this, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(this);
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

}
