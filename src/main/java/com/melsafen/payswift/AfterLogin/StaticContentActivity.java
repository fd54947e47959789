/*
 * Fetches one HTML page from the server and shows it in a WebView under a title. onCreate sends
 * the intent's "terms" extra as variable_name, with the stored access token in the URL. The
 * callback loads the returned content when the status is success. setHeader fills the title from
 * the "header" extra and wires the back arrow.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsafen.payswift.BaseActivity;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticContentActivity extends BaseActivity {

    WebView web_view;
    String content_title;
    SharedPreferences preferences;
    ProgressDialog pd;
    String variable_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        pd = new ProgressDialog(StaticContentActivity.this);
        pd.setMessage("Loading...");
        // Not cancelable, so it stays up until the callback dismisses it.
        pd.setCancelable(false);
        preferences = getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        web_view = (WebView) findViewById(R.id.web_view);
        content_title = getIntent().getStringExtra("terms");
        CommonUtill.statusBarColor(StaticContentActivity.this);
        CommonUtill.write("CONTENT TITLE==" + content_title);
        JSONObject jsonObject = new JSONObject();
        try {
            // If the "terms" extra is absent, put with a null value leaves the key out and the
            // body sent is "{}".
            jsonObject.put("variable_name", content_title);


            Bundle args = new Bundle();
            args.putString("data", jsonObject.toString());
            // The access token is appended to the URL; a missing token adds an empty string.
            args.putString("url", Urls.STATIC_CONTENT + preferences.getString("access_token", ""));
            args.putSerializable("action", ResultCallback.Action.STATIC_CONTENT);
            CommonUtill.write("CONTENT TITLE INPUT===" + args.getString("data"));
            if (NetworkUtill.isConnected(StaticContentActivity.this)) {
                if (pd != null) {
                    pd.show();
                }
                new RequestWithJSON(StaticContentActivity.this, args, resultCallback).execute();
            } else {
                // When offline no request is made, and the WebView stays empty until the activity
                // is opened again.
                NetworkUtill.showNetworkTost(StaticContentActivity.this);
            }

        } catch (JSONException e) {
            Log.wtf("error", e.getMessage());
        }

        setHeader(getIntent().getStringExtra("header"));
    }

    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            // Dismissed first, so a null result or a parse error still closes it.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {
                CommonUtill.write("STATIC_PAGE_RESULT==" + result.toString());
                try {
                    JSONObject result_obj = new JSONObject(result.toString());
                    // status, data.content and message are all read before status is checked. A
                    // response missing any of them throws, is only logged, and leaves the page
                    // blank.
                    String status = result_obj.getString("status");
                    JSONObject data = result_obj.getJSONObject("data");
                    String content = data.getString("content");
                    CommonUtill.write("STATIC_PAGE_CONTENT==" + content);
                    String message = result_obj.getString("message");

                    if (status.equalsIgnoreCase("success")) {

                        // The HTML is loaded from the string as UTF-8 text/html, with an empty
                        // base URL and no history URL.
                        web_view.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
                    }
                } catch (JSONException e) {
                    Log.wtf("error", e.getMessage());
                }
            }
        }
    };


    /**
     * Makes the header and back arrow visible and sets the title. A missing "header" extra passes
     * null, which TextView shows as empty text.
     */
    public void setHeader(String title) {
        TextView header = findViewById(R.id.headerTVLeft);
        LinearLayout backArrow = findViewById(R.id.backArrow);

        header.setVisibility(View.VISIBLE);
        backArrow.setVisibility(View.VISIBLE);

        header.setText(title);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtill.hideSoftKeyboard(StaticContentActivity.this);
                CommonUtill.hideSoftKeyboard(StaticContentActivity.this);
                finish();
            }
        });
    }
}
