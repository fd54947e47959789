package com.melsafen.payswift.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs in with Facebook for Login and SignupAsCustomer, which start it for result. On success it
 * returns RESULT_OK with the account's "id", "email" and "name" extras; otherwise RESULT_CANCELED.
 */
public class Facebooklogin extends Activity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserDetails(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Asks Facebook for the signed-in account's id, name and email and hands them back.
     */
    private void getUserDetails(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    Intent intent = new Intent();
                    intent.putExtra("id", object.optString("id"));
                    intent.putExtra("email", object.optString("email"));
                    intent.putExtra("name", object.optString("name"));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        request.executeAsync();
    }
}
