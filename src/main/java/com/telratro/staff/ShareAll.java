/*
 * Writes the bitmap to a file through MainActivity.sFun, wraps it with the text in an ACTION_SEND
 * intent, and opens a chooser. The chooser uses a request code the host can recognise among its
 * results. Each share counts one ShareImage event toward the achievements, whether or not the user
 * finishes sharing.
 */
package com.telratro.staff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;

import java.io.File;

/**
 * Shares a picture with a text through the system share sheet.
 */
public class ShareAll {
    public static final int SHARE_REQUEST = 1002;
    private Activity activity;

    public ShareAll(Activity activity) {
        this.activity = activity;
    }

    /**
     * Saves the picture as name.jpg in the app's files and offers it with the text to the apps
     * that can send it.
     */
    public void shareButtons(Bitmap bitmap, String name, String text) {
        File file = MainActivity.sFun.saveImage(name + ".jpg", bitmap);
        Intent share = new Intent(Intent.ACTION_SEND);
        // The wildcard image type lists any app that takes images. The file goes in EXTRA_STREAM
        // as a file URI.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(share, activity.getString(R.string.share)), SHARE_REQUEST);

        Achieves.countAchieve(WEnums.AchieveTypes.ShareImage);
    }

    /**
     * Returns 0 for the share sheet's own result and 1 for any other request.
     */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        return requestCode == SHARE_REQUEST ? 0 : 1;
    }
}
