package com.melsafen.payswift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsafen.payswift.backend.Backend;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.NetworkUtill;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: the backend replacement, waiting for requests, users and screens. */
public final class TestSupport {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestSupport() {
    }

    /** Starts the backend replacement in-process on the port of the Urls setting. */
    public static void backend() {
        Backend.start(java.net.URI.create(Urls.BASE_URL).getPort());
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (requests run on background threads), at most 15 s. */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs until every request started so far has delivered its reply (they run one at a time on
     * AsyncTask's serial executor), so that none lands in the next test. Every test class calls it
     * after each test.
     */
    public static void settle() {
        final AtomicBoolean reached = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
        waitUntil(reached::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity has started another one, and returns that intent. */
    public static Intent waitForNextActivity(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits until a toast with that text shows. */
    public static void waitForToast(final String text) {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        return String.valueOf(9000000000L + NEXT.incrementAndGet() * 7919L % 999999999L);
    }

    /** Registers a customer on the backend (OTP from the outbox) and returns the login reply's data. */
    public static JSONObject registerUser(String name, String mobile, String password) throws Exception {
        String email = "u" + mobile + "@example.com";
        post(Urls.User_SIGNUP_SENDOTP, new JSONObject().put("email", email).put("mobile_number", mobile));
        post(Urls.User_SIGNUP_VERIFYOTP, new JSONObject().put("name", name).put("email", email)
                .put("mobile_number", mobile).put("password", password).put("otp", Backend.lastOtp(mobile))
                .put("account_type", "customer").put("facebook_id", "0").put("google_id", "0"));
        JSONObject login = post(Urls.User_LOGIN, new JSONObject().put("mobile_email", mobile)
                .put("password", password).put("facebook_id", "0").put("google_id", "0"));
        return login.getJSONObject("data");
    }

    /** Registers a new user and stores it in the preferences as Login does; returns its data. */
    public static JSONObject loggedInUser(Context context) throws Exception {
        JSONObject data = registerUser("Asha Rao", newMobile(), "Secret123");
        context.getSharedPreferences("App_preference", Context.MODE_PRIVATE).edit()
                .putString("user_data", data.toString())
                .putString("user_id", data.getString("id_user"))
                .putString("name", data.getString("name"))
                .putString("email", data.getString("email")).commit();
        return data;
    }

    public static JSONObject post(String url, JSONObject body) throws Exception {
        return new JSONObject(NetworkUtill.sendDataByPOST(url, body.toString()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every visible text under the view, joined by new lines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The bytes served at the address. */
    public static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }
}
