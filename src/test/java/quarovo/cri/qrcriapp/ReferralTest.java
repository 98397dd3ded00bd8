/*
 * Checks how the manifest routes links and how Referral gates on login. A browsable VIEW of
 * app_url plus a referral path resolves to Referral alone, while the same path on another host
 * resolves to nothing. The resolved intent is then opened once as a logged-in user, who stays on
 * Referral, and once logged out, which starts Start.
 */
package quarovo.cri.qrcriapp;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link to the app's site opens Referral, which reads the link; logged out it hands over to Start. */
public class ReferralTest extends AppTest {

    @Test
    public void siteLinkOpensReferralWhichSendsLoggedOutUsersToStart() {
        Application app = RuntimeEnvironment.getApplication();
        Uri link = Uri.parse(app.getString(R.string.app_url) + "referral/ION1P1");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
        // A single handler means Android offers no chooser for this link; the same query on
        // another host must find none.
        assertEquals(1, handlers.size());
        assertEquals(Referral.class.getName(), handlers.get(0).activityInfo.name);
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/referral/ION1P1")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertTrue(app.getPackageManager().queryIntentActivities(other, PackageManager.MATCH_DEFAULT_ONLY).isEmpty());
        // The resolved class is set on the intent so that open launches the activity the manifest
        // picked, not one named by the test.
        view.setClassName(app, handlers.get(0).activityInfo.name);

        loginAs("1");
        Referral referral = open(Referral.class, view);
        // Not finishing and no started screen: a logged-in user stays on Referral with the link.
        assertFalse(referral.isFinishing());
        assertNull(shadowOf(referral).getNextStartedActivity());

        loginAs("0");
        Referral loggedOut = open(Referral.class, view);
        assertEquals(Start.class.getName(), startedBy(loggedOut).getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());
    }
}
