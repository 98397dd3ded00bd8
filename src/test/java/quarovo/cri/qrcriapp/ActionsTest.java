/*
 * Robolectric tests of the action screens against the server's seed data, each logged in as user
 * 1. They check the rows of the Actions list and of SingleProjectActions for project 2, and the
 * extras a tapped row puts into the SingleAction intent. They also check that pulling to refresh
 * shows changed server rows and stops the spinner when none are left, and that a rebound row hides
 * the joined mark. A project with no actions must show the no_info snackbar.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import quarovo.cri.qrcriapp.actions.ActionsAdapter;
import quarovo.cri.qrcriapp.projects.SingleProjectActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActionsTest extends ScreenTest {

    @Test
    public void actionListsOpenTheAction() {
        loginAs("1");
        // open runs the activity through setup, so its create, start and resume steps have all run
        // before the checks.
        Actions list = open(Actions.class, null);
        assertEquals(3, rows(list.recyclerView));
        assertTrue(rowTexts(list.recyclerView, 0).containsAll(Arrays.asList("Atelier de prim ajutor", "Voluntari pentru comunitate")));
        // Row 1 is the second action of the seed data, so its id "2", name and photo URL must
        // travel as extras.
        tapRow(list.recyclerView, 1);
        Intent next = onlyStartedBy(list);
        assertEquals(SingleAction.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("idaction"));
        assertEquals("Plantare in Parcul Copou", next.getStringExtra("action_name"));
        assertEquals("http://localhost:8089/img/action_2.png", next.getStringExtra("action_photo"));

        // follow opens SingleAction with that same intent, so it loads action 2, whose single row
        // holds the description.
        SingleAction action = (SingleAction) follow(next);
        assertEquals(1, rows(action.recyclerView));
        assertTrue(rowTexts(action.recyclerView, 0).contains("Plantam 200 de puieti."));

        // a project's actions: only those of project 2
        SingleProjectActions project = open(SingleProjectActions.class, new Intent().putExtra("idproject", "2").putExtra("project_name", "Plantam impreuna"));
        assertEquals(2, rows(project.recyclerView));
        assertTrue(rowTexts(project.recyclerView, 1).contains("Curatenie pe malul Bahluiului"));
        tapRow(project.recyclerView, 1);
        next = onlyStartedBy(project);
        assertEquals(SingleAction.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("idaction"));
        assertEquals("Curatenie pe malul Bahluiului", next.getStringExtra("action_name"));
    }

    @Test
    public void pullShowsTheServersRowsAtOnceAndStopsWhenThereAreNone() {
        loginAs("1");
        Actions list = open(Actions.class, null);
        // The list is read once before the server data changes, so the later pull is what brings
        // the new name.
        rows(list.recyclerView);
        stubserver.Server.get().data().actions.get(0).name = "Atelier de resuscitare";
        pullShows(list.swipe, list.recyclerView, "Atelier de resuscitare");
        // With no actions left, the pull must still end with the spinner off.
        stubserver.Server.get().data().actions.clear();
        pullStops(list.swipe);
    }

    @Test
    public void aReusedRowShowsTheJoinedMarkOnlyForAJoinedAction() {
        loginAs("1"); // in action 1 only
        Actions list = open(Actions.class, null);
        View joined = row(list.recyclerView, 0);
        assertEquals(View.VISIBLE, joined.findViewById(R.id.implicat).getVisibility());
        // the list hands the row's holder to another action, as when it scrolls
        list.adapter.bindViewHolder((ActionsAdapter.ActionsHolder) list.recyclerView.getChildViewHolder(joined), 1);
        // The holder must set the mark to GONE when it is rebound to an action the user has not
        // joined, not keep the earlier row's VISIBLE.
        assertEquals(View.GONE, joined.findViewById(R.id.implicat).getVisibility());
    }

    @Test
    public void projectActionsPullShowsTheServersRowsAtOnceAndStopsWhenThereAreNone() {
        loginAs("1");
        SingleProjectActions project = open(SingleProjectActions.class, new Intent().putExtra("idproject", "2").putExtra("project_name", "Plantam impreuna"));
        rows(project.recyclerView);
        stubserver.Server.get().data().actions.get(1).name = "Plantare de toamna";
        pullShows(project.swipe, project.recyclerView, "Plantare de toamna");
        // Only project 2's actions are removed, so this screen gets an empty reply while other
        // projects keep theirs.
        stubserver.Server.get().data().actions.removeIf(a -> a.projectId.equals("2"));
        pullStops(project.swipe);
    }

    @Test
    public void projectWithoutActionsWarns() {
        loginAs("1");
        // Project 5 has no actions in the seed data, so the screen warns with no_info instead of
        // showing rows.
        SingleProjectActions none = open(SingleProjectActions.class, new Intent().putExtra("idproject", "5").putExtra("project_name", "Doneaza sange"));
        waitSnackbar(none, none.getString(R.string.no_info));
    }
}
