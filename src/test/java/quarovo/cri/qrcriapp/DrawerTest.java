/*
 * Checks the Dashboard navigation drawer: a tap on the header row 0 starts MyAccount, and a tap on
 * each later row i starts the activity named by entry i-1 of the menualias array, with extra
 * activemenu set to i. For rows 1 to 5, the test follows the intent and checks that the new
 * screen's drawer colours row i text_black and another row text_xgrey. Taps are pairs of down and
 * up MotionEvents sent to the RecyclerView, with the main looper advanced before each pair.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.base.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends ScreenTest {

    /** A finger down and up on the middle of the drawer row. */
    private static void touch(RecyclerView drawer, int position) {
        // The tap lands on the centre of the view returned by row, so that view must already be
        // laid out inside the drawer.
        View row = row(drawer, position);
        // apart from the last tap, so the gesture detector does not take it for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The centre is computed in floats, so an odd width keeps its half pixel: a row with left
        // 0 and width 301 gives x = 150.5.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events pass the same downTime t, so the RecyclerView treats them as one gesture;
        // the up event follows 60 ms later at the same point.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads the colour the adapter gave to the drawer_title TextView of one row in the screen's
     * recylcerMenu.
     */
    private static int titleColor(BaseActivity screen, int position) {
        return ((TextView) row(screen.recylcerMenu, position).findViewById(R.id.drawer_title)).getCurrentTextColor();
    }

    @Test
    public void headerOpensAccountAndEachRowOpensItsScreenOnceAndHighlighted() {
        loginAs("1");
        // paused and resumed once more: each resume rebuilds the drawer
        ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup();
        c.pause().resume();
        Dashboard d = c.get();
        d.drawer.openDrawer(GravityCompat.START);
        RecyclerView drawer = d.recylcerMenu;
        // Row 0 is the header and must show the logged-in user's text before it is tapped.
        assertTrue(texts(row(drawer, 0)).contains("Test"));

        touch(drawer, 0);
        assertEquals(MyAccount.class.getName(), onlyStartedBy(d).getComponent().getClassName());

        // Row i maps to alias[i - 1] because row 0 is the header, so with three aliases the loop
        // taps rows 1, 2 and 3.
        String[] alias = d.getResources().getStringArray(R.array.menualias);
        int active = d.getColor(R.color.text_black), normal = d.getColor(R.color.text_xgrey);
        for (int i = 1; i <= alias.length; i++) {
            touch(drawer, i);
            Intent next = onlyStartedBy(d);
            assertEquals("quarovo.cri.qrcriapp." + alias[i - 1], next.getComponent().getClassName());
            // The row index travels as activemenu, and the opened screen uses it to choose which
            // drawer row to highlight.
            assertEquals(i, next.getIntExtra("activemenu", 0));
            if (i <= 5) { // Dashboard, Actions, ProjectsPager, Partners, News have the drawer
                BaseActivity screen = (BaseActivity) follow(next);
                assertEquals(active, titleColor(screen, i));
                // The row compared against must differ from the active one, so row 1 becomes the
                // active row 2 only when i is 1.
                assertEquals(normal, titleColor(screen, i == 1 ? 2 : 1));
            }
        }
    }
}
