/*
 * Builds the app's shared helpers in onCreate. Settings, purchases and rewarded ads go into static
 * fields, while banner ads, the camera and sharing hang off the instance. Subclasses can use them
 * once super.onCreate returns, and the camera helper receives this activity as a MainActivity.
 * requestPermStart is the permission entry point the fragments call, and showToast shows short
 * messages from static code.
 */
package com.telratro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.funxl.cattranslator.R;
import com.telratro.adv.GAdv;
import com.telratro.adv.UnityAd;
import com.telratro.constants.WConstants;
import com.telratro.staff.Buyer;
import com.telratro.staff.ShareAll;
import com.telratro.utils.CameraWork;
import com.telratro.utils.SFun;
import com.wazzapps.sdk.advertising.WazzAdvertising;

import java.util.ArrayList;

/**
 * Sets the main layout and creates the helpers that MainActivity and the fragments share.
 */
public class StartActivity extends Activity {
    /**
     * These are static so that code with no activity reference, such as Achieves and the
     * fragments, can read them. Each onCreate replaces them.
     */
    public static SFun sFun;
    public static Buyer buyer;
    public static UnityAd unityAd;
    public GAdv adV;
    public WazzAdvertising wazzAdvertising;
    public CameraWork camera;
    public ShareAll shareAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sFun = new SFun(this);
        buyer = new Buyer(this);
        unityAd = new UnityAd(this);
        wazzAdvertising = new WazzAdvertising(this);
        camera = new CameraWork((MainActivity) this);
        shareAll = new ShareAll(this);

        // GAdv looks up the splash and the banner, so it starts once the layout is set.
        adV = new GAdv(this);
        adV.init(WConstants.DEBUG_MODE);
    }

    /**
     * Asks for the permissions that aren't granted yet; none are asked for when all are.
     */
    public void requestPermStart(String[] permissions) {
        // For example, asking for CAMERA after it was granted leaves the list empty. The system's
        // answer reaches the activity's onRequestPermissionsResult with REQUEST_PERMISSION_CODE.
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), WConstants.REQUEST_PERMISSION_CODE);
    }

    /**
     * Takes any context rather than this activity, so static code can call it.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
