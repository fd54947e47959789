/*
 * Shows an editable profile form, pre-filled from the launching Intent's extras, and sends the
 * edited profile to the update-profile URL when the user saves. Taps on the gender rows, the date
 * picker and the image chooser change the shared `gender`, `txt_dob` and `image` state. The save
 * task reads that state together with the text fields. Saving runs in this order: validate the
 * name and mobile fields, check the connection, post a multipart form in the background, then
 * parse the JSON reply. The screen closes only when the reply's status is success. Picking a
 * picture needs camera and storage permission first, and the chosen path comes back through
 * `onActivityResult`.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsafen.payswift.R;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.ImageSelection;
import com.melsafen.payswift.util.ImageUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.util.PermissionUtill;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so `onClick` picks its action by view id for every view
 * wired up in `initClicks`.
 */
public class Activity_Edit_Profile extends Activity implements View.OnClickListener {

    LinearLayout backArrow;
    CustomTextView headerTVLeft;
    CircleImageView profile_image;
    Activity activity;
    CustomEditText et_name, et_email, et_mobile, et_address;
    CustomTextView txt_dob,edit_profile_img;
    LinearLayout male_gender_ll, female_gender_ll, calendar_ll,main_ll;
    CustomButton btn_save;
    ProgressDialog dialog;
    ImageView male_radio, female_radio;
    SharedPreferences preferences;
    private DatePickerDialog datePickerDialog;
    /**
     * Starts at the current time and then holds the last date picked, so the date picker opens on
     * that date.
     */
    Calendar dateSelected = Calendar.getInstance();
    /**
     * Request code for the image chooser; `onActivityResult` uses it to tell that chooser's result
     * apart from any other.
     */
    final int SELECT_IMAGE = 1;
    /**
     * Local path of a picture chosen on this screen. It stays empty until `onActivityResult`
     * stores a path, and the save task adds a `profile_pic` file part only when it is non-empty.
     */
    String image = "";
    /**
     * Empty unless the Intent supplies a gender or a gender row is tapped; it is posted as it
     * stands, so an unset gender is sent as empty text.
     */
    String gender = "";
    /**
     * Permissions requested with code 100 before the image chooser opens;
     * `onRequestPermissionsResult` looks for the same code.
     */
    String[] requestPermission = new String[]{Manifest.permission
            .CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean edited=false;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        activity = Activity_Edit_Profile.this;
        CommonUtill.statusBarColor(activity);
        // The save task reads `access_token` and `user_id` from this store, so it must be set
        // before a save can run.
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        // `initViews` has to run before `initClicks`, because the listeners are attached to the
        // views it looks up; in the other order those fields would still be null.
        initViews();
        initClicks();
    }

    private void initClicks() {
        calendar_ll.setOnClickListener(this);
        female_gender_ll.setOnClickListener(this);
        male_gender_ll.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        edit_profile_img.setOnClickListener(this);
        profile_image.setOnClickListener(this);
        et_name.setOnClickListener(this);
        et_email.setOnClickListener(this);
        et_mobile.setOnClickListener(this);
        et_address.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        main_ll.setOnClickListener(this);
    }

    /**
     * Each extra is applied only when present, so a missing extra leaves that field as the layout
     * defines it.
     */
    private void initViews() {
        txt_dob = (CustomTextView) findViewById(R.id.txt_dob);
        edit_profile_img = (CustomTextView) findViewById(R.id.edit_profile_img);
        headerTVLeft = (CustomTextView) findViewById(R.id.headerTVLeft);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        et_email = (CustomEditText) findViewById(R.id.et_email);
        et_mobile = (CustomEditText) findViewById(R.id.et_mobile);
        et_name = (CustomEditText) findViewById(R.id.et_name);
        et_address = (CustomEditText) findViewById(R.id.et_address);
        male_radio = (ImageView) findViewById(R.id.male_radio);
        female_radio = (ImageView) findViewById(R.id.female_radio);
        calendar_ll = (LinearLayout) findViewById(R.id.calendar_ll);
        backArrow = (LinearLayout) findViewById(R.id.backArrow);
        female_gender_ll = (LinearLayout) findViewById(R.id.female_gender_ll);
        male_gender_ll = (LinearLayout) findViewById(R.id.male_gender_ll);
        main_ll = (LinearLayout) findViewById(R.id.main_ll);
        btn_save = (CustomButton) findViewById(R.id.btn_save);
        headerTVLeft.setText("PROFILE");
        if (getIntent().hasExtra("name"))
            et_name.setText(getIntent().getStringExtra("name"));
        // An empty email extra leaves the field editable. A non-empty one is shown in the hint
        // colour and disabled, so an existing email cannot be changed here.
        if (getIntent().hasExtra("email")) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("email"))) {
                et_email.setEnabled(true);
            }else {
                et_email.setText(getIntent().getStringExtra("email"));
                et_email.setTextColor(getResources().getColor(R.color.colorDarkHint));
                et_email.setEnabled(false);
            }
        }
        if (getIntent().hasExtra("mob_no"))
            et_mobile.setText(getIntent().getStringExtra("mob_no"));
        if (getIntent().hasExtra("dob"))
            txt_dob.setText(getIntent().getStringExtra("dob"));
        if (getIntent().hasExtra("address"))
            et_address.setText(getIntent().getStringExtra("address"));
        if (getIntent().hasExtra("gender"))
            gender=getIntent().getStringExtra("gender");
        // A non-empty picture URL is loaded by Picasso, with the same drawable shown while loading
        // and on failure. An empty extra shows the default user drawable, and no extra at all
        // leaves the layout's image.
        if (getIntent().hasExtra("image")) {
            if(!TextUtils.isEmpty(getIntent().getStringExtra("image"))){
                Picasso.with(activity)
                        .load(getIntent().getStringExtra("image"))
                        .placeholder(R.drawable.a_profile_act)
                        .error(R.drawable.a_profile_act)
                        .into(profile_image);
            }else {
                profile_image.setImageResource(R.drawable.a_user);
            }
            CommonUtill.write("image from intent path=="+image);
        }
        CommonUtill.write("===gender=="+gender);
        // The match ignores case, so "female" or "MALE" also selects a radio; any other value
        // leaves both radios as the layout sets them.
        if (gender.equalsIgnoreCase("Female")) {
            male_radio.setImageResource(R.drawable.a_inactive_radio);
            female_radio.setImageResource(R.drawable.a_active_radio);
        } else if (gender.equalsIgnoreCase("Male")) {
            male_radio.setImageResource(R.drawable.a_active_radio);
            female_radio.setImageResource(R.drawable.a_inactive_radio);
        }
        // Cursors stay hidden until a field is tapped; each edit-text case in `onClick` shows the
        // cursor again.
        et_name.setCursorVisible(false);
        et_email.setCursorVisible(false);
        et_mobile.setCursorVisible(false);
        et_address.setCursorVisible(false);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.calendar_ll:
                setDateField();
                break;
            case R.id.male_gender_ll:
                gender="Male";
                male_radio.setImageResource(R.drawable.a_active_radio);
                female_radio.setImageResource(R.drawable.a_inactive_radio);
                break;
            case R.id.female_gender_ll:
                gender="Female";
                female_radio.setImageResource(R.drawable.a_active_radio);
                male_radio.setImageResource(R.drawable.a_inactive_radio);
                break;
            case R.id.backArrow:
                onBackPressed();
                break;
            // A failed check has already set an error on the field inside `validated`, so nothing
            // is sent; without a connection only the network toast appears.
            case R.id.btn_save:
                if (validated()) {
                    if (NetworkUtill.isConnected(activity)) {
                        CommonUtill.hideSoftKeyboard(activity);
                        new postProfileBackground().execute();
                    } else {
                        NetworkUtill.showNetworkTost(activity);
                    }
                }
                break;
            // When the check returns true the chooser opens right away. Otherwise it opens only
            // from `onRequestPermissionsResult` under code 100, once the permissions are held.
            case R.id.edit_profile_img:
                if(PermissionUtill.checkAndRequestPermissions(this,requestPermission,100))
                    openChooseImage();
                break;
            case R.id.profile_image:
                // A picture chosen here shows from its file; else the account's picture, if any.
                if (!TextUtils.isEmpty(image)) {
                    // The local file path goes with `fromcamera` set to true; the account's
                    // picture URL below goes without that extra.
                    startActivity(new Intent(activity, PopImage.class).putExtra("popimage", image).putExtra("fromcamera", true));
                } else if (!TextUtils.isEmpty(getIntent().getStringExtra("image"))) {
                    startActivity(new Intent(activity, PopImage.class).putExtra("popimage", getIntent().getStringExtra("image")));
                }
                break;
            case R.id.et_name:
                // Setting the selection to the text length puts the caret after the last
                // character.
                et_name.setCursorVisible(true);
                et_name.setSelection(et_name.getText().length());
                break;case R.id.et_email:
                et_email.setCursorVisible(true);
                et_email.setSelection(et_email.getText().length());
                break;case R.id.et_mobile:
                et_mobile.setCursorVisible(true);
                et_mobile.setSelection(et_mobile.getText().length());
                break;case R.id.et_address:
                et_address.setCursorVisible(true);
                et_address.setSelection(et_address.getText().length());
                break;
            // A tap on the background layout only hides the keyboard.
            case R.id.main_ll:
                CommonUtill.hideSoftKeyboard(activity);
                break;
        }
    }

    /**
     * `onPreExecute` shows a blocking dialog on the UI thread, `doInBackground` builds and sends
     * the form off that thread, and `onPostExecute` reads the reply. That last step dismisses the
     * dialog on success, on a failure status, on a parse error and on the connection-error text.
     */
    private class postProfileBackground extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user cannot return to the form while the
            // request is in flight.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            // The access token is appended straight onto the update URL; an absent token adds
            // nothing.
            String url = Urls.UPDATE_PROFILE + preferences.getString("access_token", "");
            HttpPost post = new HttpPost(url);
            System.out.println("Update ProfileURLLL====" + Urls.UPDATE_PROFILE);

            // Every field goes as a UTF-8 plain-text part in a browser-compatible multipart body,
            // and the picture goes as a file part.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                entity.addPart("id_user", new StringBody(preferences.getString("user_id", ""), "text/plain", Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(et_name.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
                entity.addPart("dob", new StringBody(txt_dob.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
                entity.addPart("email", new StringBody(et_email.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
                entity.addPart("gender", new StringBody(gender, "text/plain", Charset.forName("UTF-8")));
                entity.addPart("address", new StringBody(et_address.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
                entity.addPart("mobile_number", new StringBody(et_mobile.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
                CommonUtill.write("image===path=== " + image);
                // Only a picture chosen on this screen is uploaded, so a save without a new
                // picture sends only the text fields.
                if (!TextUtils.isEmpty(image)) {
                    entity.addPart("profile_pic", new FileBody(new File(image)));
                }
                CommonUtill.write("dataaaaSen=== " + entity);
                post.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return NetworkUtill.sendByPOST(post);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CommonUtill.write("resultres====upload service" + s);
            // A reply equal to the connection-error text skips parsing: the dialog closes and no
            // message is shown.
            if (!s.equalsIgnoreCase("Simple HTTP Connection Error")) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The value read here is not used, but the call throws when the reply has no
                    // `data` object. Such a reply lands in the catch: the dialog closes, no
                    // message is shown and the screen stays open.
                    object.getJSONObject("data");
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // The status check ignores case. On success the server's message is shown and
                    // the screen finishes; any other status shows the message and keeps the form
                    // open for another try.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        pDialog.dismiss();
                        CommonUtill.write("Data in mobile" + et_mobile.getText().toString().trim());
                        CommonUtill.showTost(activity,message);
                        finish();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                }
            } else {
                pDialog.dismiss();
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void setDateField() {
        // The picker starts on dateSelected, which the chosen date also sets, so choosing a date
        // moves the picker's next starting point.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        // Both the picker and `Calendar.set` count months from zero, so picking March passes 2 and
        // `dateSelected` stores March. The text field then shows it as day-month-year with
        // two-digit day and month.
        datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                dateSelected.set(year, month, day, 0, 0);
                txt_dob.setText(dateFormatter.format(dateSelected.getTime()));
            }
        }, dateSelected.get(Calendar.YEAR), dateSelected.get(Calendar.MONTH),
                dateSelected.get(Calendar.DAY_OF_MONTH));
        // The limit is one second before now, so future dates cannot be picked while today still
        // can.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    private void openChooseImage() {
        Intent in = new Intent(activity, ImageSelection.class);
        in.putExtra("file_name", "Task");
        // The chosen path comes back to `onActivityResult` under `SELECT_IMAGE`.
        startActivityForResult(in, SELECT_IMAGE);
    }

    /**
     * Checks the name first and then the mobile number, stopping at the first empty one, so with
     * both empty only the name shows an error. `isEmpty` looks only at length, so text made of
     * spaces counts as filled; the other fields are not checked.
     */
    private boolean validated() {
        if (TextUtils.isEmpty(et_name.getText())) {
            et_name.setError("Name field can't be empty.");
            return false;
        } else if (TextUtils.isEmpty(et_mobile.getText())) {
            et_mobile.setError("Mobile number can't be empty.");
            return false;
        }  return true;
    }

    private void updateProfile() {
        try {
            final String uploadId = UUID.randomUUID().toString();
            new MultipartUploadRequest(activity, uploadId, Urls.UPDATE_PROFILE + preferences.getString("access_token", ""))
                    .addFileToUpload(image, "profile_pic") //Adding file
                    .addParameter("id_user", preferences.getString("user_id", "")) //Adding text parameter to the request
                    .addParameter("name", et_name.getText().toString().trim())
                    .addParameter("dob", txt_dob.getText().toString().trim())
                    .addParameter("email", et_email.getText().toString().trim())
                    .addParameter("gender", gender)
                    .addParameter("address", et_address.getText().toString().trim())
                    .addParameter("mobile_number", et_mobile.getText().toString())
                    .setMaxRetries(1)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            Log.d("onProgress sign==", "");
                            dialog = new ProgressDialog(activity);
                            dialog.setIndeterminate(true);
                            dialog.setMessage("Please wait...");
                            dialog.setCancelable(false);
                            if (dialog != null)
                                dialog.show();
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            Log.d("upload error profile===", "");
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            CommonUtill.write("upload completed prof==" + uploadInfo.getSuccessfullyUploadedFiles().toString()+serverResponse.getBodyAsString());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                JSONObject object = new JSONObject(serverResponse.getBodyAsString());
                                CommonUtill.write("profile upload result to server ====" + object);
                                JSONObject dataObj = object.getJSONObject("data");
                                if (dataObj.getString("status").equalsIgnoreCase("success")) {
                                    CommonUtill.write("Data in mobile" + et_mobile.getText().toString().trim());
                                    finish();
                                } else {
                                    CommonUtill.showTost(activity, dataObj.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            Log.d("upload cancelled===", "");
                        }
                    })
                    .startUpload(); //Starting the upload
        } catch (FileNotFoundException | MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 with at least one result is handled; an empty result array is ignored.
        if (requestCode == 100 && grantResults.length > 0) {

            CommonUtill.write("permission result==" + permissions);
            // If the permissions are now held the chooser opens. Otherwise, when
            // `hasRationalPermissions` is true, a dialog whose positive button opens this app's
            // settings page is shown; when it is false, only a long toast appears.
            if (PermissionUtill.hasPermissions(this, permissions)) {
                openChooseImage();
            } else {
                CommonUtill.write("permission result else==" + PermissionUtill.hasRationalPermissions(this, permissions));
                if(PermissionUtill.hasRationalPermissions(this,permissions)){
                    CommonUtill.showDialogOK(Activity_Edit_Profile.this, "Permission required for this app",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent intent = new Intent(Settings
                                                    .ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                                    .fromParts("package", getPackageName(), null));
                                            // The new-task flag starts the settings screen in its
                                            // own task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            break;
                                    }
                                }
                            });
                }else {
                    Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A path is accepted only with `RESULT_OK`, non-null data, the `SELECT_IMAGE` code and a
        // non-blank `image_path`. Any other result, such as a cancelled chooser, keeps the earlier
        // picture.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == SELECT_IMAGE) {
                    if ((data.getStringExtra("image_path") != null) && (data.getStringExtra("image_path").trim().length() > 0)) {
                        image = data.getStringExtra("image_path");
                        CommonUtill.write("image path ==" + image);
                        // The chosen file is shown at once, while the upload waits until save.
                        ImageUtill.setImage(image, profile_image, "");
                        edited=true;
                    }
                }
            }
        }
    }
}
