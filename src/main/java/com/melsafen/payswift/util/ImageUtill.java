package com.melsafen.payswift.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows image files in ImageViews, scaled down so a camera photo does not exhaust memory.
 */
public class ImageUtill {
    private static final int MAX_SIDE = 1024;

    /**
     * Shows the image file at path in imageView. A path that is not a readable image leaves the
     * view unchanged. The third argument is a label for the log only.
     */
    public static void setImage(String path, ImageView imageView, String label) {
        if (path == null || imageView == null || !new File(path).isFile()) {
            CommonUtill.write("setImage: no image file at " + path + " " + label);
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
