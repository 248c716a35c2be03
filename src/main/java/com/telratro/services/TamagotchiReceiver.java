/*
 * Reacts to a broadcast by stopping TamagotchiService, stamping the current time as the animal's
 * eat time and posting a hunger notification. The notification shows a randomly chosen food image
 * as its large icon and opens MainActivity with the AnimalEatPush extra when tapped.
 */
package com.telratro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.utils.ServiceClosedApp;

import java.util.Random;

public class TamagotchiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        Intent tamagotchiService = new Intent(ctx, TamagotchiService.class);
        ctx.stopService(tamagotchiService);

        // Stores now as animaltime, so getEatTime then returns zero or less and a restarted
        // TamagotchiService fires at once until that value is moved forward.
        ServiceClosedApp.setEatTime();
        sendNotification (ctx);
    }

    private void sendNotification(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("AnimalEatPush", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap be delivered only once, and CLEAR_TOP removes activities
        // above an existing MainActivity.
        PendingIntent
                pendingIntent = PendingIntent.getActivity(
                ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Random rand = new Random();
        Resources res = ctx.getResources();

        // nextInt(4) yields 0 to 3, so foodAnimal needs at least four names and only the first
        // four are ever used.
        String foodImg = ServiceClosedApp.foodAnimal[rand.nextInt(4)];
        int resourceId = res.getIdentifier(foodImg, "drawable", ctx.getPackageName());
        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
        int notificationLargeIconHeight = (int)res.getDimension(android.R.dimen.notification_large_icon_height);
        int notificationLargeIconWidth = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
        // Resized to the platform's large-icon width and height, without filtering.
        b = Bitmap.createScaledBitmap(b, notificationLargeIconWidth, notificationLargeIconHeight, false);

        Uri defaultSoundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(b)
                        .setContentTitle(ctx.getResources().getString(R.string.lowprogress))
                        .setContentText(ctx.getResources().getString(R.string.want_eat))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // These flags are added after build, on top of the sound URI set on the builder.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        int notifId = 1001;
        // The fixed ID 1001 is cancelled before notify, so at most one hunger notification is
        // shown and the newest replaces the old.
        cancelNotification(ctx, notifId);
        notificationManager.notify(notifId /* ID of notification */, notification);
    }

    /**
     * Public and static so other code can clear a notification by its ID, such as the 1001 used
     * above.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

}
