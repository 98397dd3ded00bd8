/*
 * After the device boots, schedules a repeating inexact wake-up alarm that broadcasts to
 * AlarmReceiver, first now and then every notify_service_time milliseconds.
 */
package quarovo.cri.qrcriapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent,
            // so the alarm is replaced rather than doubled.
            PendingIntent notifyPIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, AlarmReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int NOTIFY_INTERVAL = context.getResources().getInteger(R.integer.notify_service_time);

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                     NOTIFY_INTERVAL, notifyPIntent);
        }
    }
}
