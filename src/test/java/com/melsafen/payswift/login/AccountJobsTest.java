/*
 * Covers the account screens end to end under Robolectric and the in-process backend. The screens
 * are onboarding, customer and partner sign-up, the four-box OTP screen, login by mobile or email,
 * forgotten password, Facebook and Google sign-in, and logout. Forms are filled through fill,
 * typeCode and logIn, which set every field on each call. OTPs and temporary passwords are read
 * back from the backend's outbox rather than assumed. signInThrough runs each social screen itself
 * and hands its result back to the caller. Each test uses a fresh number from newMobile, and
 * tearDown clears the social test accounts so none carries into the next test.
 */
package com.melsafen.payswift.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.melsafen.payswift.AfterLogin.HomeFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding, sign-up, OTP, login, forgotten password and logout through the screens, the backend
 * replacement and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The password-rule message expected from the customer screen. The partner screen is expected
     * to show the err_msg_validpassword string instead.
     */
    private static final String WEAK = "Alphanumeric with min 8 to max 15 characters where at least one uppercase and one lowercase character is required with no special character.";

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // Pending replies land here, not in the next test. The social test accounts are set
        // through static calls, so they are reset after every test.
        TestSupport.settle();
        LoginManager.setTestAccount(null, null, null);
        Plus.setTestAccount(null, null);
    }

    @Test
    public void onboardingPagesButtonsAndExit() {
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.page_indicator);
        // One indicator dot per intro page.
        assertEquals(3, dots.getChildCount());
        // each intro page, through the activity's pager and through ViewPagerAdapter, shows its own text
        String[] titles = {"Welcome to PaySwift", "Your wallet", "Plans for regular trips"};
        // A ViewPagerAdapter for three pages, built apart from the activity. Each page is checked
        // with it as well as with the pager's own fragment adapter.
        ViewPagerAdapter plain = new ViewPagerAdapter(home, 3);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // The page change settles on the looper, so one second is run before the position and
            // dots are checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(page, pager.getCurrentItem());
            for (int dot = 0; dot < 3; dot++) {
                // Only the current page's dot is enlarged, which the test detects as scaleX above
                // 1.5.
                assertEquals(dot == page, dots.getChildAt(dot).getScaleX() > 1.5f);
            }
            assertTrue(TestSupport.texts(((ViewFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()).startsWith(titles[page]));
            // instantiateItem needs a container, so a spare ViewPager is passed. The view it
            // returns must start with the same title.
            assertTrue(TestSupport.texts((View) plain.instantiateItem(new ViewPager(home), page)).startsWith(titles[page]));
        }
        // next taps the button and returns the started class name, so each sign-up button must
        // open its own screen.
        assertEquals(SignupAsCustomer.class.getName(), next(home, R.id.goto_customer_signup_btn));
        assertEquals(SignupAsPartner.class.getName(), next(home, R.id.goto_provider_signup_btn));

        // Back asks before exiting. The negative button must close the dialog and leave the screen
        // running.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());

        // A fresh onboarding screen, because the first one is finishing. The login button is
        // expected to finish onboarding after starting Login.
        LoginHomeActivity again = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        assertEquals(Login.class.getName(), next(again, R.id.goto_login_btn));
        assertTrue(again.isFinishing());
    }

    @Test
    public void signUpAsCustomerAsksForOtpAndOpensOtpScreen() {
        String mobile = TestSupport.newMobile();
        // signUp returns the OTP screen's intent. Its extras must carry every entered field
        // forward, with account_type set by the sign-up screen used.
        Intent otp = signUp(SignupAsCustomer.class, R.id.goto_customer_signup_btn, "Ravi Kumar", "Ravi" + mobile + "@example.com", mobile, "Secret123");
        assertEquals("customer", otp.getStringExtra("account_type"));
        assertEquals("Ravi Kumar", otp.getStringExtra("name"));
        assertEquals("Ravi" + mobile + "@example.com", otp.getStringExtra("email"));
        assertEquals("Secret123", otp.getStringExtra("password"));
        // signUp has already checked that the backend recorded a code for this number. The toast
        // confirms the code was sent.
        assertTrue(ShadowToast.showedToast("OTP has been sent to your mobile number."));
    }

    @Test
    public void signUpAsPartnerAsksForOtpAndOpensOtpScreen() {
        String mobile = TestSupport.newMobile();
        // The same path from the partner button sets account_type to partner and passes the
        // password through.
        Intent otp = signUp(SignupAsPartner.class, R.id.goto_provider_signup_btn, "Meena Shah", "Meena" + mobile + "@example.com", mobile, "Partner99");
        assertEquals("partner", otp.getStringExtra("account_type"));
        assertEquals("Partner99", otp.getStringExtra("password"));
    }

    @Test
    public void signUpFieldChecksPasswordToggleAndBackendRefusal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String taken = TestSupport.newMobile();
        // Registered first, so the refusal case below has a number that is already taken.
        TestSupport.registerUser("Taken", taken, "Secret123");
        for (Class<? extends Activity> screen : new Class[]{SignupAsCustomer.class, SignupAsPartner.class}) {
            Activity signup = Robolectric.buildActivity(screen).setup().get();
            // The expected weak-password text depends on the screen: the customer screen uses
            // WEAK, the partner screen a string resource.
            String weak = screen == SignupAsCustomer.class ? WEAK : app.getString(R.string.err_msg_validpassword);
            // Each row holds a name, email, mobile, password and the expected toast, with one
            // field wrong per row. Rows with an empty email reach later checks, so the email field
            // is optional. A nine-digit mobile fails the valid-number check. A password with no
            // uppercase letter, or with a special character, gets the weak message.
            String[][] cases = {
                    {"", "", "9876543210", "Secret123", app.getString(R.string.err_name)},
                    {"Ravi", "ravi@", "9876543210", "Secret123", app.getString(R.string.err_email)},
                    {"Ravi", "", "", "Secret123", app.getString(R.string.err_msg_contact)},
                    {"Ravi", "", "987654321", "Secret123", app.getString(R.string.err_msg_validnumber)},
                    {"Ravi", "", "9876543210", "", app.getString(R.string.err_msg_password)},
                    {"Ravi", "", "9876543210", "secret123", weak},
                    {"Ravi", "", "9876543210", "Secret12!", weak},
            };
            // Dialogs are reset once and toasts before every case. A rejected field must show its
            // toast synchronously and open no dialog.
            ShadowDialog.reset();
            for (String[] c : cases) {
                ShadowToast.reset();
                fill(signup, c[0], c[1], c[2], c[3]);
                signup.findViewById(R.id.signup).performClick();
                assertEquals(c[4], ShadowToast.getTextOfLatestToast());
                assertNull(ShadowDialog.getLatestDialog());
            }
            // a mobile number already registered: the backend's message, and the screen stays
            fill(signup, "Ravi", "", taken, "Secret123");
            signup.findViewById(R.id.signup).performClick();
            // The refusal comes from the backend, so the test waits for the toast. The sign-up
            // screen stays open for a new number.
            TestSupport.waitForToast("This mobile number is already registered.");
            assertFalse(signup.isFinishing());

            EditText password = (EditText) signup.findViewById(R.id.passwordet);
            TextView show = (TextView) signup.findViewById(R.id.show);
            password.setText("");
            // With an empty password the toggle does nothing and the label stays Show.
            show.performClick();
            assertEquals("Show", show.getText().toString());
            password.setText("Secret123");
            // With text present, Show switches the field to plain text and the label to Hide. A
            // second tap restores the password variation.
            show.performClick();
            assertEquals("Hide", show.getText().toString());
            assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
            show.performClick();
            assertEquals("Show", show.getText().toString());
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        }
    }

    @Test
    public void otpCodeCompletesSignUpAndOpensLogin() throws Exception {
        String mobile = TestSupport.newMobile();
        // Sign-up is done with an empty email, which the field checks allow.
        SendOTP otp = TestSupport.launch(signUp(SignupAsCustomer.class, R.id.goto_customer_signup_btn, "Ravi Kumar", "", mobile, "Secret123"));
        assertEquals(mobile, TestSupport.text(otp, R.id.mobilenumbertext));
        // The code is read from the backend for this mobile, so the test never depends on its
        // value.
        typeCode(otp, Backend.lastOtp(mobile));
        otp.findViewById(R.id.goto_login_btn).performClick();
        Intent login = TestSupport.waitForNextActivity(otp);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Registered successfully. Please login."));
        assertTrue(otp.isFinishing());
        // Logging in with the new number and password shows that the account was created with the
        // name typed at sign-up.
        JSONObject reply = TestSupport.post(Urls.User_LOGIN, new JSONObject().put("mobile_email", mobile).put("password", "Secret123"));
        assertEquals("Ravi Kumar", reply.getJSONObject("data").getString("name"));
    }

    @Test
    public void otpBoxesWrongCodeResendIncompleteCodeAndNumberLock() throws Exception {
        String mobile = TestSupport.newMobile();
        SendOTP otp = TestSupport.launch(signUp(SignupAsCustomer.class, R.id.goto_customer_signup_btn, "Ravi Kumar", "", mobile, "Secret123"));
        EditText first = (EditText) otp.findViewById(R.id.firstVeriCode);
        EditText second = (EditText) otp.findViewById(R.id.secondVeriCode);
        EditText third = (EditText) otp.findViewById(R.id.thirdVeriCode);
        EditText fourth = (EditText) otp.findViewById(R.id.fourthVeriCode);
        // A box keeps only one character. Typing "12" leaves "1" and moves focus to the next box.
        first.setText("12");
        assertEquals("1", first.getText().toString());
        assertTrue(second.hasFocus());
        second.setText("3");
        assertTrue(third.hasFocus());
        third.setText("4");
        assertTrue(fourth.hasFocus());
        // Clearing a box moves focus back one box. Clearing fourth and then third lands on second,
        // and clearing second lands on first.
        fourth.setText("");
        third.setText("");
        assertTrue(second.hasFocus());
        second.setText("");
        assertTrue(first.hasFocus());

        ShadowDialog.reset();
        // typeCode trims each character, so "12 4" gives "1", "2", an empty box and "4". An
        // incomplete code must be refused before any request and without a dialog.
        typeCode(otp, "12 4");
        otp.findViewById(R.id.goto_login_btn).performClick();
        assertTrue(ShadowToast.showedToast("Please enter valid verification code."));
        assertNull(ShadowDialog.getLatestDialog());

        String sent = Backend.lastOtp(mobile);
        // Picks a four-digit code that surely differs from the one sent.
        String wrong = sent.equals("1111") ? "2222" : "1111";
        typeCode(otp, wrong);
        otp.findViewById(R.id.goto_login_btn).performClick();
        // The backend refuses the wrong code, and the screen stays open for another try.
        TestSupport.waitForToast("Invalid OTP. Please try again.");
        assertFalse(otp.isFinishing());

        // the number is changed, the code resent to it, and the sign-up goes through with that number
        TextView number = (TextView) otp.findViewById(R.id.mobilenumbertext);
        // The number is locked until the edit button unlocks it. A second tap locks it again and
        // keeps the new number.
        assertFalse(number.isEnabled());
        otp.findViewById(R.id.editmobilenumber).performClick();
        assertTrue(number.isEnabled());
        String changed = TestSupport.newMobile();
        number.setText(changed);
        otp.findViewById(R.id.editmobilenumber).performClick();
        assertFalse(number.isEnabled());
        // The outbox count is taken before the resend. The toast must name the changed number and
        // the outbox must grow, which shows the resend used the edited field.
        int before = Backend.outbox().size();
        otp.findViewById(R.id.code_resend).performClick();
        TestSupport.waitForToast("OTP has been sent to " + changed + ".");
        assertTrue(Backend.outbox().size() > before);
        assertFalse(otp.isFinishing());
        typeCode(otp, Backend.lastOtp(changed));
        otp.findViewById(R.id.goto_login_btn).performClick();
        TestSupport.waitForToast("Registered successfully. Please login.");
        // Logging in with the changed number shows the account was registered under it, not under
        // the number typed at sign-up.
        JSONObject reply = TestSupport.post(Urls.User_LOGIN, new JSONObject().put("mobile_email", changed).put("password", "Secret123"));
        assertEquals(changed, reply.getJSONObject("data").getString("mobile_number"));
    }

    @Test
    public void loginByMobileAndByEmailStoresUser() throws Exception {
        String mobile = TestSupport.newMobile();
        JSONObject user = TestSupport.registerUser("Asha Rao", mobile, "Secret123");
        // Logs in by mobile, by email and by upper-cased email. The last case expects email
        // matching to ignore case.
        for (String id : new String[]{mobile, user.getString("email"), user.getString("email").toUpperCase()}) {
            Login login = openLogin();
            logIn(login, id, "Secret123");
            assertEquals(HomeFragment.class.getName(), TestSupport.waitForNextActivity(login).getComponent().getClassName());
            SharedPreferences prefs = prefs();
            assertEquals(user.getString("id_user"), prefs.getString("user_id", ""));
            assertEquals("Asha Rao", prefs.getString("name", ""));
            assertEquals(user.getString("email"), prefs.getString("email", ""));
            assertEquals(mobile, new JSONObject(prefs.getString("user_data", "")).getString("mobile_number"));
            // The preferences are cleared between identifiers, so each pass has to store the user
            // again by itself.
            prefs.edit().clear().commit();
        }
    }

    @Test
    public void loginFieldChecksAndWrongPassword() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mobile = TestSupport.newMobile();
        TestSupport.registerUser("Asha Rao", mobile, "Secret123");
        Login login = openLogin();
        // Each row holds an identifier, a password and the expected toast. Dropping the first
        // digit of the ten-digit number leaves nine digits, which fails the mobile check.
        String[][] cases = {
                {"", "Secret123", "Please enter mobile/email."},
                {mobile.substring(1), "Secret123", "Please enter valid mobile number."},
                {"asha@", "Secret123", app.getString(R.string.err_valid_email)},
                {mobile, "", app.getString(R.string.err_msg_password)},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            logIn(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A wrong password shows the backend's message, keeps the screen open and stores no user
        // data.
        logIn(login, mobile, "Wrong1234");
        TestSupport.waitForToast("Incorrect password.");
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("user_data", ""));
    }

    @Test
    public void forgotPasswordSendsTemporaryPasswordThatLogsIn() throws Exception {
        String mobile = TestSupport.newMobile();
        TestSupport.registerUser("Asha Rao", mobile, "Secret123");
        Login login = openLogin();
        login.findViewById(R.id.forgotpassword).performClick();
        ForgotPassword forgot = TestSupport.launch(TestSupport.waitForNextActivity(login));
        ((EditText) forgot.findViewById(R.id.et_mobile_email)).setText(mobile);
        forgot.findViewById(R.id.btn_send).performClick();
        TestSupport.waitForToast("A temporary password has been sent to " + mobile + ".");
        assertTrue(forgot.isFinishing());
        // The last outbox line is the SMS that carries the temporary password.
        String last = Backend.outbox().get(Backend.outbox().size() - 1);
        assertTrue(last, last.startsWith("SMS to " + mobile + ": Your PaySwift temporary password is "));
        // The greedy regex keeps the word characters after the last " is " and before the
        // following period. For example, a line ending "is Ab12cd34." yields Ab12cd34.
        String temporary = last.replaceAll(".* is (\\w+)\\..*", "$1");

        // The temporary password must work in the ordinary login form, on the same Login screen
        // opened above.
        logIn(login, mobile, temporary);
        assertEquals(HomeFragment.class.getName(), TestSupport.waitForNextActivity(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksAndUnknownUser() {
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText field = (EditText) forgot.findViewById(R.id.et_mobile_email);
        // Five digits are rejected as a mobile number at once, so the toast is checked without
        // waiting.
        field.setText("12345");
        forgot.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter valid mobile number.", ShadowToast.getTextOfLatestToast());
        // A unique unregistered email gets the backend's refusal, and the screen stays open.
        field.setText("Nobody" + TestSupport.newMobile() + "@example.com");
        forgot.findViewById(R.id.btn_send).performClick();
        TestSupport.waitForToast("This mobile number or email is not registered.");
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void facebookFirstSignsUpThenLogsInAndStoresUser() throws Exception {
        // A fresh Facebook id on each run, so the first sign-in registers a new account.
        String id = "fb" + TestSupport.newMobile();
        LoginManager.setTestAccount(id, "Kiran Fb", id + "@example.com");
        SignupAsCustomer signup = Robolectric.buildActivity(SignupAsCustomer.class).setup().get();
        // Signing in from the sign-up screen with a new Facebook account registers it and goes
        // straight home.
        signInThrough(signup, R.id.LognFbBtn, Facebooklogin.class, Activity.RESULT_OK);
        Intent next = TestSupport.waitForNextActivity(signup);
        assertEquals(HomeFragment.class.getName(), next.getComponent().getClassName());
        // Asks the backend by facebook_id alone, to confirm the account exists with the Facebook
        // name.
        JSONObject registered = TestSupport.post(Urls.User_FBLOGIN, new JSONObject().put("facebook_id", id));
        assertEquals("Kiran Fb", registered.getJSONObject("data").getString("name"));
        assertStored(registered);
        // the Profile tab that opens shows the new account
        assertProfileShows(next, "Kiran Fb");

        // Clearing the preferences makes the later Login sign-in store the user again, which
        // assertStored then checks.
        prefs().edit().clear().commit();
        Login login = openLogin();
        signInThrough(login, R.id.facebookLoginButton, Facebooklogin.class, Activity.RESULT_OK);
        Intent home = TestSupport.waitForNextActivity(login);
        assertEquals(HomeFragment.class.getName(), home.getComponent().getClassName());
        assertStored(registered);
        assertEquals(id + "@example.com", new JSONObject(prefs().getString("user_data", "")).getString("email"));
        // the login opens the Profile tab's content, with no tab tapped
        assertProfileShows(home, "Kiran Fb");
    }

    @Test
    public void facebookFromLoginSignsUpOrShowsRefusalAndWithoutAccountSendsNothing() throws Exception {
        String id = "fb" + TestSupport.newMobile();
        LoginManager.setTestAccount(id, "Lata Fb", id + "@example.com");
        Login login = openLogin();
        signInThrough(login, R.id.facebookLoginButton, Facebooklogin.class, Activity.RESULT_OK);
        assertEquals(HomeFragment.class.getName(), TestSupport.waitForNextActivity(login).getComponent().getClassName());
        JSONObject registered = TestSupport.post(Urls.User_FBLOGIN, new JSONObject().put("facebook_id", id));
        assertEquals("Lata Fb", registered.getJSONObject("data").getString("name"));
        assertStored(registered);
        prefs().edit().clear().commit();

        // another Facebook account with an e-mail already registered: the backend's message shows
        LoginManager.setTestAccount(id + "x", "Lata Two", id + "@example.com");
        // A new Login screen each time, since the earlier one may have started another screen.
        login = openLogin();
        signInThrough(login, R.id.facebookLoginButton, Facebooklogin.class, Activity.RESULT_OK);
        TestSupport.waitForToast("This email is already registered.");
        assertFalse(login.isFinishing());

        // With no test account the Facebook screen ends cancelled. Then no dialog opens, no screen
        // starts and nothing is stored.
        LoginManager.setTestAccount(null, null, null);
        login = openLogin();
        ShadowDialog.reset();
        signInThrough(login, R.id.facebookLoginButton, Facebooklogin.class, Activity.RESULT_CANCELED);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("user_data", ""));
    }

    @Test
    public void googleFirstSignsUpThenLogsInByGoogleId() throws Exception {
        String id = "g" + TestSupport.newMobile();
        // The birthday is expected back reformatted as day, short month and year.
        Plus.setTestAccount(new Person(id, "Gita G", "https://example.com/p.jpg?sz=50", Person.Gender.FEMALE, "1990-03-07"), id + "@example.com");
        // GET_ACCOUNTS is granted before the Google screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Login login = openLogin();
        // signInThrough returns the Google screen's result intent, whose extras carry the person's
        // id, email, name and birthday.
        Intent person = signInThrough(login, R.id.GooglePlusButton, LoginToSocial_lat.class, Activity.RESULT_OK);
        assertEquals(id, person.getStringExtra("id"));
        assertEquals(id + "@example.com", person.getStringExtra("email"));
        assertEquals("Gita G", person.getStringExtra("name"));
        assertEquals("07 Mar 1990", person.getStringExtra("birthday"));
        assertEquals(HomeFragment.class.getName(), TestSupport.waitForNextActivity(login).getComponent().getClassName());
        // The backend finds the registered account by google_id alone.
        JSONObject registered = TestSupport.post(Urls.User_LOGIN, new JSONObject().put("google_id", id));
        assertEquals("Gita G", registered.getJSONObject("data").getString("name"));
        assertEquals(id + "@example.com", registered.getJSONObject("data").getString("email"));
        assertStored(registered);

        prefs().edit().clear().commit();
        // Signing in from sign-up with the same Google account must store the existing account,
        // with the same id_user, rather than a new one.
        SignupAsCustomer signup = Robolectric.buildActivity(SignupAsCustomer.class).setup().get();
        signInThrough(signup, R.id.GooglePlusButton, LoginToSocial_lat.class, Activity.RESULT_OK);
        assertEquals(HomeFragment.class.getName(), TestSupport.waitForNextActivity(signup).getComponent().getClassName());
        assertStored(registered);
    }

    @Test
    public void googleWithoutAccountShowsErrorDialog() {
        Login login = openLogin();
        // Without a Google test account the started screen must show an error dialog and stay
        // open.
        login.findViewById(R.id.GooglePlusButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        final LoginToSocial_lat social = Robolectric.buildActivity(LoginToSocial_lat.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertFalse(social.isFinishing());
    }

    @Test
    public void logoutFromProfileAsksThenClearsUserAndOpensLogin() throws Exception {
        TestSupport.loggedInUser(RuntimeEnvironment.getApplication());
        // Built without extras, since the stored user alone gets the home screen running.
        HomeFragment home = Robolectric.buildActivity(HomeFragment.class).setup().get();
        home.findViewById(R.id.logout).performClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(ask).getMessage().toString());
        // Cancelling keeps the user stored, starts no screen and keeps home open.
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertFalse(prefs().getString("user_id", "").isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming must empty every preference, not just the user keys, then start Login and
        // finish home.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    // ---- helpers

    /** Sign-up from onboarding; returns the intent of the OTP screen. */
    private static Intent signUp(Class<? extends Activity> screen, int button, String name, String email, String mobile, String password) {
        // Sign-up goes through onboarding. On the way it checks that the button opens the expected
        // screen and that the sign-up screen finishes itself. It also checks that the backend
        // recorded a code, so callers can fetch it with Backend.lastOtp.
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity signup = TestSupport.launch(intent);
        fill(signup, name, email, mobile, password);
        signup.findViewById(R.id.signup).performClick();
        Intent otp = TestSupport.waitForNextActivity(signup);
        assertEquals(SendOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals(mobile, otp.getStringExtra("mobile_number"));
        assertTrue(signup.isFinishing());
        assertTrue(Backend.lastOtp(mobile) != null);
        return otp;
    }

    /**
     * Overwrites all four fields, so a case never inherits a value from the one before.
     */
    private static void fill(Activity signup, String name, String email, String mobile, String password) {
        ((EditText) signup.findViewById(R.id.nameet)).setText(name);
        ((EditText) signup.findViewById(R.id.emailet)).setText(email);
        ((EditText) signup.findViewById(R.id.mobilenumber)).setText(mobile);
        ((EditText) signup.findViewById(R.id.passwordet)).setText(password);
    }

    /**
     * Puts one trimmed character into each box, so a space leaves that box empty. The code must be
     * at least four characters long, or substring throws.
     */
    private static void typeCode(Activity otp, String code) {
        int[] boxes = {R.id.firstVeriCode, R.id.secondVeriCode, R.id.thirdVeriCode, R.id.fourthVeriCode};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1).trim());
        }
    }

    /**
     * Opens Login through onboarding's login button, with the intent the screen itself sends.
     */
    private static Login openLogin() {
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        home.findViewById(R.id.goto_login_btn).performClick();
        return TestSupport.launch(shadowOf(home).getNextStartedActivity());
    }

    private static void logIn(Login login, String id, String password) {
        ((EditText) login.findViewById(R.id.emailet)).setText(id);
        ((EditText) login.findViewById(R.id.passwordet)).setText(password);
        // Sets both fields before the tap, so each call is a complete attempt.
        login.findViewById(R.id.loginbutton).performClick();
    }

    /** Runs the sign-in screen the button starts to its end and hands its result back. */
    private static Intent signInThrough(Activity caller, int button, Class<? extends Activity> screen, int expectedCode) {
        caller.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // A for-result start also appears in the plain started list. Taking it here leaves a later
        // waitForNextActivity to see only what follows.
        assertEquals(started.intent, shadowOf(caller).getNextStartedActivity());
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        final Activity social = Robolectric.buildActivity(screen, started.intent).setup().get();
        // Waits for the social screen to finish on its own and checks its result code. It then
        // delivers the result to the caller, which lets the caller go on to its next screen.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return social.isFinishing();
            }
        });
        assertEquals(expectedCode, shadowOf(social).getResultCode());
        Intent result = shadowOf(social).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, expectedCode, result);
        return result;
    }

    /** The account of the reply is stored as every login stores it, so Splash goes home on the next launch. */
    private static void assertStored(JSONObject reply) throws Exception {
        // Checks both the user_id key and the id_user inside the stored user_data JSON.
        String id = reply.getJSONObject("data").getString("id_user");
        assertEquals(id, prefs().getString("user_id", ""));
        assertEquals(id, new JSONObject(prefs().getString("user_data", "")).getString("id_user"));
    }

    /** Opens the home screen and waits until its Profile tab shows the account's name. */
    private static void assertProfileShows(Intent intent, final String name) {
        final HomeFragment home = TestSupport.launch(intent);
        // Polls until the txt_name field shows the expected name, since it may be filled only
        // after the screen has loaded.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return TestSupport.text(home, R.id.txt_name).equals(name);
            }
        });
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("App_preference", Context.MODE_PRIVATE);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees only the start caused by this
     * tap.
     */
    private static String next(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
