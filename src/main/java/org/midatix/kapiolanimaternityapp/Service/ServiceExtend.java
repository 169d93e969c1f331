package org.midatix.kapiolanimaternityapp.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.midatix.kapiolanimaternityapp.R;
import org.midatix.kapiolanimaternityapp.ScreenCalendarMyTabView;
import org.midatix.kapiolanimaternityapp.ScreenMyReminders;

/**
 * Posts a local notification when an alarm from GlobalUtil.setWeeklyAlarm fires. Tapping it opens
 * either the reminders list or one week's view.
 */
public class ServiceExtend extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String id = intent.getStringExtra("id");
        String type = intent.getStringExtra("type");
        int weekNum = intent.getIntExtra("weekNum",0);
        // The id extra is the decimal text of an int. The same week therefore always gets the same
        // id and replaces its earlier notification instead of adding another.
        int mId = Integer.parseInt(id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        Intent notIntent;

        // Any type other than "reminders", including "week", opens the week view for weekNum. The
        // week travels on the tap's intent, so each notification opens its own week.
        if(type.equals("reminders")) {
            notIntent = new Intent(getApplicationContext(), ScreenMyReminders.class);
        } else {
            notIntent = new Intent(this, ScreenCalendarMyTabView.class);
            notIntent.putExtra("weekNum", weekNum);

            notIntent.putExtra("ParentClassSource","Home");
        }

        // The notification id is the request code, so FLAG_CANCEL_CURRENT replaces only the tap of
        // the same week or reminder posted before, and every other notification keeps its own.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        mId,
                        notIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(mId, mBuilder.build());
        // The work is done once the notification is posted.
        stopSelf(startId);

        // The system does not recreate this service after its process is killed unless a new start
        // intent is pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
