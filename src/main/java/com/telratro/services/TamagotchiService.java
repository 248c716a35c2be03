/*
 * Counts down to the animal's eat time and then sends one TAMAGOTCHI_ANIMAL broadcast. Each start
 * command releases the WakefulReceiver wake lock and reschedules timeRun from
 * ServiceClosedApp.getEatTime, clamped at zero. Stopping the service removes the pending run.
 */
package com.telratro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telratro.utils.ServiceClosedApp;

public class TamagotchiService extends Service {

    private static String LOG_TAG = "";
    private Handler timeHdl = new Handler();

    private Runnable timeRun = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setAction("com.telratro.services.TAMAGOTCHI_ANIMAL");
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
        long timer = ServiceClosedApp.getEatTime();
        // With animaltime 10 minutes ahead the delay is 600000 ms, and a past time gives zero.
        if (timer < 0)
            timer = 0;
        timeHdl.removeCallbacks(timeRun);
        timeHdl.postDelayed(timeRun, timer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, stopService from TamagotchiReceiver would leave the broadcast still queued
        // on the main thread.
        timeHdl.removeCallbacks(timeRun);
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
