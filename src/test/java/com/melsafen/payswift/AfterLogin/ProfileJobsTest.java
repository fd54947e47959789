/*
 * Robolectric tests of the Profile tab inside HomeFragment and of each screen it opens. Every test
 * first calls openProfile, which sets user, homeController and home for the other helpers.
 * Robolectric only records the intents a click starts, so each test reads the next started intent
 * from the shadow and launches that screen itself. Results are checked on screen and also by
 * posting straight to the backend URLs. returnToProfile replays the stop and restart lifecycle so
 * the profile reloads, as it would after another screen closes.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.backend.Backend;
import com.melsafen.payswift.login.SendOTP;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.ImageSelection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the Profile tab: profile, edit profile, mobile, password, PaySwift code and vehicles. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The application context, used to build intents and to read the "App_preference" shared
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The fresh logged-in user from openProfile; its id_user, email and mobile_number are the
     * expected values and the backend keys.
     */
    private JSONObject user;
    /**
     * Kept so returnToProfile can drive HomeFragment's lifecycle after a test has opened another
     * screen.
     */
    private ActivityController<HomeFragment> homeController;
    private HomeFragment home;

    @Before
    public void setUp() {
        // Profile_fragment.image is static, so one test's picture would leak into the next without
        // the reset.
        TestSupport.backend();
        // A new app process starts with no picture remembered.
        Profile_fragment.image = "";
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * The tab must show the number, save the profile into preferences, and reload after a change
     * made on the backend. Its callback must also cope with replies that come after the tab is
     * gone.
     */
    @Test
    public void profileShowsAndStoresUserAndReloadsOnResume() throws Exception {
        openProfile();
        assertEquals(user.getString("mobile_number"), TestSupport.text(home, R.id.txt_contact_no));
        SharedPreferences preferences = app.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        assertEquals(user.getString("mobile_number"), preferences.getString("usermob", ""));
        assertEquals(user.getString("email"), preferences.getString("email", ""));

        // The name changes on the backend, not through the UI, so only a reload on resume can
        // bring "Asha Menon" onto the screen.
        TestSupport.post(Urls.UPDATE_PROFILE, new JSONObject().put("id_user", user.getString("id_user")).put("name", "Asha Menon"));
        returnToProfile();
        TestSupport.waitUntil(() -> TestSupport.text(home, R.id.txt_name).equals("Asha Menon"));
        assertEquals("Asha Menon", preferences.getString("name", ""));

        // Replies that arrive after the user has left the tab: a profile with no number, then the OTP request's.
        Profile_fragment left = (Profile_fragment) home.getSupportFragmentManager().findFragmentById(R.id.frameHome);
        // Clicking settingLayout swaps another fragment into frameHome; idleMainLooper runs that
        // pending transaction, so isAdded is false afterwards.
        click(home, R.id.settingLayout);
        ShadowLooper.idleMainLooper();
        assertFalse(left.isAdded());
        // This profile with an empty number arrives after the fragment is detached; the test only
        // goes on if handling it throws nothing.
        left.resultCallback.onResult(new JSONObject().put("data", new JSONObject().put("mobile_number", "")), ResultCallback.Action.GET_PROFILE_INFO);
        left.resultCallback.onResult(new JSONObject().put("status", "success").put("message", "OTP sent."), ResultCallback.Action.RESEND_OTP);
        // Even from a detached fragment, a successful RESEND_OTP reply must still lead the hosting
        // activity to start SendOTP.
        assertEquals(SendOTP.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileSavesEveryFieldAndPicture() throws Exception {
        openProfile();
        // editProfileBtn starts Activity_Edit_Profile for a result; its intent is launched by hand
        // so the fields come pre-filled from the loaded profile.
        click(home, R.id.editProfileBtn);
        ShadowActivity.IntentForResult editIntent = shadowOf(home).getNextStartedActivityForResult();
        Activity_Edit_Profile edit = TestSupport.launch(editIntent.intent);
        assertEquals("Asha Rao", TestSupport.text(edit, R.id.et_name));
        assertEquals(user.getString("email"), TestSupport.text(edit, R.id.et_email));
        assertFalse(edit.findViewById(R.id.et_email).isEnabled());
        assertEquals(user.getString("mobile_number"), TestSupport.text(edit, R.id.et_mobile));

        ((EditText) edit.findViewById(R.id.et_name)).setText("Asha Kulkarni");
        ((EditText) edit.findViewById(R.id.et_address)).setText("12 MG Road, Pune");
        // The date must come back as dd-MM-yyyy. Calendar.MAY is month index 4, yet the field
        // reads "17-05-1990"; idleMainLooper lets the positive button's click reach the screen.
        click(edit, R.id.female_gender_ll);
        click(edit, R.id.calendar_ll);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("17-05-1990", TestSupport.text(edit, R.id.txt_dob));

        // The picture: permissions first, then ImageSelection with a photo from the camera.
        click(edit, R.id.edit_profile_img);
        // The first tap on the picture only asks for CAMERA and WRITE_EXTERNAL_STORAGE with
        // request code 100. The picker opens only after both are granted through
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        ImageSelection selection = TestSupport.launch(pick.intent);
        click(selection, R.id.btn_camera);
        Intent camera = shadowOf(selection).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The camera result carries a 64x48 bitmap as "data"; ImageSelection then finishes, and
        // its result intent holds an "image_path" file used later.
        shadowOf(selection).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(selection.isFinishing());
        Intent picked = shadowOf(selection).getResultIntent();
        // The selection's result code and intent go back to the edit screen under the picker's
        // request, as Android would route them.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(selection).getResultCode(), picked);
        assertSize(((ImageView) edit.findViewById(R.id.profile_image)).getDrawable(), 64, 48);

        click(edit, R.id.btn_save);
        final Activity_Edit_Profile editing = edit;
        // Save runs against the backend, so the test waits for the edit screen to finish instead
        // of checking straight after the click.
        TestSupport.waitUntil(editing::isFinishing);

        JSONObject stored = profileOnBackend();
        assertEquals("Asha Kulkarni", stored.getString("name"));
        assertEquals("17-05-1990", stored.getString("dob"));
        assertEquals("Female", stored.getString("gender"));
        assertEquals("12 MG Road, Pune", stored.getString("address"));
        assertEquals(user.getString("email"), stored.getString("email"));
        assertEquals(user.getString("mobile_number"), stored.getString("mobile_number"));
        // The uploaded picture must match byte for byte the file ImageSelection wrote at
        // image_path.
        assertArrayEquals(Files.readAllBytes(Paths.get(picked.getStringExtra("image_path"))), TestSupport.download(stored.getString("profile_pic")));

        returnToProfile();
        TestSupport.waitUntil(() -> TestSupport.text(home, R.id.txt_name).equals("Asha Kulkarni"));
        final ImageView picture = home.findViewById(R.id.profileImg);
        // The picture loads through Picasso on a timer, so this waits with the clock advancing
        // until the 64x48 bitmap shows.
        waitAdvancing(() -> hasSize(picture.getDrawable(), 64, 48));
    }

    /**
     * Each check that must stop the action: a short number, an empty name, a number owned by
     * someone else, denied permissions, and a future date.
     */
    @Test
    public void editProfileChecksMobileNameOwnerPermissionsAndDate() throws Exception {
        openProfile();
        EditText mobile = home.findViewById(R.id.txt_contact_no);
        // A nine-digit number fails the check before the edit screen opens: a toast shows and no
        // activity starts.
        mobile.setText("987654321");
        click(home, R.id.editProfileBtn);
        assertEquals("Please enter valid mobile number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        mobile.setText(user.getString("mobile_number"));
        click(home, R.id.editProfileBtn);
        Activity_Edit_Profile edit = TestSupport.launch(shadowOf(home).getNextStartedActivity());
        EditText name = edit.findViewById(R.id.et_name);
        name.setText("");
        // The latest dialog is saved before Save is clicked. If it is still the latest afterwards,
        // no progress dialog opened, so no request went out.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(edit, R.id.btn_save);
        assertEquals("Name field can't be empty.", String.valueOf(name.getError()));
        assertSame("nothing is sent", shown, ShadowDialog.getLatestDialog());
        assertFalse(edit.isFinishing());

        String taken = TestSupport.newMobile();
        // A second account claims the number first, so saving it must be refused by the backend
        // with a toast.
        TestSupport.registerUser("Ravi", taken, "Secret123");
        name.setText("Asha Rao");
        ((EditText) edit.findViewById(R.id.et_mobile)).setText(taken);
        click(edit, R.id.btn_save);
        TestSupport.waitForToast("This mobile number is already registered with another account.");
        assertFalse(edit.isFinishing());

        click(edit, R.id.edit_profile_img);
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        edit.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        // After a denial, the toast is the only reaction. The permission request itself is the one
        // recorded started intent, and nothing follows it.
        assertEquals("the request only", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(edit).getNextStartedActivity().getAction());
        assertNull(shadowOf(edit).getNextStartedActivity());

        // No future day: the picker ends today.
        click(edit, R.id.calendar_ll);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        // Today's date and the picker's max date are compared as dd-MM-yyyy strings, so the time
        // of day does not matter.
        assertEquals(day.format(new Date()), day.format(new Date(picker.getDatePicker().getMaxDate())));
    }

    /**
     * An unchanged number only toggles the field's lock. A new number goes through SendOTP with
     * the code the backend generated, then the profile must show it after return.
     */
    @Test
    public void changeMobileWithOtpFromOutbox() throws Exception {
        openProfile();
        EditText mobile = home.findViewById(R.id.txt_contact_no);
        click(home, R.id.editmobilenumber);
        assertTrue("the same number only unlocks the field", mobile.isEnabled());
        click(home, R.id.editmobilenumber);
        assertFalse("and locks it again", mobile.isEnabled());
        assertNull(shadowOf(home).getNextStartedActivity());
        String newMobile = TestSupport.newMobile();
        mobile.setText(newMobile);
        // With a different number, the click checks it with the backend and then starts SendOTP
        // with the number in the "PROFILE" extra.
        click(home, R.id.editmobilenumber);
        Intent next = TestSupport.waitForNextActivity(home);
        assertEquals(newMobile, next.getStringExtra("PROFILE"));
        SendOTP otp = TestSupport.launch(next);
        assertEquals(newMobile, TestSupport.text(otp, R.id.mobilenumbertext));
        // Backend.lastOtp gives the code sent to the new number; typeOtp spreads its four digits
        // over the four boxes.
        typeOtp(otp, Backend.lastOtp(newMobile));
        click(otp, R.id.goto_login_btn);
        TestSupport.waitUntil(otp::isFinishing);
        assertTrue(ShadowToast.showedToast("Mobile number updated successfully."));
        assertEquals(newMobile, profileOnBackend().getString("mobile_number"));

        returnToProfile();
        // The preference is awaited first because the reload on resume runs asynchronously; the
        // field check after it relies on the same reload.
        TestSupport.waitUntil(() -> app.getSharedPreferences("App_preference", Context.MODE_PRIVATE).getString("usermob", "").equals(newMobile));
        assertEquals(newMobile, TestSupport.text(home, R.id.txt_contact_no));
    }

    @Test
    public void changeMobileRefusesTakenNumberAndWrongCode() throws Exception {
        openProfile();
        EditText mobile = home.findViewById(R.id.txt_contact_no);
        String taken = TestSupport.newMobile();
        TestSupport.registerUser("Ravi", taken, "Secret123");
        mobile.setText(taken);
        click(home, R.id.editmobilenumber);
        TestSupport.waitForToast("This mobile number is already registered with another account.");
        assertNull(shadowOf(home).getNextStartedActivity());

        String newMobile = TestSupport.newMobile();
        mobile.setText(newMobile);
        click(home, R.id.editmobilenumber);
        SendOTP otp = TestSupport.launch(TestSupport.waitForNextActivity(home));
        String code = Backend.lastOtp(newMobile);
        // The wrong code is guaranteed without reading the real one: if the real code is "1000",
        // the test types "1001", otherwise "1000".
        typeOtp(otp, code.equals("1000") ? "1001" : "1000");
        click(otp, R.id.goto_login_btn);
        TestSupport.waitForToast("Invalid OTP. Please try again.");
        assertFalse(otp.isFinishing());
        // A failed OTP must leave the backend's number as it was.
        assertEquals(user.getString("mobile_number"), profileOnBackend().getString("mobile_number"));
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        openProfile();
        click(home, R.id.changepassword);
        ChangePassword screen = TestSupport.launch(TestSupport.waitForNextActivity(home));
        type(screen, "Secret123", "Better456", "Better456");
        click(screen, R.id.submit_change_pass);
        TestSupport.waitUntil(screen::isFinishing);
        assertTrue(ShadowToast.showedToast("Password changed successfully."));
        // Login is checked straight against the backend: the new password works, and the old one
        // now gets "fail".
        assertEquals("success", login("Better456").getString("status"));
        assertEquals("fail", login("Secret123").getString("status"));
    }

    @Test
    public void changePasswordChecksEachField() throws Exception {
        openProfile();
        click(home, R.id.changepassword);
        ChangePassword screen = TestSupport.launch(TestSupport.waitForNextActivity(home));
        // Each row is current, new, confirm, then the expected toast. A single space counts as no
        // current password. The lowercase "better456" fails the rule in err_msg_validpassword, and
        // the last row shows the confirm match is case-sensitive.
        String[][] cases = {
                {" ", "Better456", "Better456", "Please enter current password."},
                {"Secret123", "", "Better456", "Please enter new password."},
                {"Secret123", "better456", "better456", screen.getString(R.string.err_msg_validpassword)},
                {"Secret123", "Better456", "", "Please confirm new password."},
                {"Secret123", "Better456", "Better789", "New password and confirm password do not match."},
                {"Secret123", "Better456", "better456", "New password and confirm password do not match."}};
        Dialog shown = ShadowDialog.getLatestDialog();
        for (String[] c : cases) {
            type(screen, c[0], c[1], c[2]);
            click(screen, R.id.submit_change_pass);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No row opened a dialog, so none of the six bad inputs reached the backend.
        assertSame("nothing is sent", shown, ShadowDialog.getLatestDialog());
        type(screen, "Wrong1234", "Better456", "Better456");
        click(screen, R.id.submit_change_pass);
        TestSupport.waitForToast("Current password is incorrect.");
        assertFalse(screen.isFinishing());
        // After the wrong current password is refused, the original password still logs in.
        assertEquals("success", login("Secret123").getString("status"));
    }

    @Test
    public void mySwiftCodeShowsNameAndQrImage() throws Exception {
        openProfile();
        click(home, R.id.my_payswift_code);
        MySwiftCode screen = TestSupport.launch(TestSupport.waitForNextActivity(home));
        assertEquals("Asha Rao", TestSupport.text(screen, R.id.user_name));
        // The expected size comes from decoding the same PNG the backend serves, so the test does
        // not need to know the QR image's size.
        String url = TestSupport.post(Urls.GET_SWIFT_CODE, new JSONObject().put("id_user", user.getString("id_user"))).getString("data");
        byte[] png = TestSupport.download(url);
        Bitmap qr = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        final ImageView image = screen.findViewById(R.id.swift_qr_code);
        waitAdvancing(() -> hasSize(image.getDrawable(), qr.getWidth(), qr.getHeight()));
    }

    @Test
    public void myVehiclesWithoutVehiclesShowsNoRecord() throws Exception {
        openProfile();
        click(home, R.id.my_vehicles);
        final VehicleListing list = TestSupport.launch(TestSupport.waitForNextActivity(home));
        // A new user has no vehicles, so once the list loads, noRecord shows and the list stays
        // GONE.
        TestSupport.waitUntil(() -> list.findViewById(R.id.noRecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.vehicle_list).getVisibility());
    }

    @Test
    public void addVehicleWithPickedTypeShowsInList() throws Exception {
        openProfile();
        click(home, R.id.my_vehicles);
        // The controller is kept so the list can be paused and resumed later, which makes it fetch
        // the vehicles again.
        ActivityController<VehicleListing> listController = Robolectric.buildActivity(VehicleListing.class, TestSupport.waitForNextActivity(home)).setup();
        final VehicleListing list = listController.get();
        click(list, R.id.btn_add_vehicle);
        final AddVehicle add = TestSupport.launch(shadowOf(list).getNextStartedActivity());
        click(add, R.id.vehicle_type_dd);
        // The type dropdown opens after an asynchronous load, so the test waits for the popup
        // before reading it.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.item_list);
        // The popup must list every entry of the backend's vehicle_types.json, in file order, as
        // row 2 is matched to entry 2.
        JSONArray expected = new JSONArray(Backend.readData("vehicle_types.json"));
        assertEquals(expected.length(), types.getAdapter().getCount());
        // idleMainLooper lets the ListView create its rows, so getChildAt(2) is not null.
        ShadowLooper.idleMainLooper();
        TextView item = types.getChildAt(2).findViewById(R.id.item_val);
        assertEquals(expected.getJSONObject(2).getString("vehicle_type"), item.getText().toString());
        item.performClick();
        assertFalse(popup.isShowing());
        assertEquals(expected.getJSONObject(2).getString("vehicle_type"), TestSupport.text(add, R.id.edit_vehicle_type_new));

        ((EditText) add.findViewById(R.id.edit_vehicle_number_new)).setText("mh 12 ab 1234");
        click(add, R.id.save_btn_new);
        TestSupport.waitUntil(add::isFinishing);
        listController.pause().resume();
        final RecyclerView cards = list.findViewById(R.id.vehicle_list);
        TestSupport.waitUntil(() -> cards.getAdapter().getItemCount() == 1);
        // Measuring and laying out the RecyclerView makes it bind its card views; without this,
        // texts(cards) would find none.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        String shown = TestSupport.texts(cards);
        assertTrue(shown, shown.contains("MH 12 AB 1234") && shown.contains(expected.getJSONObject(2).getString("vehicle_type")));
        assertEquals(View.GONE, list.findViewById(R.id.noRecord).getVisibility());
    }

    @Test
    public void addVehicleChecksNumberTypeAndDuplicate() throws Exception {
        openProfile();
        // A vehicle already on the backend makes the last save a duplicate.
        TestSupport.post(Urls.ADD_VEHICLE, new JSONObject().put("id_user", user.getString("id_user"))
                .put("vehicle_number", "KA 01 AB 1111").put("vehicle_type", "Car/Jeep/Van").put("vehicle_id", "1"));
        // The checks run in order: missing number, then a number without spaces, then missing
        // type, then a duplicate.
        AddVehicle add = Robolectric.buildActivity(AddVehicle.class).setup().get();
        EditText number = add.findViewById(R.id.edit_vehicle_number_new);
        click(add, R.id.save_btn_new);
        assertEquals("Enter vehicle number.", ShadowToast.getTextOfLatestToast());
        number.setText("MH12AB1234");
        click(add, R.id.save_btn_new);
        assertEquals("Enter correct vehicle number (format/spaces).", ShadowToast.getTextOfLatestToast());
        number.setText("MH 12 AB 1234");
        click(add, R.id.save_btn_new);
        assertEquals("Enter vehicle type.", ShadowToast.getTextOfLatestToast());

        number.setText("KA 01 AB 1111");
        ((TextView) add.findViewById(R.id.edit_vehicle_type_new)).setText("Car/Jeep/Van");
        click(add, R.id.save_btn_new);
        TestSupport.waitForToast("This vehicle is already added.");
        assertFalse(add.isFinishing());
    }

    @Test
    public void vehicleInfoShowsTheTappedVehicleLocked() throws Exception {
        openProfile();
        TestSupport.post(Urls.ADD_VEHICLE, new JSONObject().put("id_user", user.getString("id_user"))
                .put("vehicle_number", "GJ 05 CD 4321").put("vehicle_type", "Bus/Truck").put("vehicle_id", "3"));
        click(home, R.id.my_vehicles);
        final VehicleListing list = TestSupport.launch(TestSupport.waitForNextActivity(home));
        final RecyclerView cards = list.findViewById(R.id.vehicle_list);
        TestSupport.waitUntil(() -> cards.getAdapter().getItemCount() == 1);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        // A tap on the only card opens VehicleInfo for that vehicle; every input is disabled there
        // and Save is hidden.
        cards.getChildAt(0).performClick();
        final VehicleInfo info = TestSupport.launch(shadowOf(list).getNextStartedActivity());
        TestSupport.waitUntil(() -> TestSupport.text(info, R.id.edit_vehicle_number_new).equals("GJ 05 CD 4321"));
        assertEquals("Bus/Truck", TestSupport.text(info, R.id.edit_vehicle_type_new));
        for (int id : new int[]{R.id.edit_vehicle_number_new, R.id.vehicle_type_dd, R.id.vehicle_no, R.id.owner_name, R.id.reg_date}) {
            assertFalse(info.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, info.findViewById(R.id.save_btn_new).getVisibility());
    }

    // ---- helpers

    /** A new logged-in user on the Profile tab, the way Splash opens HomeFragment, with the profile loaded. */
    private void openProfile() throws Exception {
        // Creates a new user each time and waits for "Asha Rao", the name it is registered with,
        // so later checks see a loaded profile.
        user = TestSupport.loggedInUser(app);
        homeController = Robolectric.buildActivity(HomeFragment.class, new Intent(app, HomeFragment.class)).setup();
        home = homeController.get();
        TestSupport.waitUntil(() -> TestSupport.text(home, R.id.txt_name).equals("Asha Rao"));
    }

    /** The screen opened from Profile has closed: Profile is shown again. */
    private void returnToProfile() {
        // Pause, stop, restart, start and resume are the calls HomeFragment gets when a screen on
        // top of it closes; they trigger the reload on resume.
        homeController.pause().stop().restart().start().resume();
    }

    private JSONObject profileOnBackend() throws Exception {
        // Reads the stored profile from the backend's "data" object, bypassing the app's screens.
        return TestSupport.post(Urls.GET_PROFILE, new JSONObject().put("id_user", user.getString("id_user"))).getJSONObject("data");
    }

    private JSONObject login(String password) throws Exception {
        // Logs in with the user's number and "0" for both social ids, as a plain password login.
        return TestSupport.post(Urls.User_LOGIN, new JSONObject().put("mobile_email", user.getString("mobile_number"))
                .put("password", password).put("facebook_id", "0").put("google_id", "0"));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(ChangePassword screen, String current, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.currentPasset)).setText(current);
        ((EditText) screen.findViewById(R.id.newPasset)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirmnewPasset)).setText(confirm);
    }

    /**
     * The code needs at least four characters; character i goes into box i.
     */
    private static void typeOtp(SendOTP otp, String code) {
        int[] boxes = {R.id.firstVeriCode, R.id.secondVeriCode, R.id.thirdVeriCode, R.id.fourthVeriCode};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * False for null or any non-bitmap drawable, so it can be polled while an image is still
     * loading.
     */
    private static boolean hasSize(Drawable drawable, int width, int height) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
                && ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
    }

    private static void assertSize(Drawable drawable, int width, int height) {
        // The drawable's text is the failure message, so a failed check shows what was displayed.
        assertTrue(String.valueOf(drawable), hasSize(drawable, width, height));
    }

    /** Like TestSupport.waitUntil, but lets the clock run, as Picasso batches its deliveries on a timer. */
    private static void waitAdvancing(TestSupport.Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
