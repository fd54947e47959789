/*
 * A wallet screen fragment that shows the current balance and takes an amount to add.
 * onViewCreated stores the host activity and preferences, finds the views and reads the user's
 * name and email. onResume then clears the amount field and requests the balance, and the
 * WALLET_BALANCE reply is turned into the balance text. Tapping the add button validates the typed
 * amount, rounds it up into mAmount and opens NetBankingList when online. The fragment also holds
 * a receiver for "FBLOGIN" broadcasts, a logout dialog and a hex digest helper.
 */
package com.melsafen.payswift.AfterLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.login.Login;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWallet_fragment extends Fragment implements View.OnClickListener {
    public static String image = "";
    /**
     * Whole-number amount from the last accepted entry, kept as a double. It is not put into the
     * Intent that opens NetBankingList.
     */
    double mAmount;
    CustomButton add_money_to_wallet;
    LinearLayout linearmain;
    Activity activity;
    String fblogin = "";
    EditText add_moneyet;
    SharedPreferences preferences;
    String addedmoney = "";
    TextView wallet_total_amt;

    public MyWallet_fragment() {

    }

    @SuppressLint("ValidFragment")
    public MyWallet_fragment(String fblogin) {
        this.fblogin = fblogin;
    }

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CommonUtill.hideSoftKeyboard(activity);
        return inflater.inflate(R.layout.my_wallet, null);
    }

    /**
     * The body carries id_user and the access token goes on the URL. The body is logged through
     * CommonUtill.write before sending, and being offline shows the network toast instead.
     */
    private void getWalletBalance() {
        try {
            JSONObject jsonObject_main = new JSONObject();
            jsonObject_main.put("id_user", preferences.getString("user_id", ""));
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject_main.toString());
            bundle.putString("url", Urls.WALLET_BALANCE + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.WALLET_BALANCE);
            CommonUtill.write("input " + bundle.getString("data"));
            if (NetworkUtill.isConnected(activity)) {
                new RequestWithJSON(activity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity and preferences are first assigned here. onResume, which uses them through
        // getWalletBalance, runs after onViewCreated.
        activity = getActivity();
        CommonUtill.hideSoftKeyboard(activity);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("FBLOGIN"));
        initViews(view);
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);

        add_money_to_wallet.setOnClickListener(this);
        linearmain.setOnClickListener(this);
        mFirstName = preferences.getString("name", "");
        mEmailId = preferences.getString("email", "");
    }

    /**
     * On an "FBLOGIN" broadcast it only prints a line to standard output. It changes no state.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("==broadcast received");
        }
    };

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

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, ResultCallback.Action action) {
            if (action == ResultCallback.Action.WALLET_BALANCE) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result wallet balance ==" + result.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // The status is compared ignoring case. A status other than SUCCESS or
                        // fail leaves the balance text unchanged.
                        if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                            CommonUtill.write("=============Success");
                            // Reads wallet_amount from the first element of the "data" array; a
                            // missing array or element throws and is logged below. For example,
                            // "250" is shown as "250.00", while an empty value is shown as "0.00".
                            if (!TextUtils.isEmpty(jsonObject.getJSONArray("data").getJSONObject(0).getString("wallet_amount"))) {
                                if (jsonObject.getJSONArray("data").getJSONObject(0).getString("wallet_amount") != null) {
                                    wallet_total_amt.setText(jsonObject.getJSONArray("data").getJSONObject(0).getString("wallet_amount")+".00");
                                } else {
                                    wallet_total_amt.setText("0.00");
                                }
                            } else {
                                wallet_total_amt.setText("0.00");
                            }
                        } else if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                            wallet_total_amt.setText("0.00");
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        CommonUtill.hideSoftKeyboard(activity);
        // Cleared on every resume, so coming back from NetBankingList shows an empty amount field.
        add_moneyet.setText("");
        getWalletBalance();
    }

    private void initViews(View view) {
        add_money_to_wallet = (CustomButton) view.findViewById(R.id.add_money_to_wallet);
        linearmain = (LinearLayout) view.findViewById(R.id.linearmain);
        add_moneyet = (EditText) view.findViewById(R.id.add_moneyet);
        wallet_total_amt = (TextView) view.findViewById(R.id.wallet_total_amt);
    }

    /**
     * Asks for confirmation. On YES, every stored preference is cleared with a synchronous commit
     * before the Login screen starts and the host activity finishes. NO only closes the dialog.
     */
    private void logoutFromApp() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Logout");
        alertDialog.setMessage("Are you sure you want to logout?");
        alertDialog.setIcon(R.drawable.logout);

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().clear().commit();
                Intent i = new Intent(activity, Login.class);
                startActivity(i);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Values used alongside the digest helper. mFirstName and mEmailId are overwritten from
     * preferences in onViewCreated, and the rest keep these initial values.
     */
    private String mSalt = "YOUR_SALT";
    String mProductInfo = "product";
    String mFirstName = "";
    String mEmailId = "";
    String mTXNId = "";
    private String mMerchantKey = "YOUR_MERCHANT_KEY";

    // Lowercase hex digest of str with the given algorithm; empty if the algorithm is unknown
    public String hashCal(String type, String str) {
        // getBytes uses the platform default charset, so the same text always hashes the same way
        // on a given device.
        byte[] hashSequence = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashSequence);
            byte messageDigest[] = algorithm.digest();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255. For example, byte -1
                // becomes "ff", and byte 10 becomes "a", which the next line pads to "0a" so every
                // byte gives exactly two characters.
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException nsae) {
        }

        return hexString.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_money_to_wallet:
                // Blank input shows the "enter amount" toast below and opens no screen.
                if (!TextUtils.isEmpty(add_moneyet.getText().toString())) {
                    // The entered amount is rounded up to a whole number, e.g. "10.01" becomes 11
                    // and "10" stays 10. Text that is not a number, such as a lone ".", is refused.
                    try {
                        mAmount = new BigDecimal(add_moneyet.getText().toString()).setScale(0, RoundingMode.UP).intValue();
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "Please enter valid amount.", Toast.LENGTH_SHORT).show();
                        // Leaves the switch, so an invalid amount never opens the net banking
                        // list.
                        break;
                    }
                    // Connectivity is checked before opening the bank list, and being offline
                    // shows the network toast instead.
                    if (NetworkUtill.isConnected(getActivity())) {
                        startActivity(new Intent(getActivity(), NetBankingList.class));
                    } else {
                        NetworkUtill.showNetworkTost(getActivity());
                    }
                } else {
                    Toast.makeText(activity, "Please enter amount to add.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linearmain:
                // Tapping the background container closes the soft keyboard.
                CommonUtill.hideSoftKeyboard(getActivity());
                break;
        }
    }

}
