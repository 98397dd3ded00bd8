/*
 * Checks BootReceiver: a boot-completed broadcast schedules a repeating RTC_WAKEUP alarm whose
 * interval is notify_service_time and whose pending intent targets AlarmReceiver, while another
 * action schedules nothing.
 */
package quarovo.cri.qrcriapp;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** After a reboot BootReceiver sets the notification alarm again. */
public class BootTest extends AppTest {

    @Test
    public void bootCompletedSetsTheNotificationAlarmAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // alarm is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(app.getResources().getInteger(R.integer.notify_service_time), alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherBroadcastSetsNoAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly here, so this checks the receiver's own action test, not
        // the manifest filter.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
