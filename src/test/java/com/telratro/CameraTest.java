/*
 * Covers the photo flows of MainActivity: shooting and sharing from the share popup, taking a
 * profile photo that keeps the typed name, and picking a gallery image whose EXIF rotation must be
 * undone before it is saved. The emulated camera delivers no picture by itself, so each test hands
 * a real JPEG straight to activity.camera.onPictureTaken and then idles so the result reaches the
 * views.
 */
package com.telratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class CameraTest extends AppRun {
    /**
     * A real 40 x 20 JPEG, as a camera or a gallery hands it over.
     */
    private byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO from the JVM writes an all-black 40 x 20 picture; width and height differ so
        // that any rotation shows in the saved size.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private Bitmap shownBitmap(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void photoIsSharedFromSharePopup() throws Exception {
        launch();
        tap(R.id.popup_close);
        tap(R.id.choose_photo);
        // The back camera, id 0, opens first, and the toggle switches to id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tap(R.id.camera_toggle);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        tap(R.id.camera_shot);
        assertTrue(shown(R.id.flash));
        assertEquals(WEnums.PopupType.Share, MainActivity.popupType);
        activity.camera.onPictureTaken(jpeg(), null);
        idle(1000);
        assertTrue(shown(R.id.popup));
        assertEquals(40, activity.camera.photo.getWidth());
        assertSame(activity.camera.photo, shownBitmap(R.id.popup_img));
        // One shot sets the stored value of achievement 3 to "2".
        assertEquals("2", MainActivity.sFun.getVar("achieve_3"));

        tap(R.id.popup_button);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is a chooser; the share intent sits inside it under EXTRA_INTENT, and
        // its stream uri points at the saved, non-empty file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        Camera camera = ReflectionHelpers.getField(activity.camera, "camera");
        // The preview is stopped by hand so that the next assertion proves that coming back from
        // the chooser, even cancelled, starts it again.
        camera.stopPreview();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(camera).isPreviewing());

        tap(R.id.popup_close);
        // Leaving the camera ends on the Commands screen.
        tap(R.id.camera_repeat);
        assertEquals("Commands", text(R.id.top_text));
    }

    @Test
    public void profileKeepsNameAndPhoto() throws Exception {
        launch();
        tap(R.id.popup_close);
        tap(R.id.profile_top);
        ((EditText) activity.findViewById(R.id.profile_name)).setText("Tom");
        tap(R.id.profile_next);
        assertEquals("Tom", text(R.id.profile_top_name));
        assertEquals("Commands", text(R.id.top_text));

        tap(R.id.profile_top);
        tap(R.id.profile_frame);
        assertEquals(WEnums.CameraMode.Profile, MainActivity.cameraMode);
        activity.camera.onPictureTaken(jpeg(), null);
        idle(1000);
        assertTrue(new File(activity.getExternalFilesDir(null), "profile_img.jpg").exists());
        // The same Bitmap instance backs the static profileIcon and both profile views.
        assertSame(MainActivity.profileIcon, shownBitmap(R.id.profile_icon));
        assertSame(MainActivity.profileIcon, shownBitmap(R.id.profile_top_img));
        assertEquals("Tom", ((EditText) activity.findViewById(R.id.profile_name)).getText().toString());

        tap(R.id.profile_frame);
        tap(R.id.camera_repeat);
        // After repeat, the profile form's name field is still in the layout.
        assertNotNull(activity.findViewById(R.id.profile_name));
    }

    @Test
    public void galleryPhotoIsSavedUpright() throws Exception {
        launch();
        tap(R.id.popup_close);
        tap(R.id.profile_top);
        tap(R.id.profile_frame);
        tap(R.id.camera_gallery);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A file uri makes SFun.getPath fall back to uri.getPath(), so the EXIF tag is read from
        // this very file.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        java.nio.file.Files.write(picked.toPath(), jpeg());
        ExifInterface exif = new ExifInterface(picked.getPath());
        // ROTATE_90 means the stored 40 x 20 image must turn a quarter turn to stand upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(1000);

        Bitmap saved = MainActivity.sFun.loadImage("profile_img.jpg");
        // Width and height swap to 20 x 40, so the saved profile image was turned the 90 degrees
        // the tag asks for.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }
}
