/*
 * Checks the home tab host and its notifications list under Robolectric against the in-process
 * backend. Each test stores a user, then edits App_preference keys such as UNRead_count, user_id
 * and cityList before building HomeFragment, so the screen starts from those values. The helpers
 * read only what is visible: the fragment in frameHome, the resource id each tab image was built
 * from, and a notification row's text and bullet. subscribe and list post to the backend directly,
 * to create notifications and to read their stored status. Every test expects a fresh HomeFragment
 * to open on the Profile tab.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.others.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab host (HomeFragment) and its Notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    private android.app.Application app;
    /**
     * This is the same preference file TestSupport.loggedInUser writes the user into, so edits
     * here sit beside the stored user.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void tabsSwitchFragmentHeaderAndIconsAndBackAsksToExit() throws Exception {
        TestSupport.loggedInUser(app);
        // An unread count of 2 is expected to show notification_unread on the header bell.
        // cityList is set only so the exit at the end can be seen removing it.
        preferences.edit().putString("UNRead_count", "2").putString("cityList", "[]").commit();
        HomeFragment home = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup().get();
        // With a stored user the screen opens on the Profile tab without any click.
        assertTrue(shown(home) instanceof Profile_fragment);
        assertEquals("PROFILE", TestSupport.text(home, R.id.headerTVLeft));
        assertEquals(R.drawable.notification_unread, icon(home, R.id.right_img));

        // Each tab click swaps the fragment in frameHome and sets the header text. It turns that
        // tab's icon to its active drawable and returns the previously active tab to its inactive
        // one.
        click(home, R.id.walletContent);
        assertTrue(shown(home) instanceof MyWallet_fragment);
        assertEquals("MY WALLET", TestSupport.text(home, R.id.headerTVLeft));
        assertEquals(R.drawable.a_my_wallet_act, icon(home, R.id.img_jobspool));
        assertEquals(R.drawable.a_profile_inact, icon(home, R.id.img_waitingroom));

        click(home, R.id.settingLayout);
        assertTrue(shown(home) instanceof SettingFragment);
        assertEquals("SETTINGS", TestSupport.text(home, R.id.headerTVLeft));
        assertEquals(R.drawable.a_settings_act, icon(home, R.id.img_appt));
        assertEquals(R.drawable.a_my_wallet, icon(home, R.id.img_jobspool));

        click(home, R.id.notifyLayout);
        assertTrue(shown(home) instanceof NotificationFragment);
        assertEquals("NOTIFICATIONS", TestSupport.text(home, R.id.headerTVLeft));
        assertEquals(R.drawable.a_notification_act, icon(home, R.id.img_provider));
        assertEquals(R.drawable.inactivesettingicon, icon(home, R.id.img_appt));
        // The header bell is hidden while the Notifications tab is shown and must come back on the
        // next tab.
        assertEquals(View.GONE, home.findViewById(R.id.right_img).getVisibility());

        click(home, R.id.profileContent);
        assertTrue(shown(home) instanceof Profile_fragment);
        assertEquals(R.drawable.a_profile_act, icon(home, R.id.img_waitingroom));
        assertEquals(R.drawable.inactivenotifyicon, icon(home, R.id.img_provider));
        assertEquals(View.VISIBLE, home.findViewById(R.id.right_img).getVisibility());

        // Home needs fine location: without it the header changes, a request goes out, the fragment stays.
        click(home, R.id.homeContent);
        assertEquals("HOME", TestSupport.text(home, R.id.headerTVLeft));
        // Request code 100 is the only thing checked about the permission request. No grant result
        // is delivered, so the Profile fragment stays even though the header has changed.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(shown(home) instanceof Profile_fragment);
        // Granting through the shadow application lets the next Home click pass the check and show
        // the Home fragment.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(home, R.id.homeContent);
        assertTrue(shown(home) instanceof Home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.headerTV).getVisibility());
        assertEquals(R.drawable.a_home_1, icon(home, R.id.img_availability));

        // The header bell opens the Notifications tab as well. Leaving Home turns its icon from
        // a_home_1 to a_home.
        click(home, R.id.right_img);
        assertTrue(shown(home) instanceof NotificationFragment);
        assertEquals("NOTIFICATIONS", TestSupport.text(home, R.id.headerTVLeft));
        assertEquals(R.drawable.a_home, icon(home, R.id.img_availability));

        // Back shows a confirmation instead of leaving at once.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button must only close the dialog while the activity keeps running.
        TestSupport.waitUntil(() -> !dialog.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(home::isFinishing);
        // Confirming the exit finishes the screen and is expected to remove the cityList key
        // stored at the start.
        assertFalse(preferences.contains("cityList"));
    }

    @Test
    public void unreadIconStaysPlainForZeroBlankOrNotANumber() throws Exception {
        TestSupport.loggedInUser(app);
        // Zero, blank and not-a-number all keep the plain bell (and open the screen without a crash).
        for (String count : new String[]{"0", " ", "x"}) {
            preferences.edit().putString("UNRead_count", count).commit();
            // The count is written before a fresh HomeFragment is built, because the bell is
            // chosen when the screen is created. The count also serves as the assertion message,
            // so a failure names the value that broke.
            HomeFragment home = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup().get();
            assertEquals(count, R.drawable.a_notify, icon(home, R.id.right_img));
        }
    }

    @Test
    public void notificationsTabListsNewestFirstAndMarksReadOnTap() throws Exception {
        JSONObject user = TestSupport.loggedInUser(app);
        // Subscribing to plan 1 makes the backend add a notification. Together with the welcome
        // one from registration, the list holds two.
        subscribe(user, "1", "299");
        // This is the backend's own list, taken before the screen loads. Its created_on value is
        // used below to build the expected time text.
        JSONArray held = list(user);
        preferences.edit().putString("UNRead_count", "2").commit();
        HomeFragment home = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup().get();
        click(home, R.id.notifyLayout);
        RecyclerView recycler = home.findViewById(R.id.recycler_notification);
        // Rows appear after the list request returns, so the test waits until both are laid out.
        // The newest notification must be on top.
        TestSupport.waitUntil(() -> recycler.getChildCount() == 2);
        assertTrue(message(recycler, 0).startsWith("Your subscription Monthly Saver is active till"));
        assertTrue(message(recycler, 1).startsWith("Welcome to PaySwift, Asha Rao!"));
        // Rebuilds the expected time by parsing created_on as yyyy-MM-dd H:mm:s in English and
        // formatting it as dd MMM yyyy hh:mm aa. For example, a time part of 13:5:7 becomes 01:05
        // PM. Index 1 is paired with row 1, so the backend list is expected in the same
        // newest-first order.
        String time = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(
                new SimpleDateFormat("yyyy-MM-dd H:mm:s", Locale.ENGLISH).parse(held.getJSONObject(1).getString("created_on")));
        assertEquals(time, ((TextView) recycler.getChildAt(1).findViewById(R.id.time_text)).getText().toString());
        // A visible bullet marks a row as unread, and both rows start unread.
        assertEquals(View.VISIBLE, bullet(recycler, 0));
        assertEquals(View.VISIBLE, bullet(recycler, 1));
        // The notification screen has a row for each notification.
        RecyclerView rows = TestSupport.launch(new Intent(app, NotificationActivity.class)).findViewById(R.id.recycler_notification);
        // Counts adapter items rather than laid-out children, since this second screen is checked
        // only for its data.
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        // A notification made meanwhile shows once the tap has marked the first one read and reloaded.
        subscribe(user, "2", "799");
        // Row 0 is the plan 1 notice. Tapping it marks that notice read, and the reload puts the
        // new plan 2 notice on top, which shifts the tapped row to index 1.
        recycler.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> recycler.getChildCount() == 3);
        // The stored count stays 2: one notification was read (2 - 1) and one was added (+ 1).
        assertEquals("2", preferences.getString("UNRead_count", ""));
        // After the new item went on top, backend index 1 is the notification that was tapped.
        assertEquals("read", list(user).getJSONObject(1).getString("status"));
        assertTrue(message(recycler, 0).startsWith("Your subscription Quarterly Commuter"));
        assertEquals(View.VISIBLE, bullet(recycler, 0));
        assertEquals(View.GONE, bullet(recycler, 1));
        assertEquals(View.VISIBLE, bullet(recycler, 2));

        // Row 0 is now the plan 2 notice and row 2 the welcome one. Each tap lowers the stored
        // count by one, from 2 to 1 and then to 0.
        recycler.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> "1".equals(preferences.getString("UNRead_count", "")));
        recycler.getChildAt(2).performClick();
        TestSupport.waitUntil(() -> "0".equals(preferences.getString("UNRead_count", "")));
        assertEquals("read", list(user).getJSONObject(2).getString("status"));
        // Switching tabs redraws the header bell, and with the count at 0 it must be the plain
        // a_notify bell.
        click(home, R.id.profileContent);
        assertEquals(R.drawable.a_notify, icon(home, R.id.right_img));
    }

    @Test
    public void notificationsTabShowsNoRecordWhenBackendFails() throws Exception {
        TestSupport.loggedInUser(app);
        // An id_user the backend does not know makes the list request fail. The screen must then
        // show the no-record text instead of the list.
        preferences.edit().putString("user_id", "999999").commit();
        HomeFragment home = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup().get();
        click(home, R.id.notifyLayout);
        TestSupport.waitUntil(() -> home.findViewById(R.id.no_record_tv).getVisibility() == View.VISIBLE);
        assertEquals("No notifications yet.", TestSupport.text(home, R.id.no_record_tv));
        assertEquals(View.GONE, home.findViewById(R.id.recycler_notification).getVisibility());
    }

    /**
     * Posts a subscription update straight to the backend and requires status success. newMobile
     * only makes each txnid unique.
     */
    private static void subscribe(JSONObject user, String plan, String amount) throws Exception {
        assertEquals("success", TestSupport.post(Urls.GET_UPDATE_SUBSCRIPTION, new JSONObject().put("id_user", user.getString("id_user"))
                .put("id_subscription", plan).put("amount_subscription", amount).put("txnid", "pay_" + TestSupport.newMobile())
                .put("payment_source", "razorpay")).getString("status"));
    }

    /**
     * Returns the backend's data array for the user. The tests read each notification's status and
     * created_on from it by index.
     */
    private static JSONArray list(JSONObject user) throws Exception {
        return TestSupport.post(Urls.NotificationList, new JSONObject().put("id_user", user.getString("id_user"))).getJSONArray("data");
    }

    /**
     * A waitUntil with an always-true condition idles the main looper once, so work posted by the
     * click runs before the caller asserts.
     */
    private static void click(HomeFragment home, int id) {
        home.findViewById(id).performClick();
        TestSupport.waitUntil(() -> true);
    }

    /**
     * Returns whichever fragment currently sits in the frameHome container, that is, the visible
     * tab.
     */
    private static Fragment shown(HomeFragment home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameHome);
    }

    /**
     * Robolectric's drawable shadow keeps the resource id a drawable was created from, which lets
     * tab icons be compared with R.drawable ids.
     */
    private static int icon(HomeFragment home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String message(RecyclerView recycler, int row) {
        return ((TextView) recycler.getChildAt(row).findViewById(R.id.message_text)).getText().toString();
    }

    private static int bullet(RecyclerView recycler, int row) {
        // A row's bullet is VISIBLE while its notification is unread and GONE once it has been
        // read.
        return recycler.getChildAt(row).findViewById(R.id.bullet_notification).getVisibility();
    }
}
