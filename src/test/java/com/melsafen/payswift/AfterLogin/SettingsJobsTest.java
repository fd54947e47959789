/*
 * Drives the Settings tab rows under Robolectric against the in-process backend. Every test stores
 * a logged-in user, then opens a row through fromSettings. fromSettings builds one home screen on
 * first use and reuses it for later rows in the same test. The app-setting test reads the stored
 * notification value back through held after each toggle. The static-page test compares each
 * WebView's loaded data with the backend's page files. The contact test walks the form's checks
 * before one valid send. setUp starts the backend before any helper posts to it, and tearDown lets
 * pending replies land before the next test.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.backend.Backend;
import com.melsafen.payswift.others.Urls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the Settings tab: app settings, the static pages and Contact us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Application app;
    /**
     * Starts null in every test, because JUnit creates a new instance per test method.
     * fromSettings fills it once, so later rows in the same test are tapped on the same Settings
     * tab.
     */
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        // The backend must be listening before loggedInUser registers a user at the start of each
        // test.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Waits for queued requests to deliver their replies, so none of them reaches the next
        // test.
        TestSupport.settle();
    }

    @Test
    public void appSettingShowsAndTogglesTheStoredNotificationSetting() throws Exception {
        // The returned data supplies the id_user that held sends, so the stored value is checked
        // at the backend, not only on screen.
        JSONObject user = TestSupport.loggedInUser(app);
        AppSetting setting = TestSupport.launch(fromSettings(R.id.app_setting));
        assertEquals("APP SETTINGS", TestSupport.text(setting, R.id.headerTVLeft));
        // A newly registered user is expected to start with notifications on, shown as the
        // slider_active drawable.
        waitForSlider(setting, R.drawable.slider_active);

        // The click goes on the rl_main row rather than the image. waitForSlider polls, because
        // the drawable may change only after the backend replies.
        setting.findViewById(R.id.rl_main).performClick();
        waitForSlider(setting, R.drawable.slider_deactive);
        assertEquals("off", held(user));
        // A fresh AppSetting launched from the same Settings tab must read "off" back and start on
        // the deactivated slider, not on a default.
        AppSetting reopened = TestSupport.launch(fromSettings(R.id.app_setting));
        waitForSlider(reopened, R.drawable.slider_deactive);

        // Toggling again covers the off-to-on direction and must store "on".
        reopened.findViewById(R.id.rl_main).performClick();
        waitForSlider(reopened, R.drawable.slider_active);
        assertEquals("on", held(user));
    }

    @Test
    public void staticPagesShowTheirHeaderAndTheBackendsHtml() throws Exception {
        TestSupport.loggedInUser(app);
        // The three arrays are parallel, so index i pairs a row with its header and its backend
        // page name. For example, index 1 is terms_use with the header Terms of Use.
        int[] rows = {R.id.about_us, R.id.terms_use, R.id.privacy_policy};
        String[] headers = {"ABOUT US", "Terms of Use", "Privacy Policy"};
        String[] pages = {"about_us", "terms_use", "privacy_policy"};
        for (int i = 0; i < rows.length; i++) {
            StaticContentActivity page = TestSupport.launch(fromSettings(rows[i]));
            assertEquals(headers[i], TestSupport.text(page, R.id.headerTVLeft));
            ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view));
            // The WebView is filled only after the page request returns. The test polls until
            // loadDataWithBaseURL has been called at least once.
            TestSupport.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
            // The loaded markup must match the backend's pages/<name>.html file exactly, and the
            // MIME type must be text/html.
            assertEquals(Backend.readData("pages/" + pages[i] + ".html"), web.getLastLoadDataWithBaseURL().data);
            assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
        }
        // A page the backend does not have (it fails the request): the header shows, the page stays blank.
        Intent unknown = new Intent(app, StaticContentActivity.class).putExtra("terms", "refunds").putExtra("header", "Refunds");
        StaticContentActivity page = TestSupport.launch(unknown);
        // The test takes pd no longer showing as the end of the failed request. The WebView gives
        // no signal here, because it is never loaded.
        TestSupport.waitUntil(() -> !page.pd.isShowing());
        assertEquals("Refunds", TestSupport.text(page, R.id.headerTVLeft));
        // Null means loadDataWithBaseURL was never called, so the header shows but the page stays
        // blank.
        assertNull(shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void contactUsChecksFieldsAndSendsTheQuery() throws Exception {
        TestSupport.loggedInUser(app);
        ContactUs contact = TestSupport.launch(fromSettings(R.id.contact_us));
        assertEquals("CONTACT US", TestSupport.text(contact, R.id.headerTVLeft));
        // Each send call overwrites all three fields, so the cases run in order on one screen
        // without carrying input over. An empty email is reported even though name and message are
        // filled.
        send(contact, "Ravi", "", "Hello");
        assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());
        // An address with no dot after the at-sign is expected to fail the format check and move
        // focus to the email field.
        send(contact, "Ravi", "ravi@example", "Hello");
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        assertTrue(contact.findViewById(R.id.emailet).hasFocus());
        // A message made only of spaces is expected to count as empty, with focus moved to the
        // message field.
        send(contact, "Ravi", "ravi@example.com", "   ");
        assertEquals("Please enter message.", ShadowToast.getTextOfLatestToast());
        assertTrue(contact.findViewById(R.id.messageet).hasFocus());

        // newMobile makes the text unique to this run, so the outbox check cannot match a mail
        // left by another test.
        String message = "My toll receipt " + TestSupport.newMobile() + " is missing.";
        // The capital letter in the address must reach the mail line unchanged, as the contains
        // check below compares it exactly.
        send(contact, "Ravi", "Ravi@example.com", message);
        TestSupport.waitForToast("Query sent successfully.");
        // A successful send is expected to close the screen.
        assertTrue(contact.isFinishing());
        // The outbox holds outgoing messages as strings. The whole line must be present, including
        // the sender's name, the address and the message.
        assertTrue(Backend.outbox().contains("E-mail to PaySwift support: Query from Ravi <Ravi@example.com>: " + message));
    }

    /** Opens the Settings tab of the home screen, taps the row and returns the intent it sends. */
    private Intent fromSettings(int row) {
        // Builds the home screen only on the first call in a test and opens its Settings tab.
        // Later calls skip the wait, because the tab is already showing.
        if (home == null) {
            home = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup().get();
            home.findViewById(R.id.settingLayout).performClick();
            // Tab content is attached after the click is processed, so the test polls until the
            // requested row view exists.
            TestSupport.waitUntil(() -> home.findViewById(row) != null);
        }
        // waitForNextActivity only returns the started intent. The caller decides when to run it
        // through TestSupport.launch.
        home.findViewById(row).performClick();
        return TestSupport.waitForNextActivity(home);
    }

    /**
     * Sets all three fields before tapping send, so each call is a complete attempt.
     */
    private static void send(Activity contact, String name, String email, String message) {
        ((EditText) contact.findViewById(R.id.nameet)).setText(name);
        ((EditText) contact.findViewById(R.id.emailet)).setText(email);
        ((EditText) contact.findViewById(R.id.messageet)).setText(message);
        contact.findViewById(R.id.btn_contact_us).performClick();
    }

    private static void waitForSlider(Activity setting, int drawable) {
        // The drawable is compared by the resource id that Robolectric's shadow records. The test
        // polls because the image can change after a backend reply.
        ImageView slider = setting.findViewById(R.id.slider_img);
        TestSupport.waitUntil(() -> shadowOf(slider.getDrawable()).getCreatedFromResId() == drawable);
    }

    /**
     * Posts the user's id_user straight to the backend and returns data.notification. For example,
     * after one toggle from the active state it returns "off".
     */
    private static String held(JSONObject user) throws Exception {
        return TestSupport.post(Urls.APP_SETTING_FETCH, new JSONObject().put("id_user", user.getString("id_user")))
                .getJSONObject("data").getString("notification");
    }
}
