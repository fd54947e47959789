/*
 * Runs a Google+ sign-in through a GoogleApiClient and hands the signed-in user's profile back to
 * the calling activity as a result Intent. onCreate builds the client and marks sign-in as
 * requested, and onStart connects. A failed connection that has a resolution is stored and
 * launched as a resolution screen under RC_SIGN_IN. onActivityResult clears the in-progress flag
 * and reconnects. onConnected then reads the profile, puts id, email, gender, photo URL, name and
 * birthday into the result Intent, clears the default account and finishes. The callbacks share
 * mIntentInProgress and mSignInClicked to decide when a failure should open a resolution.
 */
package com.melsafen.payswift.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.melsafen.payswift.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * LoginToSocial_lat activity for Social login.
 * (Google+)
 * 
 *
 */
public class LoginToSocial_lat extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener 

{

	private static final String TAG = "MainActivity";
	Activity con; // Activity Object
	/**
	 * Stays empty unless GET_ACCOUNTS is granted when the profile is read, so the "email" extra
	 * can be an empty string.
	 */
	String email = ""; // email address of a user.
	/**
	 * Request code passed to startResolutionForResult; onActivityResult finishes the activity for
	 * any other code.
	 */
	int RC_SIGN_IN = 101;
	/**
	 * A single result Intent, filled with profile extras in getProfileInformation and returned
	 * through setResult.
	 */
	Intent intent = new Intent();
	/**
	 * Pixel size written over the last two characters of the profile photo URL.
	 */
	private static final int PROFILE_PIC_SIZE = 400;



	/**
	 * A flag indicating that a PendingIntent is in progress and prevents us
	 * from starting further intents.
	 */
	private boolean mIntentInProgress;

	/**
	 * Set when sign-in is requested and cleared on connection or on a resolution that was not
	 * RESULT_OK; onConnectionFailed only launches a resolution while it is true.
	 */
	private boolean mSignInClicked;

	/**
	 * Latest failure that has a resolution, updated only while no resolution screen is open;
	 * resolveSignInError does nothing while it is null.
	 */
	private ConnectionResult mConnectionResult;
	
	private GoogleApiClient mGoogleApiClient;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader);
		con = this;
		// Logs the signing key hashes before any sign-in work starts.
		GetKeyhash();
		/*
		 * Building the GoogleApiClient
		 */
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		// No connection attempt has failed yet, so mConnectionResult is still null and this call
		// only sets mSignInClicked; the resolution screen opens later from onConnectionFailed,
		// after onStart connects.
		signInWithGplus();
	}

	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {
		try {
			if (mConnectionResult != null) {
				if (mConnectionResult.hasResolution()) {
					try {
						// Set before launching, so onConnectionFailed stops replacing
						// mConnectionResult while the resolution screen is open.
						mIntentInProgress = true;
						mConnectionResult.startResolutionForResult(this,RC_SIGN_IN);
					} catch (IntentSender.SendIntentException e) {
						Log.e("Exception", "Exception", e);
						// If the resolution cannot be launched, the flag is cleared and a fresh
						// connect produces a new failure result to try again.
						mIntentInProgress = false;
						mGoogleApiClient.connect();
					}
				}
			}
		} catch (NullPointerException e) {
			Log.e("Tag", "Exception", e);
		} catch (Exception e) {
			Log.e("Tag", "Exception", e);
		}
	}

	/**
	 * Google Login action
	 * 
	 * @param type
	 */
	public void social_connect(String type) {
		// Replaces the client built in onCreate and repeats the sign-in request; type is not read.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		signInWithGplus();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects after a suspension; the resulting onConnected or onConnectionFailed carries
		// the sign-in flow on.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Called when connecting to Google Play services fails.
	 * */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Failures without a resolution show the Play services error dialog and stop here, leaving
		// the activity open.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}

		if (!mIntentInProgress) {
			// Store the ConnectionResult for later usage
			mConnectionResult = result;

			if (mSignInClicked) {
				// Sign-in was requested, so try to resolve the error.
				resolveSignInError();
			}
		}
	}

	/**
	 * Sign-in into google
	 * */
	private void signInWithGplus() {
		// A request made while a connection attempt is running is ignored, since that attempt ends
		// in onConnected or onConnectionFailed.
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}

	/**
	 * Called when activity gets visible. Connects to Google Play services.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect(); // Connect to the Google API client
		}
	}

	/**
	 * Called when activity gets invisible. Disconnect from Google API client.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Disconnects only a connected client; onStart connects again when the activity becomes
		// visible.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Callback method for result
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		/**
		 * Callback method for checking the request Code
		 */
		System.out.println("requestCode123456" + requestCode + "resultCode"
				+ responseCode + "data" + intent);
		// A resolution that did not end in RESULT_OK clears the sign-in request, so later failures
		// do not reopen the account picker.
		if (requestCode == RC_SIGN_IN) {
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}
			// Cleared for every result on this code, so later failures are stored again.
			mIntentInProgress = false;
			// Reconnects so that a successful resolution ends in onConnected.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}

		} else {
			finish();
		}
		// A non-OK result finishes the activity even on the RC_SIGN_IN path, after the reconnect
		// above has started; any other request code has already finished in the else branch.
		if (responseCode != Activity.RESULT_OK) {
			finish();
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Sign-in is done, so later connection failures no longer open a resolution.
		mSignInClicked = false;
		getProfileInformation();

	}

	/**
	 * This method is used for getting the Google plus user information.
	 */
	private void getProfileInformation() {
		System.out.println("birthday");
		try {
			// A null person shows a toast and finishes without setting a result.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				System.out.println("====result"
						+ Plus.PeopleApi.getCurrentPerson(mGoogleApiClient));
				Person contactDetails = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				String name = contactDetails.getDisplayName();
				String personPhotoUrl = contactDetails.getImage().getUrl();
				// Drops the last two characters and appends PROFILE_PIC_SIZE, so a URL ending in
				// "50" ends in "400" instead.
				personPhotoUrl = personPhotoUrl.substring(0,
						personPhotoUrl.length() - 2)
						+ PROFILE_PIC_SIZE;
				int gender = contactDetails.getGender();
				String birthday = "";
				if (contactDetails.hasBirthday()) {

					SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

					SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

					// For "1990-03-15" the output is "15 Mar 1990", with the month name in the
					// default locale; a string that does not parse throws, and the outer catch
					// finishes the activity.
					Date dt = inputFormat.parse(contactDetails.getBirthday());
					birthday = outputFormat.format(dt);
				}
				System.out.println("birthday" + birthday);
				String googlePlusId = contactDetails.getId();
				System.out.println("social_id== user_name" + name
						+ "personPhoto" + personPhotoUrl + "gender" + gender
						+ "gplus_id" + googlePlusId);
				// Without GET_ACCOUNTS the account name is not read, and email keeps its earlier
				// value.
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
					System.out.println("inside the permission check");
				} else {
					email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				}
				System.out.println("after permission check");
				Log.e(TAG, "email: " + email);
				try {
					intent.putExtra("id", googlePlusId);
					intent.putExtra("email", email);
					// Gender code 1 is sent as "Female"; every other value is sent as "Male".
					intent.putExtra("gender", gender == 1 ? "Female"
							: "Male");
					if (personPhotoUrl != null) {
						intent.putExtra("profile_pic_name", personPhotoUrl);
					} else {
						intent.putExtra("profile_pic_name", "");
					}
					intent.putExtra("name", name);
					if (birthday != null) {
						intent.putExtra("birthday", birthday);
					} else {
						intent.putExtra("birthday", "");
					}
					System.out.println("near the set result");
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					setResult(Activity.RESULT_OK, intent);
					finish();

				} catch (Exception e) {
					System.out.println("inside the catch block");
					Log.e("Tag", "Exception", e);
					finish();
				}
			} else {
				Toast.makeText(this, "Person information is null",
						Toast.LENGTH_LONG).show();
				finish();
			}

		} catch (Exception e) {

			// Any failure while reading the profile closes the activity with no result set.
			Log.e("Tag", "Exception", e);
			System.out.println("inside the exception==2");
			finish();
		}

	}

	/**
	 * Logs the key hashes of the app signatures to Logcat.
	 */
	private void GetKeyhash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Each signing certificate is hashed with SHA and logged in Base64, one log line per
			// signature.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));

			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Tag", "Exception", e);
		} catch (NoSuchAlgorithmException e) {
			Log.e("Tag", "Exception", e);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
