/*
 * Shows a searchable list of net-banking banks and hands the chosen one to NetBankingURL. On
 * resume the list comes either from a JSON string cached in shared preferences (showbankData) or,
 * when that string is empty, from a server request whose reply arrives in resultCallback. Both
 * paths fill searchlist with the full set of bank objects and install one bankCodeAdapter on the
 * ListView. Typing in the search box runs the adapter's filter over searchlist, and the adapter
 * swaps the activity's bankCodeList for the matches, so searchlist must stay the unfiltered
 * source. Tapping a row starts NetBankingURL with that bank's name, URL and id and closes this
 * screen.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Constants;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBankingList extends BaseActivity implements View.OnClickListener {
    ProgressDialog dialog;
    LinearLayout backArrow;
    TextView cancel;
    SharedPreferences preferences;
    ListView bankCodes;
    EditText searchEditText;
    String bankcode, bankname;
    bankCodeAdapter bankCodeAdapter;
    /**
     * The full, unfiltered bank list. filter() reads only from here, so it must hold every bank
     * before a search runs. Both loaders clear it before refilling, so a reload does not duplicate
     * entries.
     */
    ArrayList<JSONObject> searchlist;
    boolean isSearching = false;
    CustomTextView headerText;
    /**
     * The list the adapter currently shows. The adapter constructor, filter() and showbankData()
     * repoint this field, so after a server load it is the same object as searchlist until the
     * first filter.
     */
    ArrayList<JSONObject> bankCodeList;
    JSONObject parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CommonUtill.statusBarColor(NetBankingList.this);
        preferences = getSharedPreferences("App_preference", MODE_PRIVATE);
        bankCodeList = new ArrayList<>();
        searchlist = new ArrayList<>();


        searchEditText = (EditText) findViewById(R.id.searchEt);
        searchEditText.setHint("Search");

        // Not cancelable, so the user waits until resultCallback dismisses it after the server
        // reply.
        dialog = new ProgressDialog(NetBankingList.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");

        bankCodes = (ListView) findViewById(R.id.listView);
        backArrow = (LinearLayout) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetBankingList.this.finish();
            }
        });
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtill.hideSoftKeyboard(NetBankingList.this);
                // Clearing the text fires onTextChanged with an empty string, which makes filter()
                // restore the full list.
                searchEditText.setText("");
            }
        });
        headerText = (CustomTextView) findViewById(R.id.headerTV);
        headerText.setText("SEARCH BANK");

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                String text = charSequence.toString();
                // The adapter only exists once the bank list has been loaded
                if (bankCodeAdapter != null) {
                    // Trimmed so leading or trailing spaces don't stop a match. A blank query
                    // becomes empty and shows every bank.
                    bankCodeAdapter.filter(text.trim());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty cached result means no bank list is stored, so the list is requested from the
        // server. Otherwise the cached JSON is parsed locally. This runs on every resume, so
        // returning to the screen reloads the list.
        if (TextUtils.isEmpty(preferences.getString(Constants.Bank_Json_result, ""))) {
            if (NetworkUtill.isConnected(NetBankingList.this)) {
                // Shown before the request starts. resultCallback dismisses it whatever the reply.
                dialog.show();
                // The request body is an empty JSON object, and the access token travels in the
                // URL instead.
                JSONObject obj = new JSONObject();
                Bundle data = new Bundle();
                data.putString("data", obj.toString());
                data.putString("url", Urls.User_NetBAnkingList + preferences.getString("access_token", ""));
                data.putSerializable("action", ResultCallback.Action.NETBANK_LIST);
                CommonUtill.write("ResultSignup" + data.getString("data"));
                if (NetworkUtill.isConnected(NetBankingList.this)) {
                    new RequestWithJSON(NetBankingList.this, data, resultCallback).execute();
                } else {
                    NetworkUtill.showNetworkTost(NetBankingList.this);
                }

            } else {
                Toast.makeText(NetBankingList.this, "Please check your connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            showbankData();
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Dismissed first so the dialog closes even when the reply is null, has another action
            // or fails to parse.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (action == Action.NETBANK_LIST) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject objResult = new JSONObject(String.valueOf(result));
                        // A missing "status" key throws JSONException, which is logged and leaves
                        // the list unchanged.
                        if (objResult.getString("status").equalsIgnoreCase("SUCCESS")) {
                            searchlist.clear();
                            // Each entry must carry "netbanking_bank_name". getString throws for
                            // one without it, which ends the loop in the catch before the new
                            // adapter is created: the entries added so far stay in searchlist, but
                            // nothing new is shown.
                            for (int i = 0; i < objResult.getJSONArray("data").length(); i++) {
                                JSONObject jsonObject = objResult.getJSONArray("data").getJSONObject(i);
                                jsonObject.put("netbanking_bank_name", jsonObject.getString("netbanking_bank_name"));
                                CommonUtill.write("=============jsonObject" + jsonObject);
                                searchlist.add(jsonObject);
                            }

                            // The constructor points bankCodeList at searchlist itself, so until
                            // the first search the shown list and the source list are one object.
                            bankCodeAdapter = new bankCodeAdapter(searchlist);

                            bankCodes.setAdapter(bankCodeAdapter);

                        } else if (objResult.getString("status").equalsIgnoreCase("fail")) {
                            // A "fail" status closes the screen. Any other status leaves it open
                            // with the dialog already dismissed.
                            finish();
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {

    }

    /**
     * ListView adapter whose rows come from the enclosing activity's bankCodeList rather than its
     * own field. Whatever list that field points at is what getCount and getView show.
     */
    public class bankCodeAdapter extends BaseAdapter {

        public bankCodeAdapter(ArrayList<JSONObject> bankCodeList) {
            NetBankingList.this.bankCodeList = bankCodeList;
        }

        @Override
        public int getCount() {
            return bankCodeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated with a bankHolder stored as its tag, and a
            // reused row gets its holder back from the tag, avoiding findViewById on every bind.
            bankHolder bh = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_search_holder, null);
                bh = new bankHolder();
                bh.bankName = (TextView) convertView.findViewById(R.id.countryname);
                bh.bankCode = (TextView) convertView.findViewById(R.id.countrycode);

                convertView.setTag(bh);
            } else {
                bh = (bankHolder) convertView.getTag();
            }
            try {
                // A bank object without "netbanking_bank_name" is logged, and this bind then sets
                // neither text nor click listener.
                bh.bankName.setText(bankCodeList.get(position).getString("netbanking_bank_name"));

                // The listener is set on every bind, so a recycled row always opens the bank now
                // at its position rather than the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtill.hideSoftKeyboard(NetBankingList.this);

                            // NetBankingURL reads "netbanking_bank_url" to load the bank page. All
                            // three extras must exist in the bank object; otherwise the
                            // JSONException skips startActivity and the screen stays open.
                            Intent intent = new Intent(NetBankingList.this, NetBankingURL.class);
                        try {
                                intent.putExtra("netbanking_bank_name", bankCodeList.get(position).getString("netbanking_bank_name"));
                                intent.putExtra("netbanking_bank_url", bankCodeList.get(position).getString("netbanking_bank_url"));
                                intent.putExtra("netbanking_bank_id", bankCodeList.get(position).getString("netbanking_bank_id"));
                                startActivity(intent);
                            // Finishing here means pressing back from the bank page does not
                            // return to this list.
                            NetBankingList.this.finish();
                        } catch (JSONException e) {
                            Log.wtf("error", e.getMessage());
                        }
                    }
                });
            } catch (JSONException e) {
                Log.wtf("error", e.getMessage());

            }
            return convertView;
        }

        /**
         * Case-insensitive substring match on the bank name against searchlist. For example "east"
         * matches "North East Bank" and "EASTERN Bank" but not "West Bank", while an empty string
         * copies every bank. Entries without a name are logged and left out.
         */
        void filter(final String text) {
            ArrayList<JSONObject> matchesFound = new ArrayList<>();
            if (text.length() > 0) {
                // Entries are checked in searchlist order, so matches keep their original order.
                for (int c = 0; c < searchlist.size(); c++) {
                    try {
                        if (searchlist.get(c).getString("netbanking_bank_name").toLowerCase().contains(text.toLowerCase())) {
                            matchesFound.add(searchlist.get(c));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else {
                matchesFound.addAll(searchlist);
            }
            // Goes through the activity's adapter field, which is this same adapter once
            // installed. It uses the overload that replaces the shown list.
            NetBankingList.this.bankCodeAdapter.notifyDataSetChanged(matchesFound);
        }

        class bankHolder {
            TextView bankName;
            TextView bankCode;
        }

        /**
         * Repoints the activity's bankCodeList to the new list before refreshing, so getCount and
         * getView read the matches. searchlist is left untouched.
         */
        private void notifyDataSetChanged(ArrayList<JSONObject> matchesFound) {
            NetBankingList.this.bankCodeList = matchesFound;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the cached server reply, which must be a JSON object with a non-empty
     * "data" array. An empty cache or an empty array leaves the current list as it is, and
     * malformed JSON is logged.
     */
    public void showbankData() {
        try {
            String bank_list_string = preferences.getString(Constants.Bank_Json_result, "");
            CommonUtill.write("=========RESULT" + bank_list_string);
            if (bank_list_string.length() > 0) {
                JSONObject bank_obj = new JSONObject(bank_list_string);
                JSONArray bank_data_array = bank_obj.getJSONArray("data");
                if (bank_data_array.length() > 0) {
                    // Loaded afresh on every resume, so each bank is listed once.
                    bankCodeList = new ArrayList<>();
                    searchlist.clear();
                    for (int i = 0; i < bank_data_array.length(); i++) {
                        JSONObject objData = bank_data_array.getJSONObject(i);
                        bankCodeList.add(objData);
                    }
                    // searchlist gets the same objects as bankCodeList but is a separate list, so
                    // a later filter that repoints bankCodeList keeps the full set here.
                    searchlist.addAll(bankCodeList);
                    // The first load installs the adapter, whose constructor sets bankCodeList to
                    // the same list. Later loads only refresh, because bankCodeList already points
                    // at the new list.
                    if (bankCodeAdapter == null) {
                        bankCodeAdapter = new bankCodeAdapter(bankCodeList);
                        bankCodes.setAdapter(bankCodeAdapter);
                    } else {
                        bankCodeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
      catch (JSONException e){
            Log.wtf("error",e.getMessage());
        }
    }
}
