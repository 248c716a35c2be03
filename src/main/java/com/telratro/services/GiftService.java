/*
 * Waits until the next daily gift is due and then sends one GIFT_ANIMAL broadcast. Each start
 * command releases the wake lock taken by WakefulReceiver and reschedules timeRun on a Handler
 * bound to the main thread. The delay comes from ServiceClosedApp.getGiftTime, and START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package com.telratro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telratro.utils.ServiceClosedApp;

public class GiftService extends Service {

    private static String LOG_TAG = "";
    private Handler timeHdl = new Handler();

    private Runnable timeRun = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setAction("com.telratro.services.GIFT_ANIMAL");
            sendBroadcast(intent);

            timeHdl.removeCallbacks(timeRun);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LOG_TAG = "TRL_" + getClass().getSimpleName();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releases the wake lock that WakefulReceiver holds for a start at boot.
        if (intent != null) {
            WakefulReceiver.completeWakefulIntent(intent);
        }
        startService();
        return START_STICKY;
    }

    private void startService() {
        long timer = ServiceClosedApp.getGiftTime();
        // A gift stamped 25 hours ago gives -1 hour, so the broadcast goes out at once.
        if (timer < 0)
            timer = 0;
        timeHdl.removeCallbacks(timeRun);
        timeHdl.postDelayed(timeRun, timer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
