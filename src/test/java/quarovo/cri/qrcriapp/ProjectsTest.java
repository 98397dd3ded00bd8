/*
 * Tests ProjectsPager, whose two fragments are looked up by their frame ids: Projects, the full
 * list with category and county filters, and MyProjects, the user's own projects. Each filter pick
 * reloads the list, and a tapped row starts SinglePoject with the project's id, name, scheduling
 * and membership extras, plus the drawer row to highlight. Other tests cover an empty result or no
 * joined project, which show no_info, and pulls after server data changes. The last test checks
 * that server replies arriving after the screen is destroyed still let each request finish.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import quarovo.cri.qrcriapp.utils.VolleyController;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProjectsTest extends ScreenTest {

    /** The project names the list shows, once it shows this many. */
    static List<String> titles(RecyclerView list, int count) {
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        List<String> out = new ArrayList<>();
        // Index 1 is taken because each row's texts list the category first and the title second;
        // this only holds while the row layout keeps that order.
        for (int i = 0; i < count; i++) out.add(rowTexts(list, i).get(1)); // category, title, ...
        return out;
    }

    static Projects all(ProjectsPager pager) {
        // Each fragment sits in its own frame, so the id picks Projects or MyProjects directly;
        // the cast fails if the frame holds another type.
        return (Projects) pager.getSupportFragmentManager().findFragmentById(R.id.projects_frame);
    }

    static MyProjects mine(ProjectsPager pager) {
        return (MyProjects) pager.getSupportFragmentManager().findFragmentById(R.id.myprojects_frame);
    }

    @Test
    public void filtersReloadTheListMyProjectsAndRowsOpenTheProject() {
        loginAs("1");
        ProjectsPager pager = open(ProjectsPager.class, null);
        Projects all = all(pager);
        waitUntil(() -> all.spinner_layout.getVisibility() == View.VISIBLE && all.spinner_category.getItems() != null);
        assertEquals(Arrays.asList("Alege categorie", "Sanatate", "Mediu"), all.spinner_category.getItems());
        assertEquals(Arrays.asList("Alege judet", "Cluj", "Iasi"), all.spinner_county.getItems());
        // The names follow the order the server returns them in, with no filter set.
        assertEquals(Arrays.asList("Voluntari pentru comunitate", "Doneaza sange", "Plantam impreuna"), titles(all.recyclerView, 3));
        // the list is asked as user 1, who is in project 1
        assertTrue(rowTexts(all.recyclerView, 0).contains("Esti implicat"));

        pick(all.spinner_category, "Mediu");
        assertEquals(Arrays.asList("Plantam impreuna"), titles(all.recyclerView, 1));
        // Going back to the placeholder clears the category filter and restores all three
        // projects; the wait for three makes sure the county pick starts from the full list.
        pick(all.spinner_category, "Alege categorie");
        titles(all.recyclerView, 3);
        pick(all.spinner_county, "Cluj");
        assertEquals(Arrays.asList("Voluntari pentru comunitate", "Doneaza sange"), titles(all.recyclerView, 2));

        // Row 1 under the Cluj filter is project 5, which the extras below confirm.
        tapRow(all.recyclerView, 1);
        Intent single = onlyStartedBy(pager);
        assertEquals(SinglePoject.class.getName(), single.getComponent().getClassName());
        assertEquals("5", single.getStringExtra("idproject"));
        assertEquals("Doneaza sange", single.getStringExtra("project_name"));
        // Project 5 reports scheduling as "1", and user 1 is not in it, so project_implicat is
        // "0".
        assertEquals("1", single.getStringExtra("project_programare"));
        assertEquals("0", single.getStringExtra("project_implicat"));
        assertEquals(3, single.getIntExtra("activemenu", 0));

        MyProjects mine = mine(pager);
        assertEquals(Arrays.asList("Voluntari pentru comunitate"), titles(mine.recyclerView, 1));
        tapRow(mine.recyclerView, 0);
        single = onlyStartedBy(pager);
        assertEquals("1", single.getStringExtra("idproject"));
        assertEquals("1", single.getStringExtra("project_implicat"));
        // A row opened from MyProjects marks drawer row 2, while the full list marks row 3.
        assertEquals(2, single.getIntExtra("activemenu", 0));
    }

    @Test
    public void noMatchOrNoJoinedProjectWarns() {
        loginAs("3"); // Ana has joined no project
        ProjectsPager pager = open(ProjectsPager.class, null);
        // MyProjects is empty for user 3, so the no_info snackbar appears as soon as the pager
        // opens.
        waitSnackbar(pager, pager.getString(R.string.no_info));
        Projects all = all(pager);
        titles(all.recyclerView, 3);
        pick(all.spinner_category, "Mediu");
        titles(all.recyclerView, 1);
        pick(all.spinner_county, "Cluj");
        // Mediu and Cluj together match no project, and the empty list shows no_info again.
        waitUntil(() -> all.recyclerView.getAdapter().getItemCount() == 0);
        waitSnackbar(pager, pager.getString(R.string.no_info));
    }

    @Test
    public void pullsShowTheServersRowsAtOnceAndStopWhenThereAreNone() {
        loginAs("1");
        ProjectsPager pager = open(ProjectsPager.class, null);
        Projects all = all(pager);
        MyProjects mine = mine(pager);
        titles(all.recyclerView, 3);
        titles(mine.recyclerView, 1);
        // The first row must be laid out before the server data changes, so the pull has bound
        // rows to replace.
        row(all.recyclerView, 0);
        Server.get().data().projects.get(0).name = "Prim ajutor";
        pullShows(all.swipe, all.recyclerView, "Prim ajutor");
        // Replacing entry 0 swaps user 1's only project, so MyProjects must show project 2 after
        // its pull.
        Server.get().user("ion@example.com").projects.set(0, "2"); // leaves project 1, joins 2
        pullShows(mine.swipe, mine.recyclerView, "Plantam impreuna");
        // With no joined project left, the next pull of MyProjects gets no rows.
        Server.get().user("ion@example.com").projects.clear();
        pullStops(mine.swipe);
    }

    @Test
    public void repliesThatComeAfterTheScreenClosedAreDropped() {
        loginAs("1");
        // A null project list makes the server fail the project requests.
        Server.get().data().projects = null; // the server fails both project lists
        // A concurrent set holds the finished URLs, so the listener's adds and the test's reads do
        // not need a shared lock.
        Set<String> done = ConcurrentHashMap.newKeySet();
        RequestQueue.RequestFinishedListener<Object> finished = r -> done.add(r.getUrl());
        // The queue comes from the VolleyController instance for the application, which every
        // screen's requests go through.
        RequestQueue queue = VolleyController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestFinishedListener(finished);
        synchronized (Server.get()) { // the server answers once the screen is gone
            ActivityController<ProjectsPager> screen = Robolectric.buildActivity(ProjectsPager.class).setup();
            // The screen is destroyed while the lock is still held, so every reply arrives after
            // it is gone.
            screen.pause().stop().destroy();
        }
        // Each of the four requests the screen sent must finish, which shows that a late reply or
        // failure reaching the closed screen ends its request.
        for (String list : Arrays.asList("myprojects/1", "projects/1/0/0", "projects_category/1", "counties/1"))
            waitUntil(() -> done.contains("http://localhost:8089/api/" + list));
        // The listener is removed so it does not keep collecting URLs from requests made later on
        // the same queue.
        queue.removeRequestFinishedListener(finished);
    }
}
