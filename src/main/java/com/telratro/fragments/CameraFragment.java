/*
 * Hosts the camera preview surface and ties the camera's life to the fragment's. onResume opens
 * the camera on the surface's holder and onPause releases it, so the device is held only while
 * this screen shows. The fragment asks for the camera permission when its view is made. Its share
 * button sends the last shot together with the photo text.
 */
package com.telratro.fragments;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;

/**
 * The camera screen. Its buttons are handled in MainActivity.onClick; cameraShare shares the last
 * photo.
 */
public class CameraFragment extends Fragment {
    public View cameraShare;
    private SurfaceView preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).requestPermStart(new String[]{Manifest.permission.CAMERA});

        preview = view.findViewById(R.id.camera_preview);
        cameraShare = view.findViewById(R.id.camera_share);
        cameraShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                // Shares the bitmap CameraWork last kept in share mode, saved as photo.jpg. The
                // text joins the photo text, hash and link with spaces.
                activity.shareAll.shareButtons(activity.camera.photo, "photo",
                        getString(R.string.photo_text) + " " + getString(R.string.hash) + " " + getString(R.string.share_link));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).camera.openCamera(preview.getHolder());
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).camera.releaseCamera();
        super.onPause();
    }
}
