/*
 * Shows a contact form, checks the email and message fields, and posts the name, email and message
 * as JSON to the contact endpoint. A tap on the send button runs validate and then
 * postDataToContact. postDataToContact packs the JSON, the URL with the stored access token and
 * the ContactUs action into a Bundle for RequestWithJSON. The reply is handled in resultCallback,
 * which closes the screen on a success status and otherwise shows the server's message. onCreate
 * must bind the views in initViews before initClicks attaches the listeners.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ContactUs extends BaseActivity implements View.OnClickListener {

    Activity mActivity;
    EditText nameet,emailet,messageet;
    Button btn_contact_us;
    String content_title,EmailPattern="";
    LinearLayout ll_main;
    ProgressDialog dialog;
    JSONObject resultJson;
    SharedPreferences preferences;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        mActivity=this;
        preferences=getSharedPreferences("App_preference",MODE_PRIVATE);
        content_title="CONTACT US";
        EmailPattern = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";
        CommonUtill.statusBarColor(this);
        setHeader(content_title);
        initViews();
        initClicks();
    }

    /**
     * Shows the title and the back arrow from the layout's header; the back arrow hides the soft
     * keyboard and then closes the screen.
     */
    public void setHeader(String title) {
        TextView left = (TextView) findViewById(R.id.headerTVLeft);
        LinearLayout back = (LinearLayout) findViewById(R.id.backArrow);
        left.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        left.setText(title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtill.hideSoftKeyboard(ContactUs.this);
                finish();
            }
        });


    }

    /**
     * Both the send button and the root layout go to this class's onClick, so this must run after
     * initViews has set both fields, or setOnClickListener would be called on null.
     */
    private void initClicks() {
        btn_contact_us.setOnClickListener(this);
        ll_main.setOnClickListener(this);
    }

    private void initViews() {
        nameet= (EditText) findViewById(R.id.nameet);
        emailet= (EditText) findViewById(R.id.emailet);
        messageet= (EditText) findViewById(R.id.messageet);
        btn_contact_us= (Button) findViewById(R.id.btn_contact_us);
        ll_main= (LinearLayout) findViewById(R.id.ll_main);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id: the send button validates and then posts, and a tap on the
        // background layout only hides the keyboard.
        switch (view.getId()) {
            case R.id.btn_contact_us:
                if(validate()){
                    postDataToContact();
                }
                break;
            case R.id.ll_main:
                CommonUtill.hideSoftKeyboard(mActivity);
                break;
        }

    }

    /**
     * Builds the trimmed form values into a JSON object, then hands the request to RequestWithJSON
     * together with resultCallback.
     */
    private void postDataToContact() {
        JSONObject object = new JSONObject();
        try {
            object.put("name"  ,nameet.getText().toString().trim());
            object.put("email" , emailet.getText().toString().trim());
            object.put("message" , messageet.getText().toString().trim());
            Bundle bundle=new Bundle();
            bundle.putString("data",object.toString());
            // The access token is appended to CONTACT_US; when no token is stored, the preference
            // default is appended instead.
            bundle.putString("url",Urls.CONTACT_US+preferences.getString("access_token",""));
            bundle.putSerializable("action", ResultCallback.Action.ContactUs);
            CommonUtill.write("CONTACT US INPUT==="+bundle.toString());
            // With no connection no request is made and only a network toast is shown, so the form
            // stays filled for another try.
            if(NetworkUtill.isConnected(this)) {
                new RequestWithJSON(this, bundle, resultCallback).execute();
            }else {
                NetworkUtill.showNetworkTost(this);
            }

        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }

    }

    /**
     * Results for other actions and a null result are ignored; a reply that is not JSON or lacks
     * "status" or "message" ends in a caught JSONException and nothing is shown.
     */
    ResultCallback resultCallback = new ResultCallback(){
        @Override
        public void onResult(Object res, ResultCallback.Action action) {
            // Closes any progress dialog still showing; the null check covers the case where none
            // was created.
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            if(action == ResultCallback.Action.ContactUs ) {
                if(res!=null){
                    CommonUtill.write("ResultCallback == result =="+res.toString());
                    try {
                        resultJson = new JSONObject(res.toString());
                        // The status is compared ignoring case, so "Success" also counts, and only
                        // then is the screen closed.
                        if( resultJson.getString("status").equalsIgnoreCase("success") ) {
                            CommonUtill.showTost(ContactUs.this,"Query sent successfully.");
                            ContactUs.this.finish();
                        }else{
                            CommonUtill.showTost(ContactUs.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Checks email presence, then email format against EmailPattern, then message presence,
     * stopping at the first failure with a toast and focus on that field; the name is not checked
     * here.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(emailet.getText().toString().trim())) {
            CommonUtill.showTost(this, "Please enter email.");
            emailet.requestFocus();
            return false;
        }

        if (!TextUtils.isEmpty(emailet.getText().toString().trim())
                &&!emailet.getText().toString().trim().matches(EmailPattern)) {
            CommonUtill.showTost(this, "Please enter valid email.");
            emailet.requestFocus();
            return false;
        }
        // The message is checked trimmed, as postDataToContact sends it, so whitespace-only text
        // is refused.
        if (TextUtils.isEmpty(messageet.getText().toString().trim())) {
            CommonUtill.showTost(this,"Please enter message.");
            messageet.requestFocus();
            return false;
        }
        return true;
    }
}
