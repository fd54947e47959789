/*
 * Shows the splash layout for three seconds, then opens LoginHomeActivity when no user_data is
 * stored, or HomeFragment when some is. Before the delay starts, it turns on Crashlytics, stores
 * an FCM token if the device is online and none is saved, and logs the SHA key hash of each
 * signing certificate. The delayed check reads user_data only when it fires, so a value written
 * during the wait counts.
 */
package com.melsafen.payswift.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melsafen.payswift.AfterLogin.HomeFragment;
import com.melsafen.payswift.R;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Splash extends Activity {
    SharedPreferences preferences;

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Crashlytics is started first, so it is active for the rest of onCreate.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);

        getSetFcmToken();
        // Log the key hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature keeps each hash to one certificate, and
                // Base64.DEFAULT ends each logged string with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", "Exception", e);

        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", "Exception", e);
        } catch (Exception e) {
            // Any other Exception here is only logged, and the delayed navigation below is still
            // scheduled.
            Log.e("exception", "Exception", e);
        }

        // After 3000 ms, an empty "user_data" goes to login and anything stored goes to
        // HomeFragment, unless back has closed Splash meanwhile. finish() keeps Splash off the
        // back stack.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (TextUtils.isEmpty(preferences.getString("user_data", "")) ) {

                    Intent i = new Intent(Splash.this, LoginHomeActivity.class);
                    startActivity(i);
                    finish();
                }
                else{
                    Intent i = new Intent(Splash.this, HomeFragment.class);
                    startActivity(i);
                    finish();

                }

            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Writes a token only when the device is online and no fcm_token is saved, so a stored token
     * is not replaced here; commit() writes synchronously before returning.
     */
    private void getSetFcmToken() {
        CommonUtill.write("===FCM_TOKEN if saved"+getSharedPreferences("App_preference", Context.MODE_PRIVATE).getString("fcm_token", "") );
        if (NetworkUtill.isConnected(Splash.this) && TextUtils.isEmpty(getSharedPreferences("App_preference", Context.MODE_PRIVATE).getString("fcm_token", ""))) {
            if(NetworkUtill.isConnected(Splash.this)) {
                preferences.edit().putString("fcm_token", FirebaseInstanceId.getInstance().getToken()).commit();
                CommonUtill.write("===FCM_TOKEN===" + FirebaseInstanceId.getInstance().getToken());
            }
        }
    }


}
