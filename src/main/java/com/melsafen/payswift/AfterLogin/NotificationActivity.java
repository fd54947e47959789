/*
 * Shows the user's notifications in a RecyclerView. onCreate starts a server request for the list,
 * keyed by the stored user id with the access token in the URL, and installs an adapter that
 * shares the notificationList object with the activity. The reply arrives in resultCallback, which
 * refills that list in place and refreshes the adapter, or shows the no-record text when the
 * status is not success. A mark-read request uses the same callback: on success it flags the entry
 * at clickPos as read and fetches the whole list again.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.HeaderItemDecoration;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recycler_notification;
    SharedPreferences preferences;
    Activity mActivity;
    TextView no_record_tv;
    CustomViewAdapter customViewAdapter;
    /**
     * Owned by the activity but handed to the adapter by reference, so clearing and refilling it
     * here changes what the adapter shows.
     */
    private ArrayList<JSONObject> notificationList = new ArrayList<>();
    /**
     * Index of the notification being marked read, where -1 means none. It must point at a valid
     * entry before a mark-read success arrives. notificationList.get(-1) throws
     * IndexOutOfBoundsException, which the JSONException catch does not handle.
     */
    private int clickPos = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_list);
        mActivity = NotificationActivity.this;
        CommonUtill.statusBarColor(mActivity);
        preferences = getSharedPreferences("App_preference", MODE_PRIVATE);
        initView();
        setHeader("NOTIFICATION");
        // Header height comes from a 30dp dimension. Only position 0 counts as a section start, so
        // one header with the fixed text "test" is drawn above the first item.
        final HeaderItemDecoration sectionItemDecoration = new HeaderItemDecoration(getResources().getDimensionPixelSize(R.dimen.size_30dp), true, new HeaderItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                return position == 0;
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return "test";
            }
        });

        // The request is started before the adapter is created. If the reply finds
        // customViewAdapter still null, the callback builds and installs one itself; otherwise it
        // refreshes the one made here.
        getNotificationList();
        customViewAdapter = new CustomViewAdapter(mActivity, notificationList);
        mLayoutManager = new LinearLayoutManager(mActivity);
        recycler_notification.setLayoutManager(mLayoutManager);
        recycler_notification.setAdapter(customViewAdapter);
        recycler_notification.addItemDecoration(sectionItemDecoration);
    }

    private void initView() {
        recycler_notification = (RecyclerView) findViewById(R.id.recycler_notification);
        no_record_tv = (TextView) findViewById(R.id.no_record_tv);
    }

    public void setHeader(String title) {
        // The header views are looked up on each call, so setHeader must run after setContentView.
        TextView tv_header_title = (TextView) findViewById(R.id.headerTVLeft);
        LinearLayout backArrow = (LinearLayout) findViewById(R.id.backArrow);
        tv_header_title.setVisibility(View.VISIBLE);
        backArrow.setVisibility(View.VISIBLE);
        tv_header_title.setText(title);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtill.hideSoftKeyboard(NotificationActivity.this);
                finish();
            }
        });
    }

    private void getNotificationList() {
        try {
            JSONObject obj = new JSONObject();
            // An empty string is sent when no user id is stored.
            obj.put("id_user", preferences.getString("user_id", ""));
            CommonUtill.write("REsultUSER_NOTIFICATION_LIST" + obj);
            Bundle data = new Bundle();
            data.putString("data", obj.toString());
            data.putString("url", Urls.NotificationList + preferences.getString("access_token", "")
            );
            data.putSerializable("action", ResultCallback.Action.USER_NOTIFICATION_LIST);
            // With no connection only a toast is shown and the list stays empty.
            if (NetworkUtill.isConnected(mActivity)) {
                new RequestWithJSON(mActivity, data, resultCallback).execute();
                CommonUtill.write("REsultUSER_NOTIFICATION_LISTInput" + data.getString("data"));
            } else {
                NetworkUtill.showNetworkTost(mActivity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.USER_NOTIFICATION_LIST) {
                if (result != null) {
                    CommonUtill.write("ResultCallback == result USER_NOTIFICATION_LIST==" + result.toString());
                    try {
                        JSONObject objResult = new JSONObject(String.valueOf(result));
                        // "data" is read only on success, so a failure without it still shows
                        // the no-record view.
                        if (objResult.getString("status").equalsIgnoreCase("success")) {
                            // A success reply without a "data" array throws and is logged, leaving
                            // the previous list unchanged.
                            JSONArray jsonArray = objResult.getJSONArray("data");


                            // Cleared and refilled in place rather than replaced, so the adapter,
                            // which holds this same list object, sees the new entries.
                            notificationList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                notificationList.add(jsonArray.getJSONObject(i));
                            }

                            // True only if the reply arrives before onCreate has created the
                            // adapter. The callback then sets up the adapter and layout manager
                            // itself.
                            if (customViewAdapter == null) {
                                customViewAdapter = new CustomViewAdapter(mActivity, notificationList);
                                mLayoutManager = new LinearLayoutManager(mActivity);
                                recycler_notification.setLayoutManager(mLayoutManager);
                                recycler_notification.setAdapter(customViewAdapter);

                            } else {
                                // Passes the same list the adapter already holds, so this only
                                // triggers a redraw.
                                customViewAdapter.notifyDataSetChanged(notificationList);

                            }

                        } else {
                            // A non-success status hides the list and shows the no-record text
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
                        JSONObject objResult = new JSONObject(String.valueOf(result));
                        // Requires a "data" array although its value is not used. Without one, the
                        // JSONException skips the read update.
                        objResult.getJSONArray("data");
                        if (objResult.getString("status").equalsIgnoreCase("success")) {
                            // Marks the clicked entry read, keeping its other fields. The reload
                            // then clears and replaces it.
                            notificationList.get(clickPos).put("status", "read");
                            // Reloads the list from the server so the screen shows the server's
                            // current state.
                            getNotificationList();

                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }
    };

    /**
     * RecyclerView adapter over its own list field. That field starts as the activity's
     * notificationList and is swapped only through notifyDataSetChanged(list).
     */
    class CustomViewAdapter extends RecyclerView.Adapter<CustomViewAdapter.ViewHolder> {

        private Activity mContext;
        ArrayList<JSONObject> list = new ArrayList<>();

        CustomViewAdapter(Activity mContext, ArrayList<JSONObject> list) {
            this.mContext = mContext;
            this.list = list;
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


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, so RecyclerView can lay it out and add
            // it itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_notification_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
        }

        /**
         * Replaces the held list and redraws everything. With the same list object it only
         * redraws.
         */
        void notifyDataSetChanged(ArrayList<JSONObject> list) {
            this.list = list;
            super.notifyDataSetChanged();
        }

        /**
         * Sends the notification id with status "read" to the mark-read URL, tagged
         * User_MARK_NOTIFICATION_READ so resultCallback takes its mark-read branch. clickPos must
         * be set to that notification's index first.
         */
        private void markReadNotification(String id_notification) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id_notification", id_notification);
                obj.put("notification_status", "read");
                CommonUtill.write("REsult User_MARK_NOTIFICATION_READ==" + obj);
                Bundle data = new Bundle();
                data.putString("data", obj.toString());
                data.putString("url", Urls.User_MARK_NOTIFICATION_UPDATE + preferences.getString("access_token", "")
                );
                data.putSerializable("action", ResultCallback.Action.User_MARK_NOTIFICATION_READ);
                CommonUtill.write("REsult User_MARK_NOTIFICATION_READ==" + data.getString("data"));
                if (NetworkUtill.isConnected(mActivity)) {
                    new RequestWithJSON(mActivity, data, resultCallback).execute();
                } else {
                    NetworkUtill.showNetworkTost(mActivity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            // Counts the held list, which is the activity's notificationList unless another list
            // has been passed in.
            return list.size();

        }
    }


}
