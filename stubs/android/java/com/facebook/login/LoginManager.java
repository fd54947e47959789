/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): a login answers later on the main thread. It signs in as the account
 * a run or test set with setTestAccount; with none set, the login is cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private static volatile JSONObject testAccount;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Stand-in only: the Facebook account logins give from now on; a null id for none (the
     * login is cancelled).
     */
    public static void setTestAccount(String id, String name, String email) {
        if (id == null) {
            testAccount = null;
            return;
        }
        try {
            testAccount = new JSONObject().put("id", id).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        final JSONObject account = testAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (account == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), account)));
                }
            }
        });
    }
}
