/*
 * Schedules one-shot wakeup alarms that broadcast to Receiver, which posts each one as a
 * notification. The session id is the PendingIntent request code, so calling InsertAlarm again
 * with the same id replaces the earlier alarm. DelAlarm rebuilds a matching intent to cancel that
 * alarm; extras such as the message play no part in the match.
 */
package com.veltanor.module;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.veltanor.koa.R;

import java.util.Calendar;

/**
 * Session reminders. InsertAlarm takes the month 0-based, as java.util.Calendar does, and the
 * session id, which DelAlarm takes to cancel that reminder again. When it fires, Receiver posts
 * the message as a notification on the channel that IntroActivity creates.
 */
public class Alarm {

    private final Context context;

    public Alarm(Activity activity) {
        // Keeps the application context rather than the activity, so alarms set here do not hold
        // on to the screen.
        context = activity.getApplicationContext();
    }

    public void InsertAlarm(int year, int month, int day, int hour, int minute, int id, String message) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, which would otherwise carry over
        // from the current time, so the alarm fires exactly on the given minute.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; a time already past fires right
        // away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending(id, message));
    }

    public void DelAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A null message is enough here, because a PendingIntent matches on its request code and
        // intent, not on its extras.
        alarmManager.cancel(pending(id, null));
    }

    private PendingIntent pending(int id, String message) {
        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("id", id);
        intent.putExtra("message", message);
        // FLAG_UPDATE_CURRENT makes a repeated id carry the newest message, and FLAG_IMMUTABLE is
        // required for apps that target Android 12 or later.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // From Android O a notification needs a channel id, and older versions take none.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, "koa2019s") : new Notification.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the alarm id, so a later reminder with the same id replaces
            // the one shown; a missing id falls back to 0.
            manager.notify(intent.getIntExtra("id", 0), builder.build());
        }
    }
}
