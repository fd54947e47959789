/*
 * Opens the bank page whose address arrives in the "netbanking_bank_url" intent extra, in a
 * WebView with JavaScript enabled. A WebViewClient shows a loading dialog when the first resource
 * loads and dismisses it when a page finishes. It also answers favicon requests itself.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsafen.payswift.R;
import com.melsafen.payswift.util.CommonUtill;

public class NetBankingURL extends AppCompatActivity {
    Activity activity;
    WebView webView;
    String bankurl;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netbankingweb);
        CommonUtill.statusBarColor(NetBankingURL.this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        webView = (WebView)findViewById(R.id.webView1);
        // Null if the extra is missing; startWebView passes it straight to loadUrl.
        bankurl= getIntent().getStringExtra("netbanking_bank_url");
        activity = this;
        startWebView(bankurl);

    }
    private void startWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serve an empty response for favicon requests
                if (url.toLowerCase().contains("/favicon.ico")) {
                    try {
                        // A response with no encoding and no data stream, so the favicon request
                        // gets an empty answer and is not fetched from the network.
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // Null lets the WebView load every other request normally.
                return null;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The dialog is created and shown on the first resource only, so resources loaded
                // after the page has finished don't show it again. onPageFinished dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
                CommonUtill.write("onLoadResource : " + url);

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CommonUtill.write("onLoadResource : onPageFinished : " + url);
                // If no resource loaded before the page finished, progressDialog is still null;
                // the resulting exception is caught here and logged.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (Exception exception) {
                    Log.e("EXCEPTION", exception.getMessage());
                }
            }
        });
        // Enabled before loadUrl so scripts on the first page run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
