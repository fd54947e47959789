/*
 * Posts a string body on a background thread while a loading dialog the user cannot cancel is
 * shown, then passes the response to a callback. The constructor reads the action, URL and body
 * from the Bundle under the keys "action", "url" and "data". onPreExecute shows the dialog,
 * doInBackground posts, and onPostExecute dismisses the dialog before calling back.
 */
package com.melsafen.payswift.webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;

public class RequestWithJSON extends AsyncTask {
	ResultCallback.Action action;
	Context context;
	ResultCallback callback;
	ProgressDialog dialog;

	String inputData;
	String url;

	public RequestWithJSON(Context context, Bundle bundle, ResultCallback listner) {
		super();
		this.context = context;
		this.dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Loading...");
		this.callback = listner;
		action = (ResultCallback.Action) bundle.getSerializable("action");
		url = bundle.getString("url");
		inputData = bundle.getString("data");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}

	}

	@Override
	protected Object doInBackground(Object... params) {

		// An empty or null input only skips this log line, and the POST is still sent.
		if (!TextUtils.isEmpty(inputData) ) {
			CommonUtill.print("input ==" + inputData);
		}
		
		CommonUtill.print("input url==" + url);
		Object response = NetworkUtill.sendDataByPOST(url, inputData);
		// Mapping null to an empty string means onPostExecute always reaches the callback.
		if (response == null) {
			return "";
		}
		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the callback, so it is off screen when the callback runs.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result != null) {
			callback.onResult(result, action);
		}
	}

}
