/*
 * Tests the points and badge history lists against the server's rows for a logged-in user. It
 * covers the rows shown, the diploma request sent from a points row, pull-to-refresh showing
 * changed rows and stopping when the server has none, and the no_info text for a user without
 * history. Each list test logs in, opens the screen and waits for the first rows through rows().
 */
package quarovo.cri.qrcriapp.account;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import quarovo.cri.qrcriapp.AppTest;
import quarovo.cri.qrcriapp.R;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 9 (points history and the diploma request) and 10 (badge history). */
public class HistoryTest extends AppTest {

    /**
     * Waits for at least one bound child before returning, so callers count and read rows only
     * after the first load; an empty history never gets a child, so emptyHistoriesShowNoInfo waits
     * for text instead.
     */
    static RecyclerView rows(android.app.Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void pointsRowsAndDiplomaRequest() {
        loginAs("1");
        PointsHistory a = open(PointsHistory.class, null);
        RecyclerView list = rows(a);
        // User 1 has two point rows: the workshop worth 20 and a scan worth 10, which add up to
        // the 30 points that badgeRows relies on.
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Atelier de prim ajutor", "2024-03-15 12:00", "20")));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("Scanare: Voluntari pentru comunitate", "10")));

        // The diploma button of the first row; the server must then hold exactly one request with
        // user, project and action all "1", and a queued mail to the user's address.
        list.getChildAt(0).findViewById(R.id.senddiploma).performClick();
        waitUntil(() -> texts(a).contains("Diploma ta a fost trimisa pe mail."));
        List<Map<String, String>> diplomas = Server.get().data().diplomas;
        assertEquals(1, diplomas.size());
        assertEquals(Arrays.asList("1", "1", "1"),
                Arrays.asList(diplomas.get(0).get("user"), diplomas.get(0).get("project"), diplomas.get(0).get("action")));
        assertTrue(Server.get().outbox().contains("Mail to ion@example.com: diploma pentru Atelier de prim ajutor"));
    }

    @Test
    public void badgeRows() {
        loginAs("1"); // 30 points: only "Primii pasi" (10 points, reached on 2024-03-01)
        BadgeHistory a = open(BadgeHistory.class, null);
        RecyclerView list = rows(a);
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Primii pasi", "Ai adunat primele 10 puncte de implicare.", "2024-03-01")));
    }

    @Test
    public void pullsShowTheServersRowsAtOnceAndStopWhenThereAreNone() {
        loginAs("1");
        PointsHistory points = open(PointsHistory.class, null);
        rows(points);
        // The row is changed on the server after the first load, so only a new pull can bring the
        // new action name onto the screen.
        Server.get().data().points.get(1).action = "Atelier de resuscitare";
        pullShows(points.swipe, points.recyclerView, "Atelier de resuscitare");
        BadgeHistory badges = open(BadgeHistory.class, null);
        rows(badges);
        Server.get().data().badges.get(0).name = "Primele puncte";
        pullShows(badges.swipe, badges.recyclerView, "Primele puncte");
        // With the points cleared the points screen has nothing left to load, and both screens'
        // pulls must still come to an end.
        Server.get().data().points.clear();
        pullStops(points.swipe);
        pullStops(badges.swipe);
    }

    @Test
    public void emptyHistoriesShowNoInfo() {
        loginAs("3"); // no points, no badges
        PointsHistory p = open(PointsHistory.class, null);
        waitUntil(() -> texts(p).contains(p.getString(R.string.no_info)));
        BadgeHistory b = open(BadgeHistory.class, null);
        waitUntil(() -> texts(b).contains(b.getString(R.string.no_info)));
    }
}
