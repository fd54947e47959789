/*
 * Runs as a small chooser screen: each button starts a gallery pick or a camera capture for a
 * result, onActivityResult turns the reply into a Bitmap, and save writes it as a JPEG before the
 * screen finishes with the file's path. The result is set to RESULT_CANCELED first, so every exit
 * that does not reach the success branch reports a cancel. fileName, read once in onCreate, is the
 * only state the steps share, and each successful pick overwrites the file of that name.
 */
package com.melsafen.payswift.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.melsafen.payswift.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image from the gallery or take one with the camera. The caller passes
 * "file_name"; the image is saved as that name + ".jpg" in the app's external files folder (the
 * internal one when there is none) and RESULT_OK returns its path as "image_path". Backing out or
 * a failed pick returns RESULT_CANCELED.
 */
public class ImageSelection extends Activity implements View.OnClickListener {
    /**
     * Request codes that tell the two pickers' replies apart in onActivityResult.
     */
    private static final int PICK_GALLERY = 201;
    private static final int PICK_CAMERA = 202;
    /**
     * decode keeps halving until neither side, in pixels, exceeds this.
     */
    private static final int MAX_SIDE = 1280;

    String fileName = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selection);
        // Set before anything else, so backing out of this screen at any point already returns a
        // cancel.
        setResult(RESULT_CANCELED);
        if (getIntent().hasExtra("file_name")) {
            // Without the extra, the file is named "image.jpg".
            fileName = getIntent().getStringExtra("file_name");
        }
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gallery:
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                startPicker(gallery, PICK_GALLERY);
                break;
            case R.id.btn_camera:
                // Without EXTRA_OUTPUT the camera returns its picture in the "data" extra, so no
                // file has to be shared with it.
                startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_CAMERA);
                break;
        }
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            // Without an app that handles the intent, startActivityForResult throws
            // ActivityNotFoundException; the user gets a toast and the screen stays open.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CommonUtill.showTost(this, "No app found for this action.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty reply returns early without finishing, so the chooser
        // stays open for another try.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == PICK_GALLERY && data.getData() != null) {
            bitmap = decode(data.getData());
        } else if (requestCode == PICK_CAMERA && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera's "data" extra is a small thumbnail bitmap; it is
            // saved as it is, without scaling.
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        String path = bitmap == null ? null : save(bitmap);
        // Null when nothing could be decoded or the file write failed; in both cases the screen
        // shows a toast and stays open.
        if (path == null) {
            CommonUtill.showTost(this, "Could not read the image.");
            return;
        }
        Intent result = new Intent();
        result.putExtra("image_path", path);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Reads the picked image, halving its size until neither side exceeds MAX_SIDE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions into bounds and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Integer division: a 4000x3000 image gives 4000 at 1, 2000 at 2, 1000 at 4, so
            // inSampleSize ends at 4 and decodes to about 1000x750.
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException | NullPointerException e) {
            CommonUtill.write("ImageSelection decode failed: " + e);
            return null;
        }
    }

    private String save(Bitmap bitmap) {
        // getExternalFilesDir returns null when external storage is not available.
        File folder = getExternalFilesDir(null);
        if (folder == null) {
            folder = getFilesDir();
        }
        File file = new File(folder, fileName + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            CommonUtill.write("ImageSelection save failed: " + e);
            return null;
        }
    }
}
