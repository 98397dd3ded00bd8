/*
 * Tests the Dashboard feed for user 1 on the seed data: 14 rows, one row of each Type checked for
 * its text, and a tap on types 1 to 6 opening the matching screen with its extras while type 0
 * opens nothing. It also checks that a pull shows the new points total and stops when the user is
 * gone. An unknown user must get the no_info snackbar, and user "0" must be sent to Start.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends ScreenTest {

    /** First row of the feed with this Type. */
    private static int first(Dashboard d, String type) {
        // Scans the adapter's list in order and returns the lowest matching index; a missing type
        // fails the test instead of tapping a wrong row.
        for (int i = 0; i < d.dashboard.size(); i++) if (d.dashboard.get(i).Type.equals(type)) return i;
        throw new AssertionError("no row of type " + type);
    }

    /**
     * Taps the first row of the type, takes the one intent the dashboard started, checks its
     * target class and returns it for checks on its extras.
     */
    private static Intent tap(Dashboard d, RecyclerView list, String type, Class<?> opens) {
        tapRow(list, first(d, type));
        Intent i = onlyStartedBy(d);
        assertEquals(opens.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void feedShowsEachKindOfRowAndATapOpensItsScreen() {
        loginAs("1");
        Dashboard d = open(Dashboard.class, null);
        RecyclerView list = d.findViewById(R.id.recycler);
        assertEquals(14, rows(list));
        // Ion: his QR, 30 points, one badge, his project first, his project's action, the news
        assertTrue(rowTexts(list, first(d, "5")).contains("Codul meu QR"));
        assertTrue(rowTexts(list, first(d, "4")).contains("30"));
        assertTrue(rowTexts(list, first(d, "6")).contains("Primii pasi"));
        assertTrue(rowTexts(list, first(d, "0")).contains("Proiectele mele"));
        assertTrue(rowTexts(list, first(d, "1")).contains("Voluntari pentru comunitate"));
        assertTrue(rowTexts(list, first(d, "2")).contains("Atelier de prim ajutor"));
        assertTrue(rowTexts(list, first(d, "3")).contains("Am plantat 500 de copaci"));

        // The project row passes the project id and name, both involvement flags as "1" for this
        // user, and activemenu 3.
        Intent project = tap(d, list, "1", SinglePoject.class);
        assertEquals("1", project.getStringExtra("idproject"));
        assertEquals("Voluntari pentru comunitate", project.getStringExtra("project_name"));
        assertEquals("1", project.getStringExtra("project_implicat"));
        assertEquals("1", project.getStringExtra("project_maimplic"));
        assertEquals(3, project.getIntExtra("activemenu", 0));
        Intent action = tap(d, list, "2", SingleAction.class);
        assertEquals("1", action.getStringExtra("idaction"));
        assertEquals("Atelier de prim ajutor", action.getStringExtra("action_name"));
        Intent news = tap(d, list, "3", SingleNews.class);
        assertEquals("3", news.getStringExtra("idnews"));
        assertEquals("Am plantat 500 de copaci", news.getStringExtra("news_name"));
        assertEquals(5, news.getIntExtra("activemenu", 0));
        tap(d, list, "4", PointsHistory.class);
        tap(d, list, "5", MyAccount.class);
        tap(d, list, "6", BadgeHistory.class);
        // Type 0 rows open nothing, so after the looper is idled no activity has been started.
        tapRow(list, first(d, "0"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void pullShowsTheServersRowsAtOnceAndStopsWhenThereAreNone() {
        loginAs("1");
        Dashboard d = open(Dashboard.class, null);
        rows(d.recyclerView);
        // The total was 30 and becomes 35, so this entry held 10 before it was set to 15.
        stubserver.Server.get().data().points.get(0).points = "15"; // 35 points in all
        pullShows(d.swipe, d.recyclerView, "35");
        stubserver.Server.get().data().users.remove(0); // no feed for an unknown user
        pullStops(d.swipe);
    }

    @Test
    public void emptyFeedWarnsAndNoUserGoesToLogin() {
        // User 99 has no feed, so the screen warns with no_info.
        loginAs("99");
        Dashboard d = open(Dashboard.class, null);
        waitSnackbar(d, d.getString(R.string.no_info));

        // With user_id "0" the dashboard starts Start instead of loading a feed.
        loginAs("0");
        assertEquals(Start.class.getName(), startedBy(open(Dashboard.class, null)).getComponent().getClassName());
    }
}
