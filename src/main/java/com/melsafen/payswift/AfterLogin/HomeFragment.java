/*
 * Hosts the signed-in screen: a bottom bar of five tabs (home, wallet, profile, settings,
 * notifications) that swaps one fragment into frameHome and restyles the header, icons and labels
 * to mark the chosen tab. onCreate binds the views in initFields, which also applies the profile
 * tab's look as the default, then picks the first fragment from the launching intent's extras.
 * onClick repeats the same restyle-and-replace pattern for each tab, and unreadCount sets the
 * header's bell icon from a count kept in SharedPreferences. The home tab first checks fine
 * location through PermissionUtill with request code 100, whose answer arrives in
 * onRequestPermissionsResult; back presses go through an exit dialog.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsafen.payswift.R;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.PermissionUtill;

public class HomeFragment extends FragmentActivity implements View.OnClickListener {

    /**
     * Tappable areas of the bottom bar; onCreate routes all five to this activity's onClick, which
     * tells them apart by id.
     */
    RelativeLayout homeContent, walletContent, profileContent, settingLayout, notifyLayout;
    LinearLayout backArrow;
    /**
     * initFields binds the icon fields to ids whose names differ from the tab they show, e.g.
     * img_home to img_availability and img_notification to img_provider; right_img is the header's
     * bell, not a tab.
     */
    ImageView img_profile, img_wallet, img_home, right_img, img_setting, img_notification;
    CustomTextView headerTV, headerTVLeft, profile_txt, wallet_txt, home_txt, setting_txt, txt_notification;
    /**
     * Built in onCreate with or without the "FBLOGIN" argument; the tab clicks and the SENDOTP and
     * CHANGEPASSWORD paths create fresh profile fragments instead of reusing it.
     */
    Profile_fragment mProfile_fragment;
    String amount = "";
    SharedPreferences preferences;
    /**
     * The permission the home tab checks; the request uses code 100, which
     * onRequestPermissionsResult tests for.
     */
    String[] requestPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        preferences = getSharedPreferences("App_preference", MODE_PRIVATE);
        initFields();
        CommonUtill.statusBarColor(this);
        profileContent.setOnClickListener(this);
        walletContent.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        homeContent.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        // Sets the bell icon from the stored unread count before any fragment is chosen; it needs
        // right_img bound, so it has to stay after initFields.
        unreadCount();
        // The "FBLOGIN" extra that Login sets after a Facebook login passes "FBLOGIN" to the
        // profile fragment, which the broadcast branch below then shows.
        if (getIntent().hasExtra("FBLOGIN")) {
            mProfile_fragment = new Profile_fragment("FBLOGIN");
        } else {
            mProfile_fragment = new Profile_fragment("");
        }
        // Only the first matching extra is used, in this order: homescreen, notification, FBLOGIN,
        // SENDOTP, CHANGEPASSWORD, then the profile fallback; an intent carrying both "homescreen"
        // and "FBLOGIN" opens Home and sends no broadcast.
        if(getIntent().hasExtra("homescreen")){
            System.out.print("Coming in Homesecreen section====");
            unreadCount();
            FragmentTransaction mTransactionHome = getSupportFragmentManager().beginTransaction();
            // Unlike the home tab, this path shows Home without the location permission check, and
            // the header and icons keep the profile look set in initFields.
            mTransactionHome.replace(R.id.frameHome, new Home());
            mTransactionHome.commit();
        }
        else if(getIntent().hasExtra("notification")){
            System.out.print("Coming in Notification section====");
            // Applies the same header and icon state as the notifications tab in onClick, since no
            // tap happens on this path.
            headerTVLeft.setText("NOTIFICATIONS");
            headerTV.setVisibility(View.GONE);
            right_img.setVisibility(View.GONE);
            img_profile.setImageResource(R.drawable.a_profile_inact);
            img_wallet.setImageResource(R.drawable.a_my_wallet);
            img_home.setImageResource(R.drawable.a_home);
            img_setting.setImageResource(R.drawable.inactivesettingicon);
            img_notification.setImageResource(R.drawable.a_notification_act);
            wallet_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
            home_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
            profile_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
            setting_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
            txt_notification.setTextColor(getResources().getColor(R.color.text_color_profile_image));
            FragmentTransaction mTransactionNotification = getSupportFragmentManager().beginTransaction();
            mTransactionNotification.replace(R.id.frameHome, new NotificationFragment());
            mTransactionNotification.commit();
        }
        else if(getIntent().hasExtra("FBLOGIN")){
            // A plain broadcast is not kept, so only receivers registered at this moment get it;
            // the profile fragment committed next is attached later, because commit is
            // asynchronous.
            Intent i = new Intent("FBLOGIN");
            i.putExtra("abc", "abc");
            System.out.println("===broadcast fired");
            sendBroadcast(i);
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.frameHome, mProfile_fragment);
            mTransaction.commit();
        }else if(getIntent().hasExtra("SENDOTP")){
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.frameHome, new Profile_fragment());
            mTransaction.commit();
        }
        else if(getIntent().hasExtra("CHANGEPASSWORD")){
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.frameHome, new Profile_fragment());
            mTransaction.commit();
        }
        else {
            System.out.print("Coming in ELSEEe section====");

            // This branch and the "FBLOGIN" one attach mProfile_fragment, so only there does the
            // argument chosen above reach a shown fragment.
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.frameHome, mProfile_fragment);
            mTransaction.commit();
        }
    }



    /**
     * Confirms exit on every back press; Yes clears the "cityList" preference and finishes, and No
     * only closes the dialog.
     */
    private void AppCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeFragment.this);
        builder.setMessage("Do you want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(
                    DialogInterface dialog,
                    int which) {
                // commit writes synchronously, so the key is removed before finish runs; apply
                // would return before the disk write.
                preferences.edit().remove("cityList").commit();
                finish();
            }

        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(
                    DialogInterface dialog,
                    int which) {

                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Binds every header and bar view and applies the starting look of the profile tab; it runs
     * before any listener is attached or fragment chosen, so later code can rely on these fields
     * being set.
     */
    public void initFields() {
        homeContent = findViewById(R.id.homeContent);
        walletContent = findViewById(R.id.walletContent);
        profileContent = findViewById(R.id.profileContent);
        settingLayout = findViewById(R.id.settingLayout);
        notifyLayout = findViewById(R.id.notifyLayout);
        img_profile = findViewById(R.id.img_waitingroom);
        img_wallet = findViewById(R.id.img_jobspool);
        img_home = findViewById(R.id.img_availability);
        right_img = findViewById(R.id.right_img);
        profile_txt = findViewById(R.id.profile_txt);
        wallet_txt = findViewById(R.id.wallet_txt);
        backArrow = findViewById(R.id.backArrow);
        headerTV = findViewById(R.id.headerTV);
        headerTVLeft = findViewById(R.id.headerTVLeft);
        home_txt = findViewById(R.id.home_txt);
        img_setting = findViewById(R.id.img_appt);
        img_notification = findViewById(R.id.img_provider);
        setting_txt = findViewById(R.id.setting_txt);
        txt_notification = findViewById(R.id.txt_notification);
        // The back arrow stays hidden on this screen, so leaving goes only through onBackPressed.
        backArrow.setVisibility(View.GONE);
        headerTVLeft.setText("PROFILE");
        headerTV.setVisibility(View.GONE);
        right_img.setVisibility(View.VISIBLE);
        img_profile.setImageResource(R.drawable.a_profile_act);
        profile_txt.setTextColor(getResources().getColor(R.color.text_color_profile_image));
        // The header bell opens notifications with the same state as the notifications tab,
        // including hiding itself until another tab shows it again.
        right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerTVLeft.setText("NOTIFICATIONS");
                headerTV.setVisibility(View.GONE);
                right_img.setVisibility(View.GONE);
                img_profile.setImageResource(R.drawable.a_profile_inact);
                img_wallet.setImageResource(R.drawable.a_my_wallet);
                img_home.setImageResource(R.drawable.a_home);
                img_setting.setImageResource(R.drawable.inactivesettingicon);
                img_notification.setImageResource(R.drawable.a_notification_act);
                wallet_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                home_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                profile_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                setting_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                txt_notification.setTextColor(getResources().getColor(R.color.text_color_profile_image));
                FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
                mTransaction.replace(R.id.frameHome, new NotificationFragment());
                mTransaction.commit();
            }
        });

        System.out.print("Coming in ELSEEE");
    }


    /*
     * This method will handle the result of the request permission.
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 100, used by the home tab's check, is handled here; other codes go to the
        // superclass.
        if (requestCode == 100) {
            boolean isAllPermissionsGranted = true;
            // One denied entry is enough to fail; an empty result array, which Android can deliver
            // when the request is interrupted, leaves the flag true and counts as granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    isAllPermissionsGranted = false;
            }
            if (isAllPermissionsGranted) {
                // A grant only logs; the home fragment is not loaded here, so it appears on the
                // next home tap whose check passes.
                CommonUtill.write("All permissions granted===");
            } else {
                // Any denial opens the dialog that leads to the app's settings page; the
                // permission is not requested again here.
                getPermissions();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * This method shows a dialog that opens the app's settings
     * */

    private void getPermissions() {
        new AlertDialog.Builder(this)
                .setTitle("Warning !")
                .setMessage("Some required permissions are missing. Click to go to settings.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Targets this app's details page in system settings, built from its own
                        // package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
    }
    /**
     * Back never leaves directly; it always goes through AppCloseDialog, so the activity closes
     * only on its Yes.
     */
    @Override
    public void onBackPressed() {
        AppCloseDialog();
    }


    /**
     * Reads "UNRead_count" and picks the bell icon: "3" gives the unread icon, "0" or "-2" the
     * plain one, and a missing or empty value leaves the icon as it was.
     */
    public void unreadCount() {
        try {
            if (!TextUtils.isEmpty(preferences.getString("UNRead_count", ""))) {
                String countNotification = preferences.getString("UNRead_count", "");
                System.out.print("Count====="+(countNotification==null));
                System.out.print("Count====="+countNotification.length());
                System.out.print("Count====="+countNotification+"Value ===");
                int n=0;
                // The emptiness test above is on the untrimmed text, so "  " reaches this point;
                // its trimmed length is 0, n stays 0 and the plain icon is set.
                if(countNotification.trim().length()!=0){
                    n = Integer.parseInt(countNotification.trim());
                }

                if (n > 0) {
                    CommonUtill.write("If Valuee of n==="+n);
                    right_img.setImageDrawable(getResources().getDrawable(R.drawable.notification_unread));
                } else {
                    CommonUtill.write("Else Valuee of n==="+n);
                    right_img.setImageDrawable(getResources().getDrawable(R.drawable.a_notify));
                }
            }
        } catch (NumberFormatException e) {
            // A value that is not an integer, such as "abc", throws in parseInt before any icon is
            // set, so the icon stays unchanged.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Each tab case sets the header title, shows or hides the bell, marks its own icon and
        // label active and the other four inactive, then replaces frameHome; the notifications
        // case does not refresh the unread count.
        int id = view.getId();
        switch (id) {
            case R.id.homeContent:
                headerTVLeft.setText("HOME");
                // Only the home tab shows the centred headerTV; every other tab hides it.
                headerTV.setVisibility(View.VISIBLE);
                right_img.setVisibility(View.VISIBLE);
                img_profile.setImageResource(R.drawable.a_profile_inact);
                img_home.setImageResource(R.drawable.a_home_1);
                img_wallet.setImageResource(R.drawable.a_my_wallet);
                img_setting.setImageResource(R.drawable.inactivesettingicon);
                img_notification.setImageResource(R.drawable.inactivenotifyicon);
                home_txt.setTextColor(getResources().getColor(R.color.text_color_profile_image));
                img_profile.setImageResource(R.drawable.a_profile_inact);
                profile_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                wallet_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                setting_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                txt_notification.setTextColor(getResources().getColor(R.color.colorDarkHint));
                // The restyle above has already happened; Home replaces the current fragment only
                // when this call returns true, otherwise the old fragment stays under the home
                // look.
                if (PermissionUtill.checkAndRequestPermissions(this, requestPermission, 100)) {
                    unreadCount();
                    FragmentTransaction mTransactionHome = getSupportFragmentManager().beginTransaction();
                    mTransactionHome.replace(R.id.frameHome, new Home());
                    mTransactionHome.commit();

                }
                break;
            case R.id.walletContent:
                headerTVLeft.setText("MY WALLET");
                headerTV.setVisibility(View.GONE);
                right_img.setVisibility(View.VISIBLE);
                img_wallet.setImageResource(R.drawable.a_my_wallet_act);
                img_home.setImageResource(R.drawable.a_home);
                wallet_txt.setTextColor(getResources().getColor(R.color.text_color_profile_image));
                img_profile.setImageResource(R.drawable.a_profile_inact);
                profile_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                home_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                img_setting.setImageResource(R.drawable.inactivesettingicon);
                img_notification.setImageResource(R.drawable.inactivenotifyicon);
                setting_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                txt_notification.setTextColor(getResources().getColor(R.color.colorDarkHint));
                // Wallet, profile and settings each refresh the bell from the stored count on
                // every visit.
                unreadCount();
                FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
                mTransaction.replace(R.id.frameHome, new MyWallet_fragment());
                mTransaction.commit();
                break;
            case R.id.profileContent:
                headerTVLeft.setText("PROFILE");
                headerTV.setVisibility(View.GONE);
                right_img.setVisibility(View.VISIBLE);
                img_profile.setImageResource(R.drawable.a_profile_act);
                img_wallet.setImageResource(R.drawable.a_my_wallet);
                img_home.setImageResource(R.drawable.a_home);
                img_setting.setImageResource(R.drawable.inactivesettingicon);
                img_notification.setImageResource(R.drawable.inactivenotifyicon);
                wallet_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                home_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                profile_txt.setTextColor(getResources().getColor(R.color.text_color_profile_image));
                setting_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                txt_notification.setTextColor(getResources().getColor(R.color.colorDarkHint));
                unreadCount();
                FragmentTransaction mTransactionProfile = getSupportFragmentManager().beginTransaction();
                mTransactionProfile.replace(R.id.frameHome, new Profile_fragment());
                mTransactionProfile.commit();
                break;

            case R.id.settingLayout:
                headerTVLeft.setText("SETTINGS");
                headerTV.setVisibility(View.GONE);
                right_img.setVisibility(View.VISIBLE);
                img_profile.setImageResource(R.drawable.a_profile_inact);
                img_wallet.setImageResource(R.drawable.a_my_wallet);
                img_home.setImageResource(R.drawable.a_home);
                img_setting.setImageResource(R.drawable.a_settings_act);
                img_notification.setImageResource(R.drawable.inactivenotifyicon);
                wallet_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                home_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                profile_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                setting_txt.setTextColor(getResources().getColor(R.color.text_color_profile_image));
                txt_notification.setTextColor(getResources().getColor(R.color.colorDarkHint));
                unreadCount();
                FragmentTransaction mTransactionSettings = getSupportFragmentManager().beginTransaction();
                mTransactionSettings.replace(R.id.frameHome, new SettingFragment());
                mTransactionSettings.commit();
                break;

            case R.id.notifyLayout:
                headerTVLeft.setText("NOTIFICATIONS");
                headerTV.setVisibility(View.GONE);
                // The bell is hidden while notifications show and stays hidden until another tab
                // makes it visible.
                right_img.setVisibility(View.GONE);
                img_profile.setImageResource(R.drawable.a_profile_inact);
                img_wallet.setImageResource(R.drawable.a_my_wallet);
                img_home.setImageResource(R.drawable.a_home);
                img_setting.setImageResource(R.drawable.inactivesettingicon);
                img_notification.setImageResource(R.drawable.a_notification_act);
                wallet_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                home_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                profile_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                setting_txt.setTextColor(getResources().getColor(R.color.colorDarkHint));
                txt_notification.setTextColor(getResources().getColor(R.color.text_color_profile_image));
                FragmentTransaction mTransactionNotification = getSupportFragmentManager().beginTransaction();
                mTransactionNotification.replace(R.id.frameHome, new NotificationFragment());
                mTransactionNotification.commit();


                break;

        }

    }
}
