/*
 * Shows a searchable list of banks and hands the tapped bank's name and id back to the calling
 * activity as its result. Each resume reads a JSON bank list cached in shared preferences. When
 * that cache is empty, it asks the server for the list with the stored access token, and the
 * callback fills the list instead. Either way every bank lands in searchlist, the full set, and
 * the adapter is bound to it. Typing in the search box filters that full set by name into a new
 * list for display. Tapping a row sets RESULT_OK and finishes.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.ProgressDialog;
import android.content.Context;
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

public class SearchBankList extends BaseActivity implements View.OnClickListener {
    /**
     * Null until a list first loads. The search watcher skips filtering while it is null, and
     * showbankData uses it to choose between building an adapter and refreshing the existing one.
     */
    bankCodeAdapter bankCodeAdapter;
    ListView bankCodes;
    ProgressDialog dialog;
    String bankcode, bankname;
    /**
     * This is the list on display. Once the adapter is built, it is the same object as searchlist
     * until a filter replaces it with a list of matches, or a reload of the cache with a new list.
     */
    ArrayList<JSONObject> bankCodeList;
    JSONObject parent;
    SharedPreferences preferences;

    EditText searchEditText;
    boolean isSearching = false;

    /**
     * The full set of banks that filter always searches. Both loaders clear and refill this same
     * object rather than replacing it, so an adapter built on it sees the new contents.
     */
    ArrayList<JSONObject> searchlist;
    LinearLayout backArrow;
    TextView cancel;

    CustomTextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list);
        // Keeps the keyboard down when the screen opens, even though the search field is in the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CommonUtill.statusBarColor(SearchBankList.this);


        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);

        bankCodeList = new ArrayList<JSONObject>();
        searchlist = new ArrayList<JSONObject>();

        searchEditText = (EditText) findViewById(R.id.searchEt);
        searchEditText.setHint("Search");

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");

        bankCodes = (ListView) findViewById(R.id.listView);

        backArrow = (LinearLayout) findViewById(R.id.backArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancel = (TextView) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtill.hideSoftKeyboard(SearchBankList.this);
                // Clearing the text fires onTextChanged with an empty string, which filter treats
                // as show-all, so the full list comes back.
                searchEditText.setText("");
            }
        });

        headerText = (CustomTextView) findViewById(R.id.headerTVLeft);
        headerText.setText("SEARCH BANK");

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // the adapter exists only once the bank list has been loaded
                if (bankCodeAdapter != null) {
                    // The query is trimmed first, so a query of only spaces shows every bank, and
                    // " sav " searches for "sav".
                    bankCodeAdapter.filter(text.trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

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
        // A missing or empty cached list (the default is "") triggers a server fetch. Any stored
        // string, even invalid JSON, goes to showbankData instead.
        if (TextUtils.isEmpty(preferences.getString(Constants.Bank_Json_result, ""))) {
            if (NetworkUtill.isConnected(SearchBankList.this)) {
                dialog.show();
                Bundle bundle = new Bundle();
                JSONObject loginObj = new JSONObject();
                // The request body is an empty JSON object; the access token is appended to the
                // URL.
                bundle.putString("data", loginObj.toString());
                bundle.putString("url", Urls.User_BankList + preferences.getString("access_token", ""));
                bundle.putSerializable("action", ResultCallback.Action.BANK_LIST);
                CommonUtill.write("ResultSignup" + bundle.getString("data"));
                if (NetworkUtill.isConnected(SearchBankList.this)) {
                    new RequestWithJSON(SearchBankList.this, bundle, resultCallback).execute();
                } else {
                    NetworkUtill.showNetworkTost(SearchBankList.this);
                }

            } else {
                Toast.makeText(SearchBankList.this, "Please check your connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            showbankData();
        }
    }


    /**
     * Rebuilds the list from the cached JSON, which must hold a "data" array of bank objects. An
     * empty array leaves the current list and adapter as they were, and a parse error is only
     * logged. On the first load the adapter is built on searchlist. On later loads the old adapter
     * is refreshed while bankCodeList points at the fresh copy, which holds the same banks.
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
                    bankCodeList = new ArrayList<JSONObject>();
                    searchlist.clear();
                    for (int i = 0; i < bank_data_array.length(); i++) {
                        JSONObject objData = bank_data_array.getJSONObject(i);

                        bankCodeList.add(objData);

                    }
                    searchlist.addAll(bankCodeList);
                    if (bankCodeAdapter == null) {
                        bankCodeAdapter = new bankCodeAdapter(searchlist);
                        bankCodes.setAdapter(bankCodeAdapter);
                    } else {
                        bankCodeAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Dismissed before any check, so the dialog also goes away for another action, a null
            // result or a bad response.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (action == ResultCallback.Action.BANK_LIST && result != null) {
                CommonUtill.write("ResultCallback == result ==" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    // Only "SUCCESS" and "fail", in any letter case, are acted on; any other
                    // status leaves the screen unchanged. "fail" closes the screen with no result
                    // set.
                    if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                        searchlist.clear();
                        for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {

                            JSONObject bank_data = jsonObject.getJSONArray("data").getJSONObject(i);
                            // getString returns the name as a string, and putting it back stores
                            // it in that form. A bank without "bank_name" throws here and ends the
                            // loop, and the error is only logged.
                            bank_data.put("bank_name", bank_data.getString("bank_name"));

                            CommonUtill.write("=============jsonObject" + bank_data);
                            searchlist.add(bank_data);
                        }


                        // A new adapter is built on every successful response. Its constructor
                        // points bankCodeList at searchlist, so the full list shows, and any text
                        // in the search box is not reapplied until it changes.
                        bankCodeAdapter = new bankCodeAdapter(searchlist);
                        bankCodes.setAdapter(bankCodeAdapter);

                    } else if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        finish();
                    }

                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
            }
        }
    };


    @Override
    public void onClick(View v) {

    }

    /**
     * Shows the outer bankCodeList, not a list of its own. The constructor and the private
     * notifyDataSetChanged only repoint that field, so getCount, getView and the click handler
     * read whatever list it holds at that moment.
     */
    public class bankCodeAdapter extends BaseAdapter {
        public bankCodeAdapter(ArrayList<JSONObject> bankCodeList) {
            SearchBankList.this.bankCodeList = bankCodeList;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            bankHolder listViewHolder;
            if (view == null) {
                listViewHolder = new bankHolder();
                view = getLayoutInflater().inflate(R.layout.activity_search_holder, null);
                listViewHolder.bankName = (TextView) view.findViewById(R.id.countryname);
                listViewHolder.bankCode = (TextView) view.findViewById(R.id.countrycode);
                view.setTag(listViewHolder);
            } else {
                listViewHolder = (bankHolder) view.getTag();
            }


            try {
                // If this bank has no "bank_name", the exception skips both the text and the
                // listener. A recycled row then keeps its previous text and click handler.
                listViewHolder.bankName.setText(bankCodeList.get(i).getString("bank_name"));

                // The listener looks up position i in bankCodeList only when tapped, so it picks
                // from whichever list is displayed at that time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonUtill.hideSoftKeyboard(SearchBankList.this);

                        Intent intent = new Intent();
                        try {
                            intent.putExtra("bank_name", bankCodeList.get(i).getString("bank_name"));
                            intent.putExtra("id", bankCodeList.get(i).getString("id_bank"));

                            // The result intent carries "bank_name" and "id", the latter taken
                            // from "id_bank".
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            Log.wtf("error", e.getMessage());
                        }
                    }
                });


            } catch (JSONException e) {
                Log.wtf("error", e.getMessage());
            }

            return view;
        }

        class bankHolder {
            TextView bankName, bankCode;
        }


        /**
         * Matches a case-insensitive substring anywhere in the name, always against the full
         * searchlist, so each query is independent of the one before. For example "sav" matches
         * both "City Savings" and "SAVERS BANK". An empty query copies every bank into the new
         * list. Banks without "bank_name" are logged and left out.
         */
        void filter(String str) {

            ArrayList<JSONObject> matchesFound = new ArrayList<JSONObject>();

            if (str.length() > 0) {
                for (int i = 0; i < searchlist.size(); i++) {

                    try {
                        if (searchlist.get(i).getString("bank_name").toLowerCase().contains(str.toLowerCase())) {
                            matchesFound.add(searchlist.get(i));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }

                }
            } else {
                matchesFound.addAll(searchlist);
            }


            // Goes through the outer field, which holds this adapter when the search watcher calls
            // filter, to swap in the matches and redraw.
            bankCodeAdapter.notifyDataSetChanged(matchesFound);
        }

        /**
         * Overloads the base notifyDataSetChanged with a list argument. The list first becomes the
         * displayed one, then the ListView is told to redraw.
         */
        private void notifyDataSetChanged(ArrayList<JSONObject> bankCodeList) {
            SearchBankList.this.bankCodeList = bankCodeList;
            super.notifyDataSetChanged();
        }
    }

}
