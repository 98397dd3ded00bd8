/*
 * Opens SinglePoject for two projects as user "1" and checks the texts of its rows. It checks
 * which of implic_btn, dezimplic_btn and programare_btn are visible, and that tapping an action
 * row starts SingleAction with that action's id. It also rebinds a recycled action row to check
 * that the implicat mark is reset. Finally it opens an unknown project, which loads no rows.
 */
package quarovo.cri.qrcriapp.project;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SingleAction;
import quarovo.cri.qrcriapp.SinglePoject;
import quarovo.cri.qrcriapp.projects.SingleProjectAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the project detail, its sections, actions and news, and the buttons for the user's state. */
public class SingleProjectTest extends ProjectScreen {

    @Test
    public void showsTheProjectItsRowsAndTheButtonsForTheUsersState() {
        SinglePoject joined = openProject("1", "1");
        List<String> texts = shown(joined);
        // The server adds "Vezi toate actiunile" after a project's actions, and only when the
        // project has any actions.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sprijina echipele de prim ajutor la evenimentele din oras.",
                "puncte", "Instruire gratuita", "Certificat de voluntariat", "Atelier de prim ajutor", "Vezi toate actiunile")));
        assertTrue(visible(joined, R.id.dezimplic_btn));
        assertFalse(visible(joined, R.id.implic_btn));
        assertFalse(visible(joined, R.id.programare_btn));
        row(joined, "Atelier de prim ajutor").findViewById(R.id.container).performClick();
        Intent action = startedBy(joined);
        assertEquals(SingleAction.class.getName(), action.getComponent().getClassName());
        assertEquals("1", action.getStringExtra("idaction"));
        SinglePoject other = openProject("1", "2");
        assertTrue(shown(other).toString(), shown(other).containsAll(Arrays.asList("Actiuni de plantare si curatenie in judetul Iasi.",
                "Plantare in Parcul Copou", "Am plantat 500 de copaci", "Vezi toate stirile")));
        assertTrue(visible(other, R.id.implic_btn));
        assertFalse(visible(other, R.id.dezimplic_btn));
    }

    @Test
    public void aReusedActionRowShowsTheJoinedMarkOnlyForAJoinedAction() {
        server("ion@example.com").actions.add("2");
        SinglePoject screen = openProject("1", "2");
        View joined = row(screen, "Plantare in Parcul Copou");
        assertEquals(View.VISIBLE, joined.findViewById(R.id.implicat).getVisibility());
        // the list hands the row's holder to the other action, as when it scrolls
        int other = screen.recyclerView.getChildAdapterPosition(row(screen, "Curatenie pe malul Bahluiului"));
        // Binding the holder to the other position reuses the same view. If binding left implicat
        // as it was, the mark would stay VISIBLE for an action the user has not joined.
        screen.adapter.bindViewHolder((SingleProjectAdapter.SingleProjectHolder) screen.recyclerView.getChildViewHolder(joined), other);
        assertEquals(View.GONE, joined.findViewById(R.id.implicat).getVisibility());
    }

    @Test
    public void anUnknownProjectShowsNoInfo() {
        // Uses start rather than openProject, because openProject waits for at least one row. The
        // server returns an empty list for a missing project, so no row would ever come.
        SinglePoject screen = start("1", "99");
        waitForSnackbar(screen, screen.getString(R.string.no_info));
        assertEquals(0, screen.recyclerView.getChildCount());
    }
}
