/*
 * Holds one Camera at a time. openCamera opens the device at cameraId on a holder, releaseCamera
 * frees it, and toggleCamera moves to the next device on the same holder. shot flashes the screen
 * and asks for a JPEG, which onPictureTaken decodes and routes by MainActivity.cameraMode. As the
 * holder's callback, it reattaches the preview when the surface is created after the camera
 * opened. CameraFragment calls open and release around its own resume and pause.
 */
package com.telratro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.staff.PopupWindow;

/**
 * The camera preview of the camera screen and its shots. In profile mode a shot becomes the
 * profile image; in share mode it is shown in the Share popup, ready to share.
 */
public class CameraWork implements SurfaceHolder.Callback, Camera.PictureCallback {
    private MainActivity activity;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Index of the device to open. It is kept across releases, so the next open uses the same
     * camera.
     */
    private int cameraId = 0;
    /**
     * The last shot taken in share mode, which CameraFragment's share button reads.
     */
    public Bitmap photo;

    public CameraWork(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the current camera and starts its preview on the holder.
     */
    public void openCamera(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // Registered so that surfaceCreated can start the preview if the surface appears after the
        // camera opens.
        holder.addCallback(this);
        // Errors from opening or attaching the preview are logged and not passed on.
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void toggleCamera() {
        // Wraps back to the first device: with 2 cameras, id 1 goes to 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        openCamera(holder);
    }

    /**
     * Needed after a picture, since taking one stops the preview.
     */
    public void resumeCamera() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void shot() {
        if (camera == null)
            return;

        MainActivity.flashImg.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeOut).duration(300).playOn(MainActivity.flashImg);
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A picture that can't be decoded is dropped and the preview goes on.
        if (bitmap == null) {
            resumeCamera();
            return;
        }

        // Profile mode saves the picture as the profile image, keeps it in memory and returns to
        // the first screen.
        if (MainActivity.cameraMode == WEnums.CameraMode.Profile) {
            MainActivity.sFun.saveImage(WConstants.PROFILE_IMG, bitmap);
            MainActivity.profileIcon = bitmap;
            activity.setFragment(0, false);
            activity.checkTopBottom(false, false);
        } else {
            // Share mode keeps the bitmap for CameraFragment's share button and counts a
            // CameraShot before showing the Share popup.
            photo = bitmap;
            Achieves.countAchieve(WEnums.AchieveTypes.CameraShot);
            PopupWindow.showPopup(WEnums.PopupType.Share, bitmap, activity.getString(R.string.photo_head),
                    activity.getString(R.string.photo_text), activity.getString(R.string.share));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Only a camera that is already open is attached here. If the surface exists first,
            // openCamera attaches it instead.
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
