/*
 * Gives the app one place for stored values and picture files. Variable reads and writes pass
 * straight to ServiceClosedApp's static store. Images are read from and written to the app's
 * external files dir under a name the caller gives. The two static helpers serve a picked or shot
 * photo: getPath turns its uri into a file path, and getCameraPhotoOrientation reads that path's
 * EXIF tag, so callers get the path first and then the angle to rotate by.
 */
package com.telratro.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stored variables and images of the app. Variables live in the same store as ServiceClosedApp,
 * so the services read what the activity writes. Images are kept in the app's files dir.
 */
public class SFun {
    /**
     * Used only to find the files dir; the variable methods never touch it.
     */
    private Context context;

    public SFun(Context context) {
        this.context = context;
    }

    public String getVar(String key) {
        return ServiceClosedApp.getVar(key);
    }

    public void setVar(String key, String val) {
        ServiceClosedApp.setVar(key, val);
    }

    /**
     * Returns null when the file is missing or can't be decoded.
     */
    public Bitmap loadImage(String name) {
        // getExternalFilesDir(null) is the app's own top-level external files dir, the same one
        // saveImage writes to, so an image saved under a name loads back here under that name.
        File file = new File(context.getExternalFilesDir(null), name);
        if (!file.exists())
            return null;

        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Saves the image as a JPEG and returns its file.
     */
    public File saveImage(String name, Bitmap bitmap) {
        File file = new File(context.getExternalFilesDir(null), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The image is always written as JPEG at quality 90, whatever extension the name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is returned even when writing threw, so callers get its path either way.
        return file;
    }

    /**
     * The file path behind a picked image: the media store's DATA column for a content uri, the
     * uri's own path otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // The finally closes the cursor on the return inside it too, and an empty
                    // result falls through to uri.getPath().
                    if (cursor.moveToFirst())
                        return cursor.getString(0);
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * The rotation in degrees that turns the photo upright, from its EXIF orientation; 0 when it
     * has none or can't be read.
     */
    public static int getCameraPhotoOrientation(Context context, Uri uri, String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle; the flipped and transposed tags, like
            // NORMAL, end at return 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
