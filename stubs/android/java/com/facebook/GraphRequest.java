/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): a "me" request answers later on the main thread with the signed-in
 * account's id, name and email.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(accessToken.me, new GraphResponse());
            }
        });
    }
}
