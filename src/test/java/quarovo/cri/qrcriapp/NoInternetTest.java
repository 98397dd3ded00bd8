package quarovo.cri.qrcriapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import quarovo.cri.qrcriapp.account.Code;
import quarovo.cri.qrcriapp.account.MyAccountData;
import quarovo.cri.qrcriapp.projects.SingleProjectNews;
import quarovo.cri.qrcriapp.utils.NoInternet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: offline, a screen sends the user to utils.NoInternet, whose button reopens that screen. */
public class NoInternetTest extends AppTest {

    /** Opens the screen with no active network, then NoInternet as it asks; taps its button; returns what it reopens. */
    static String reopened(Class<? extends Activity> screen) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity sender = open(screen, null);
        Intent intent = startedBy(sender);
        assertEquals(NoInternet.class.getName(), intent.getComponent().getClassName());
        NoInternet noInternet = (NoInternet) follow(intent);
        noInternet.nointernet_button.performClick();
        return shadowOf(noInternet).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void offlineStartGoesToNoInternetAndBack() {
        assertEquals(Start.class.getName(), reopened(Start.class));
    }

    @Test
    public void screensInSubPackagesAreReopened() {
        loginAs("1");
        assertEquals(Code.class.getName(), reopened(Code.class));
        // Not the empty MyAccountData of the root package.
        assertEquals(MyAccountData.class.getName(), reopened(MyAccountData.class));
        assertEquals(SingleProjectNews.class.getName(), reopened(SingleProjectNews.class));
    }
}
