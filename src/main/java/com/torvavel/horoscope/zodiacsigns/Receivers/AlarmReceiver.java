/*
 * Handles the daily reminder broadcast scheduled by SignDataManager, whose Sign extra holds a
 * ZodiacSigns value. When HoroscopeApplication's running counter is zero or less, it posts a
 * status bar notification that opens BaseActivity; otherwise it sets the selected sign and starts
 * BaseActivity at once. Both paths pass the Notification flag and the sign index as extras.
 */
package com.torvavel.horoscope.zodiacsigns.Receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.HoroscopeApplication;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context ,Intent intent){
        // A missing extra yields 0, the first sign; out-of-range values end the broadcast without
        // any action.
        int signInt = intent.getIntExtra("Sign", 0);
        if (signInt < 0 || signInt >= SignDataManager.ZodiacSigns.values().length) {
            return;
        }
        Log.d("Notification Receiver", String.format("id:%d , Sign: %s", signInt, SignDataManager.ZodiacSigns.values()[signInt].name()));

        if(HoroscopeApplication.isApplicationRunning <= 0)
        {
            Intent notificationIntent = new Intent(context, BaseActivity.class);
            notificationIntent.putExtra("Notification", true);
            notificationIntent.putExtra("Sign", signInt);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adding the parent stack gives the opened screen a back stack built from
            // BaseActivity's declared parents.
            stackBuilder.addParentStack(BaseActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
            // overwritten with the latest sign.
            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle("Daily Horoscope")
                    .setContentText(String.format("%s for Today", context.getResources().getStringArray(R.array.array_sign_name)[signInt]))
                    .setTicker("Horoscope for Today")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contentIntent).build();

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 makes each reminder replace the previous one, so only the last sign
            // stays in the status bar.
            notificationManager.notify(0, notification);
        }
        else
        {
            // The selected sign must be set before the start, because the horoscope screen reads
            // it from the singleton. The list screen acts on the extras as for the notification.
            SignDataManager.getInstance(context).selectedSign = SignDataManager.ZodiacSigns.values()[signInt];
            Intent iHoroscope = new Intent(context, BaseActivity.class);
            iHoroscope.putExtra("Notification", true);
            iHoroscope.putExtra("Sign", signInt);
            // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP drops
            // the running screens and opens the pager anew with these extras.
            iHoroscope.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(iHoroscope);
        }
    }
}
