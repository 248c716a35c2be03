/*
 * Whatever broadcast arrives, briefly holds a wake lock that turns the screen on. It then starts
 * GiftService and TamagotchiService as wakeful services, each with its own copy of the incoming
 * intent retargeted at it. Both services release the support library's lock through
 * completeWakefulIntent.
 */
package com.telratro.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class WakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it on a
        // little after release.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wl.acquire();

        ComponentName comp = new ComponentName(context.getPackageName(),
                GiftService.class.getName());
        // Запускаем сервис, передав ему WakefulBroadcastReceiver Intent
        startWakefulService(context, (new Intent(intent).setComponent(comp)));

        ComponentName tamagotchi = new ComponentName(context.getPackageName(),
                TamagotchiService.class.getName());
        // Запускаем сервис, передав ему WakefulBroadcastReceiver Intent
        startWakefulService(context, (new Intent(intent).setComponent(tamagotchi)));

        setResultCode(Activity.RESULT_OK);

        // Released right after both starts, while the services run under the locks taken by
        // startWakefulService.
        wl.release();
    }
}
