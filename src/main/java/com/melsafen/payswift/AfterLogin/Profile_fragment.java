/*
 * Shows the signed-in user's profile and acts as a hub to the account screens. Each time the
 * fragment resumes it posts the stored user id to the profile endpoint through RequestWithJSON.
 * The shared resultCallback fills the cached fields and the views from the reply and saves some
 * values to the "App_preference" store. onClick reads those cached fields to launch the edit
 * screen, or compares the typed mobile number with the last loaded one to decide between an OTP
 * request and toggling edit mode. Logout clears the whole preference store after the user
 * confirms.
 */
package com.melsafen.payswift.AfterLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.login.Login;
import com.melsafen.payswift.login.SendOTP;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile_fragment extends Fragment implements View.OnClickListener {

    CustomButton editProfileBtn;
    Activity activity;
    CustomTextView txt_name, logout;
    CustomEditText txt_contact_no;
    LinearLayout my_vehicles, my_transactions, changepassword, my_payswift_code, my_subscription_plan;
    ImageView profileImg, editmobilenumber;
    SharedPreferences preferences;
    String name = "";
    /**
     * Last non-empty profile picture URL from the server. Because it is static it outlives this
     * fragment instance; logout resets it to "" and the edit screen receives it under "image".
     */
    public static String image = "";
    /**
     * Filled only by a GET_PROFILE_INFO reply and empty until then; onClick forwards them to the
     * edit screen, and mob_no is the reference value for detecting a changed number.
     */
    String email = "", mob_no = "", dob = "", address = "", gender = "";
    /**
     * 0 means the number field is locked and shows the edit icon; 1 means it is editable and shows
     * the done icon. It only flips when the typed number still equals mob_no.
     */
    int editMode = 0;
    String fblogin = "";
    /**
     * Listens for the "FBLOGIN" action and only prints a line; onDestroy unregisters it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("==broadcast received");
        }
    };

    public Profile_fragment() {
    }

    @SuppressLint("ValidFragment")
    public Profile_fragment(String fblogin) {
        this.fblogin = fblogin;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CommonUtill.hideSoftKeyboard(activity);
        return inflater.inflate(R.layout.activity_profile, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        CommonUtill.hideSoftKeyboard(activity);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("FBLOGIN"));

        // Holds the user_id and access_token that every request here reads. It is assigned here,
        // before onResume can call getProfileInfo.
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        // initViews must run before initClicks, because the listeners are attached to the fields
        // it assigns.
        initViews(view);
        initClicks();


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("FBLOGIN"));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtill.hideSoftKeyboard(activity);
        // The profile is fetched again on every resume, so returning from the edit screen shows
        // the saved values; onActivityResult adds nothing.
        getProfileInfo();
    }

    /**
     * Builds {"id_user": storedId} and sends it to GET_PROFILE with the access token appended to
     * the URL. If the device is offline when this starts, nothing is sent and no toast is shown.
     */
    private void getProfileInfo() {
        if (NetworkUtill.isConnected(activity)) {
            try {
                JSONObject jsonObject = new JSONObject();
                // A missing user_id is sent as an empty string rather than skipping the call.
                jsonObject.put("id_user", preferences.getString("user_id", ""));
                Bundle bundle = new Bundle();
                bundle.putString("data", jsonObject.toString());
                bundle.putString("url", Urls.GET_PROFILE + preferences.getString("access_token", ""));
                // The action tag comes back with the reply and selects which branch of
                // resultCallback handles it.
                bundle.putSerializable("action", ResultCallback.Action.GET_PROFILE_INFO);
                if (NetworkUtill.isConnected(activity))
                    new RequestWithJSON(activity, bundle, resultCallback).execute();
                else
                    NetworkUtill.showNetworkTost(activity);
            } catch (JSONException e) {
                Log.wtf("error", e.getMessage());
            }
        }
    }

    /**
     * One callback serves both requests and branches on the action; null results are ignored. Each
     * profile key is optional, so a missing key keeps the previous cached value and view text.
     */
    ResultCallback resultCallback = new ResultCallback() {


        @Override
        public void onResult(Object result, Action action) {


            if (action == Action.GET_PROFILE_INFO && result != null) {


                CommonUtill.write("GET_PROFILE_INFO== ResultCallback == result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // If "data" is absent this throws, the catch only logs, and nothing further is
                    // updated for that reply.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("name")) {
                        name = data.getString("name");
                        // commit writes synchronously, so the saved name is on disk before the
                        // view changes.
                        preferences.edit().putString("name", name).commit();
                        txt_name.setText(name);
                    }


                    if (data.has("mobile_number")) {
                        mob_no = data.getString("mobile_number");
                        // The number is saved under the key "usermob", not "mobile_number".
                        preferences.edit().putString("usermob", mob_no).commit();
                        txt_contact_no.setText(mob_no);
                    }

                    // When the server sent no number and the field is still empty, the field is
                    // unlocked with the done icon so the user can type one; editMode is left
                    // unchanged.
                    if (txt_contact_no.getText().toString().isEmpty()) {
                        txt_contact_no.setEnabled(true);
                        txt_contact_no.setFocusable(true);
                        editmobilenumber.setImageDrawable(activity.getResources().getDrawable(R.drawable.done));
                        System.out.print("reached");

                    }


                    if (data.has("email")) {
                        email = data.getString("email");
                        preferences.edit().putString("email", email).commit();
                    }
                    if (data.has("dob")) {
                        dob = data.getString("dob");

                    }
                    if (data.has("address")) {
                        address = data.getString("address");
                    }
                    if (data.has("gender")) {
                        gender = data.getString("gender");
                    }
                    if (data.has("profile_pic")) {
                        // An empty URL leaves both the current picture and the static image value
                        // as they were.
                        if (!TextUtils.isEmpty(data.getString("profile_pic"))) {

                            // The same drawable serves as placeholder while loading and as
                            // fallback when loading fails.
                            Picasso.with(activity).load(data.getString("profile_pic")).placeholder(R.drawable.a_profile_act).error(R.drawable.a_profile_act).into(profileImg);
                            image = data.getString("profile_pic");
                        }

                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }

            }


            // Reply to the OTP request sent from the number icon. On "success" (case-insensitive)
            // it opens SendOTP with the trimmed typed number under "PROFILE"; otherwise it hides
            // the keyboard and shows the server message.
            if (action == Action.RESEND_OTP && result != null) {


                CommonUtill.write("ResultCallback == result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    // A reply without "status" throws here and is only logged.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {


                        CommonUtill.showTost(activity, jsonObject.getString("message"));
                        CommonUtill.write("message" + jsonObject.getString("message"));
                        Intent intent = new Intent(activity, SendOTP.class);
                        intent.putExtra("PROFILE", txt_contact_no.getText().toString().trim());
                        activity.startActivity(intent);


                    } else {
                        CommonUtill.hideSoftKeyboard(activity);
                        CommonUtill.showTost(activity, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }

            }

        }
    };


    private void initClicks() {
        editProfileBtn.setOnClickListener(this);
        my_vehicles.setOnClickListener(this);
        my_transactions.setOnClickListener(this);
        logout.setOnClickListener(this);
        my_payswift_code.setOnClickListener(this);
        editmobilenumber.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        my_subscription_plan.setOnClickListener(this);
    }


    private void initViews(View view) {
        editProfileBtn = (CustomButton) view.findViewById(R.id.editProfileBtn);
        txt_name = (CustomTextView) view.findViewById(R.id.txt_name);
        txt_contact_no = (CustomEditText) view.findViewById(R.id.txt_contact_no);
        my_vehicles = (LinearLayout) view.findViewById(R.id.my_vehicles);
        my_transactions = (LinearLayout) view.findViewById(R.id.my_transactions);
        my_payswift_code = (LinearLayout) view.findViewById(R.id.my_payswift_code);
        changepassword = (LinearLayout) view.findViewById(R.id.changepassword);
        my_subscription_plan = (LinearLayout) view.findViewById(R.id.my_subscription_plan);
        logout = (CustomTextView) view.findViewById(R.id.logout);
        profileImg = (ImageView) view.findViewById(R.id.profileImg);
        editmobilenumber = (ImageView) view.findViewById(R.id.editmobilenumber);
    }

    @Override
    public void onClick(View v) {

        // Every clickable row and icon wired in initClicks shares this handler, which is selected
        // by view id.
        switch (v.getId()) {
            case R.id.editProfileBtn:

                // The number must be exactly 10 characters as typed. "9876543210" opens the edit
                // screen; "987654321" shows the toast. Spaces count toward the length, but the
                // value passed on is trimmed.
                if (txt_contact_no.length() == 10) {
                    CommonUtill.write("==========image==path==" + image);
                    Intent intent = new Intent(activity, Activity_Edit_Profile.class);
                    intent.putExtra("name", name);
                    intent.putExtra("mob_no", txt_contact_no.getText().toString().trim());
                    intent.putExtra("dob", dob);
                    intent.putExtra("address", address);
                    intent.putExtra("gender", gender);
                    intent.putExtra("email", email);
                    intent.putExtra("image", image);
                    // Request code 101 gets no special handling in onActivityResult; fresh data
                    // arrives through onResume.
                    startActivityForResult(intent, 101);
                } else {
                    CommonUtill.showTost(activity, "Please enter valid mobile number.");
                }
                break;


            case R.id.changepassword:

                startActivity(new Intent(activity, ChangePassword.class));
                break;


            case R.id.my_vehicles:

                startActivity(new Intent(activity, VehicleListing.class));
                break;

            case R.id.my_transactions:

                startActivity(new Intent(activity, TransactionHistory.class));
                break;

            case R.id.logout:

                logoutFromApp();

                break;

            case R.id.my_payswift_code:

                startActivity(new Intent(activity, MySwiftCode.class));
                break;

            case R.id.editmobilenumber:


                CommonUtill.write("============i" + editMode);

                // A changed number requests an OTP; otherwise the icon toggles edit mode
                if (!mob_no.equalsIgnoreCase(txt_contact_no.getText().toString().trim())) {


                    // Example: with mob_no "9876543210" and the typed text "9876543211", this
                    // branch sends the OTP request. Typing "9876543210" again falls through to the
                    // edit-mode toggle instead.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile_number", txt_contact_no.getText().toString().trim());
                        // The request carries the new number together with the stored user id, and
                        // the access token is appended to the URL.
                        jsonObject.put("id_user", preferences.getString("user_id", ""));
                        jsonObject.put("resend_code", "0");
                        CommonUtill.write("REsultLogin" + jsonObject);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", jsonObject.toString());
                        bundle.putString("url", Urls.USer_RESENDOTPNEW + preferences.getString("access_token", ""));
                        bundle.putSerializable("action", ResultCallback.Action.RESEND_OTP);
                        CommonUtill.write("ResultSignup" + bundle);
                        if (NetworkUtill.isConnected(activity))
                            new RequestWithJSON(activity, bundle, resultCallback).execute();
                        else {
                            NetworkUtill.showNetworkTost(activity);
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }


                } else {

                    // The first tap unlocks the field and shows the done icon; the next tap locks
                    // it and restores the edit icon.
                    if (editMode == 0) {
                        txt_contact_no.setEnabled(true);
                        txt_contact_no.setFocusable(true);
                        editmobilenumber.setImageDrawable(getResources().getDrawable(R.drawable.done));
                        editMode = 1;
                    } else {
                        txt_contact_no.setEnabled(false);
                        editmobilenumber.setImageDrawable(getResources().getDrawable(R.drawable.edit_icon));
                        editMode = 0;
                    }
                }
                break;


            case R.id.my_subscription_plan:

                startActivity(new Intent(activity, MySubscriptions.class));
                break;
        }

    }


    /**
     * Asks for confirmation before logging out. YES wipes every stored preference, including the
     * token, clears the static image, opens Login and finishes the host activity; NO only
     * dismisses the dialog.
     */
    private void logoutFromApp() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Logout");
        alertDialog.setMessage("Are you sure you want to logout?");
        alertDialog.setIcon(R.drawable.logout);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // clear() removes all keys, so the next login must store user_id and access_token
                // again.
                preferences.edit().clear().commit();
                image = "";
                Intent intent = new Intent(activity, Login.class);
                startActivity(intent);
                activity.finish();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Only calls the superclass; the profile refreshes through onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
