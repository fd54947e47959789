/*
 * Sends a multipart form POST on a background thread and passes the response text to a callback on
 * the UI thread. The constructor stores the URL, text fields, files and action tag. doInBackground
 * posts them, and onPostExecute returns the result tagged with that action.
 */
package com.melsafen.payswift.webservices;

import android.content.Context;
import android.os.AsyncTask;

import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;

import java.io.File;
import java.util.Map;

public class RequestWithForm extends AsyncTask {
	ResultCallback.Action action;
	Context context;
	ResultCallback callback;

	Map<String, String> mapOfData;
	Map<String, File> mapOfFiles;
	String url;
	
	public RequestWithForm(Context context, String url, ResultCallback.Action action, Map<String, String> mapOfData, Map<String, File> mapOfFiles, ResultCallback listner) {
		super();
		this.context = context;
		this.callback = listner;
		this.mapOfData = mapOfData;
		this.mapOfFiles = mapOfFiles;
		this.action = action;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Object doInBackground(Object... params) {
		CommonUtill.write("input form url ==" + url);
		// mapOfData must not be null, because toString is called on it directly.
		CommonUtill.write("input form data ==" + mapOfData.toString());
		String response = NetworkUtill.executeMultipartPost(url, mapOfData, mapOfFiles);

		// A null response becomes an empty string, so the non-null check in onPostExecute passes
		// and the callback still fires when the request fails.
		if (response == null) {
			return "";
		}
		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null) {
			callback.onResult(result, action);
			CommonUtill.write("result ==" + result.toString());
		}
	}
}
