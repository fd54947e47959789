/*
 * Lists the signed-in user's notifications in a RecyclerView and marks one read when its row is
 * tapped. Once the view exists it loads preferences and posts the stored user id to the list
 * endpoint. The JSON reply reaches resultCallback, which fills notificationList and either creates
 * the adapter or refreshes it. Tapping an unread row records its position in clickPos and posts a
 * mark-read request through the same callback. On success that callback flags the entry read,
 * saves the new unread count and fetches the whole list again. The adapter holds the fragment's
 * own notificationList object, so clearing and refilling it changes what the rows show.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    Activity mActivity;
    SharedPreferences preferences;
    RecyclerView recycler_notification;
    TextView no_record_tv;
    CustomViewAdapter customViewAdapter;
    /**
     * Formatted time of the row being bound; shared by every row and overwritten on each bind.
     */
    String dateTime = "";
    /**
     * Filled only from a successful list response; the adapter keeps this same object, not a copy.
     */
    private ArrayList<JSONObject> notificationList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Position of the last tapped unread row; stays -1 until a row is tapped.
     */
    private int clickPos = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found and preferences loaded before the request, since the request reads
        // user_id and access_token and its callback writes to the views.
        mActivity = getActivity();
        CommonUtill.hideSoftKeyboard(mActivity);
        CommonUtill.statusBarColor(getActivity());
        findid(view);
        preferences = mActivity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        getNotificationList();
    }

    private void findid(View view) {
        recycler_notification = (RecyclerView) view.findViewById(R.id.recycler_notification);
        no_record_tv = (TextView) view.findViewById(R.id.no_record_tv);
    }

    private void getNotificationList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // A missing user_id is sent as an empty string rather than skipping the request.
            jsonObject.put("id_user", preferences.getString("user_id", ""));
            CommonUtill.write("REsultUSER_NOTIFICATION_LIST" + jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            // The access token is appended directly to the endpoint URL instead of being sent in
            // the JSON body.
            bundle.putString("url", Urls.NotificationList + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.USER_NOTIFICATION_LIST);

            // When offline, only a toast appears and no request is sent, so the list stays empty
            // until the fragment's view is created again.
            if (NetworkUtill.isConnected(mActivity)) {
                new RequestWithJSON(mActivity, bundle, resultCallback).execute();
                CommonUtill.write("REsultUSER_NOTIFICATION_LISTInput" + bundle);
            } else {
                NetworkUtill.showNetworkTost(mActivity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback serves both the list request and the mark-read request, dispatched on the
     * action stored in each request's bundle.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.USER_NOTIFICATION_LIST) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result USER_NOTIFICATION_LIST==" + result.toString());
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        // "data" is read only on success, so a failure without it still shows
                        // the empty-state view.
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            JSONArray dataArray = object.getJSONArray("data");
                            // Cleared before refilling so a reload, such as the one after marking
                            // a row read, does not duplicate entries.
                            notificationList.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                notificationList.add(dataArray.getJSONObject(i));
                            }
                            // The adapter and layout manager are attached only on the first
                            // successful load; later loads just refresh the existing adapter.
                            if (customViewAdapter == null) {
                                customViewAdapter = new CustomViewAdapter(mActivity, notificationList);
                                mLayoutManager = new LinearLayoutManager(mActivity);
                                recycler_notification.setLayoutManager(mLayoutManager);
                                recycler_notification.setAdapter(customViewAdapter);
                            } else {
                                customViewAdapter.notifyDataSetChanged(notificationList);
                            }
                        } else {
                            // A non-success status hides the list and shows the empty-state text
                            // instead.
                            no_record_tv.setVisibility(View.VISIBLE);
                            recycler_notification.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else if (action == Action.User_MARK_NOTIFICATION_READ) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result User_MARK_NOTIFICATION_READ==" + result.toString());
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        // The reply must contain a "data" array even though it is not used;
                        // without one, the catch logs the error and nothing is updated.
                        object.getJSONArray("data");
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            // clickPos was set by the row tap that sent this request; the local
                            // entry is marked read at once, before the reload replaces it.
                            notificationList.get(clickPos).put("status", "read");
                            CommonUtill.write("UnReadNotificationCount===" + object.getString("unreadNotificationCount"));
                            // commit writes synchronously, and the count is stored as the string
                            // the server returned.
                            preferences.edit().putString("UNRead_count", object.getString("unreadNotificationCount")).commit();
                            // Reloads the full list so the rows reflect the server's state after
                            // the update.
                            getNotificationList();
                            CommonUtill.write("UnReadNotificationCountAftrerrr===" + object.getString("unreadNotificationCount"));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }
    };

    class CustomViewAdapter extends RecyclerView.Adapter<CustomViewAdapter.ViewHolder> {

        private Activity mContext;
        ArrayList<JSONObject> list = new ArrayList<>();

        /**
         * Keeps the passed list reference, so changes made to notificationList are visible to the
         * adapter.
         */
        CustomViewAdapter(Activity mContext, ArrayList<JSONObject> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * Swaps the backing list, then asks the RecyclerView to rebind every row.
         */
        void notifyDataSetChanged(ArrayList<JSONObject> list) {
            this.list = list;
            super.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CustomViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_notification_item, parent, false);
            return new CustomViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewAdapter.ViewHolder holder, final int position) {
            try {

                // The input pattern accepts a one-digit hour or second; the output pattern gives a
                // 12-hour time with an AM/PM marker and uses the device's default locale for month
                // names.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:s", Locale.ENGLISH);
                DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");

                try {
                    // The dateTime field is shared by every row, so when parsing fails the row
                    // shows its own created_on as sent.
                    Date date = inputFormat.parse(list.get(position).getString("created_on"));
                    dateTime = outputFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    dateTime = list.get(position).getString("created_on");
                }

                // getString throws when "notification" is absent, which skips the rest of this
                // row's binding through the outer catch.
                holder.message_text.setText(list.get(position).getString("notification"));

                if (list.get(position).has("notification")) {
                    if (!TextUtils.isEmpty(list.get(position).getString("notification"))) {
                        holder.message_text.setText(list.get(position).getString("notification"));
                    }
                }

                if (list.get(position).has("created_on")) {
                    // An empty created_on leaves whatever time text the recycled view already
                    // showed.
                    if (!TextUtils.isEmpty(list.get(position).getString("created_on"))) {
                        holder.time_text.setText(dateTime);
                    }
                }

                // Any status other than "read", compared ignoring case, shows the unread bullet.
                if (list.get(position).getString("status").equalsIgnoreCase("read")) {
                    holder.bullet_notification.setVisibility(View.GONE);
                } else {
                    holder.bullet_notification.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bullet is hidden at once, before the server confirms the change.
                        holder.bullet_notification.setVisibility(View.GONE);
                        try {
                            // Rows that are already read send no request.
                            if (!list.get(position).getString("status").equalsIgnoreCase("read")) {
                                // Stored so the mark-read response knows which list entry to
                                // mark read.
                                clickPos = position;
                                markReadNotification(list.get(position).getString("id_notification"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the notification id, the user id and the status "read"; the reply is handled by
         * resultCallback under User_MARK_NOTIFICATION_READ.
         */
        private void markReadNotification(String notification_id) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id_notification", notification_id);
                jsonObject.put("status", "read");
                jsonObject.put("id_user", preferences.getString("user_id", ""));
                CommonUtill.write("REsult User_MARK_NOTIFICATION_READ==" + jsonObject);

                Bundle bundle = new Bundle();
                bundle.putString("data", jsonObject.toString());
                // Like the list request, this carries the access token in the URL.
                bundle.putString("url", Urls.User_MARK_NOTIFICATION_UPDATE + preferences.getString("access_token", ""));
                bundle.putSerializable("action", ResultCallback.Action.User_MARK_NOTIFICATION_READ);
                CommonUtill.write("REsult User_MARK_NOTIFICATION_READ==" + bundle);
                if (NetworkUtill.isConnected(mActivity)) {
                    new RequestWithJSON(mActivity, bundle, resultCallback).execute();
                    CommonUtill.write("REsult User_MARK_NOTIFICATION_READInput==" + bundle);

                } else {
                    NetworkUtill.showNetworkTost(mActivity);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView message_text, time_text;
            LinearLayout ll_main, bullet_notification;

            public ViewHolder(View view) {
                super(view);
                message_text = (TextView) view.findViewById(R.id.message_text);
                time_text = (TextView) view.findViewById(R.id.time_text);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                bullet_notification = (LinearLayout) view.findViewById(R.id.bullet_notification);
            }
        }
    }
}
