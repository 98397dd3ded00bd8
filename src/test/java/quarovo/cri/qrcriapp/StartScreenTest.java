/*
 * Checks where the splash screen sends the user. With no stored user it goes to Start, after
 * loginAs it goes to Dashboard, and with no active network it goes only to NoInternet. Each test
 * opens StartScreen and reads the first activity it started.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import quarovo.cri.qrcriapp.utils.NoInternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartScreenTest extends AppTest {

    @Test
    public void withoutStoredUserOpensLogin() {
        StartScreen splash = open(StartScreen.class, null);
        assertEquals(Start.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void offlineOpensOnlyNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what makes the device count as offline, and it has to be
        // set before open so the splash sees it when it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartScreen splash = open(StartScreen.class, null);
        assertEquals(NoInternet.class.getName(), startedBy(splash).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the splash's delay
        // Null here proves that the splash's delayed move to login or dashboard did not also fire
        // after NoInternet.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withStoredUserOpensDashboard() {
        loginAs("1");
        StartScreen splash = open(StartScreen.class, null);
        assertEquals(Dashboard.class.getName(), startedBy(splash).getComponent().getClassName());
    }
}
