/*
 * Opens Partners, waits for the category and county filters and the two partner rows, then filters
 * by category and opens the remaining partner. The partner screen lists a card, a "Proiecte"
 * header and its project; only the project row starts an activity. Further tests check that a pull
 * shows a renamed partner, and that an empty filter result or an unknown partner id shows the
 * no_info snackbar. The count helper waits on the adapter's item count, because lists fill in
 * after the server replies.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartnersTest extends ScreenTest {

    /**
     * Polls until the adapter holds exactly n items, so a check of row text never runs against the
     * previous filter's rows.
     */
    private static void count(RecyclerView list, int n) {
        waitUntil(() -> list.getAdapter().getItemCount() == n);
    }

    @Test
    public void filtersReloadPartnersAndAPartnerShowsItsCardAndProjects() {
        loginAs("1");
        Partners partners = open(Partners.class, null);
        RecyclerView list = partners.recyclerView;
        // The filter bar is checked only once it is visible and the category spinner has its
        // items, since both come from server replies.
        waitUntil(() -> partners.spinner_layout.getVisibility() == View.VISIBLE && partners.spinner_category.getItems() != null);
        // Entry 0 of each spinner is the placeholder, and the server's values follow it.
        assertEquals(Arrays.asList("Alege categorie", "Sanatate", "Mediu"), partners.spinner_category.getItems());
        assertEquals(Arrays.asList("Alege judet", "Cluj", "Iasi"), partners.spinner_county.getItems());
        count(list, 2);
        assertTrue(rowTexts(list, 0).contains("Spitalul Judetean Cluj"));
        // Picking a category reloads the list from the server, which shrinks it from two rows to
        // one.
        pick(partners.spinner_category, "Mediu");
        count(list, 1);
        assertTrue(rowTexts(list, 0).contains("Asociatia Verde"));

        tapRow(list, 0);
        Intent next = onlyStartedBy(partners);
        assertEquals(SinglePartner.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("idpartner"));
        // The value 4 is the drawer row for Partners, so the partner screen keeps that row
        // highlighted.
        assertEquals(4, next.getIntExtra("activemenu", 0));

        SinglePartner partner = (SinglePartner) follow(next);
        RecyclerView rows = partner.findViewById(R.id.recycler);
        assertEquals(3, rows(rows)); // card, "Proiecte", its project
        List<String> card = rowTexts(rows, 0);
        assertTrue(card.containsAll(Arrays.asList("Asociatia Verde", "ONG", "Iasi", "ONG de protectia mediului.")));
        assertTrue(rowTexts(rows, 1).contains("Proiecte"));
        assertTrue(rowTexts(rows, 2).contains("Plantam impreuna"));
        // The card row is tapped on purpose, to show it starts nothing.
        tapRow(rows, 0);
        // Running the main looper first lets any start caused by the tap be recorded before the
        // null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(partner).getNextStartedActivity()); // the card opens nothing
        tapRow(rows, 2);
        Intent project = onlyStartedBy(partner);
        assertEquals(SinglePoject.class.getName(), project.getComponent().getClassName());
        assertEquals("2", project.getStringExtra("idproject"));
        assertEquals("Plantam impreuna", project.getStringExtra("project_name"));
        // User 1 is not in project 2, so project_implicat is "0".
        assertEquals("0", project.getStringExtra("project_implicat"));
        // Opening a project from a partner marks drawer row 3, not the Partners row 4.
        assertEquals(3, project.getIntExtra("activemenu", 0));
    }

    @Test
    public void pullShowsTheServersRowsAtOnce() {
        loginAs("1");
        Partners partners = open(Partners.class, null);
        count(partners.recyclerView, 2);
        // The rename is made only on the server, so the list shows it only after the pull.
        stubserver.Server.get().data().partners.get(0).name = "Spitalul Clinic Cluj";
        pullShows(partners.swipe, partners.recyclerView, "Spitalul Clinic Cluj");
    }

    @Test
    public void noMatchingPartnerOrUnknownPartnerWarns() {
        loginAs("1");
        Partners partners = open(Partners.class, null);
        count(partners.recyclerView, 2);
        // The spinners must have their items before pick can select a value in them.
        waitUntil(() -> partners.spinner_category.getItems() != null && partners.spinner_county.getItems() != null);
        pick(partners.spinner_category, "Mediu");
        count(partners.recyclerView, 1);
        // The filters combine: Mediu narrows the list to one partner, and adding Cluj leaves zero,
        // which brings up the snackbar.
        pick(partners.spinner_county, "Cluj");
        count(partners.recyclerView, 0);
        waitSnackbar(partners, partners.getString(R.string.no_info));

        // Id 9 matches no partner, so SinglePartner warns with no_info.
        SinglePartner none = open(SinglePartner.class, new Intent().putExtra("idpartner", "9").putExtra("partner_name", "Nimeni"));
        waitSnackbar(none, none.getString(R.string.no_info));
    }
}
