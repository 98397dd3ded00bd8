package quarovo.cri.qrcriapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notification alarm: AlarmReceiver asks the server for the pending notifications and posts them; a tap opens their screen. */
public class NotifyTest extends AppTest {

    @Test
    public void alarmPostsEachPendingNotificationOnceAndTapsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        loginAs("1");
        Server.get().user("ion@example.com").projects.add("2"); // its two coming actions and its news are now pending

        open(StartScreen.class, null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(app.getResources().getInteger(R.integer.notify_service_time), alarm.interval);
        fire(alarm.operation);
        waitUntil(() -> shadowOf(notifications).size() > 0);

        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            n.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            String extra = opened.hasExtra("idaction") ? opened.getStringExtra("idaction") : opened.getStringExtra("idproject");
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " -> " + opened.getComponent().getShortClassName() + " " + extra);
        }
        Collections.sort(shown);
        assertEquals("[Actiune noua: Curatenie pe malul Bahluiului -> .SingleAction 3,"
                + " Actiune noua: Plantare in Parcul Copou -> .SingleAction 2,"
                + " Am plantat 500 de copaci -> .SinglePoject 2,"
                + " Lansam aplicatia QuaroVo -> .Dashboard null]", shown.toString());

        notifications.cancelAll();
        Server.get().user("ion@example.com").projects.add("5"); // one more pending: the news of project 5
        fire(alarm.operation);
        waitUntil(() -> shadowOf(notifications).size() > 0);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Avem nevoie de donatori", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * The alarm goes off: the system makes a new AlarmReceiver for the broadcast its PendingIntent holds
     * (Robolectric's own delivery would reuse one receiver object, and its items list with it).
     */
    private static void fire(PendingIntent operation) {
        Intent broadcast = shadowOf(operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
    }
}
