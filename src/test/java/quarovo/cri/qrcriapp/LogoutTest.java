/*
 * Logs in as user 1, opens Dashboard's drawer and taps its last row. The test then checks that
 * this tap starts Logout exactly once, and that following Logout finishes it and clears the
 * user_id and name preferences. Logout's next activity is Start, which must stay on its login
 * form. The tapRow helper scrolls first because a row only has a view holder once it is bound.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import quarovo.cri.qrcriapp.login.Logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: logging out from the drawer's last row (login.Logout). */
public class LogoutTest extends AppTest {

    /** A tap on the drawer row at this position, as the drawer's touch listener sees it. */
    static void tapRow(final RecyclerView menu, final int position) {
        // Scrolling brings the requested row into the layout, and waitUntil then polls until its
        // view holder exists; without that wait, reading the holder could throw on null.
        menu.scrollToPosition(position);
        waitUntil(() -> menu.findViewHolderForAdapterPosition(position) != null);
        View row = menu.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events share downTime t and the same centre point, with the up sent 50
        // ms later, so the drawer's touch listener reads them as one tap.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void drawerRowLogsOutAndOpensStart() {
        loginAs("1");
        Dashboard dashboard = open(Dashboard.class, null);
        dashboard.drawer.openDrawer(GravityCompat.START);
        // The last row is size - 1; with eight menu items it is row 7.
        int row = dashboard.menu_items.size() - 1;
        assertEquals("Iesire", dashboard.menu_items.get(row).title);
        tapRow(dashboard.recylcerMenu, row);
        Intent intent = startedBy(dashboard);
        assertEquals(Logout.class.getName(), intent.getComponent().getClassName());
        // A second read of the next started activity must be null, so one tap started exactly one
        // activity.
        assertEquals("one tap opens it once", null, shadowOf(dashboard).getNextStartedActivity());

        Logout logout = (Logout) follow(intent);
        assertTrue(logout.isFinishing());
        // A null result means the key is absent from the default shared preferences.
        assertEquals(null, LoginTest.pref("user_id"));
        assertEquals(null, LoginTest.pref("name"));
        Start start = (Start) follow(shadowOf(logout).getNextStartedActivity());
        // Start stays on its login form: no session sends it on to Dashboard.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        assertTrue(start.login_button != null && !start.isFinishing());
    }
}
