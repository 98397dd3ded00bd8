/*
 * Tests leaving a project from SinglePoject. dezimplic_btn opens a confirmation that names the
 * project. Confirming removes the user on the server and swaps the buttons, cancelling just closes
 * the dialog, and a server refusal appears as a snackbar.
 */
package quarovo.cri.qrcriapp.project;

import android.support.v7.app.AlertDialog;

import org.junit.Test;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: leaving a project after the confirmation dialog. */
public class LeaveProjectTest extends ProjectScreen {

    private static AlertDialog leave(SinglePoject screen) {
        screen.findViewById(R.id.dezimplic_btn).performClick();
        waitUntil(() -> true);
        return dialog();
    }

    @Test
    public void leavesAfterConfirming() {
        stubserver.Server.get().data().points.removeIf(p -> p.kind.equals("project")); // not scanned yet: the scan button shows
        final SinglePoject screen = openProject("1", "1");
        // The scan button has to be visible before leaving, so its disappearance afterwards is
        // caused by the leave.
        waitUntil(() -> visible(screen, R.id.fab));
        AlertDialog confirm = leave(screen);
        // The title has to name the project being left.
        assertEquals("E\u0219ti sigur c\u0103 vrei sa renun\u021bi la implicarea \u00een proiectul Voluntari pentru comunitate?",
                text(confirm, R.id.dialog_title).getText().toString());
        confirm.findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Ai fost dezimplicat cu succes din acest proiect");
        waitUntil(() -> visible(screen, R.id.implic_btn));
        assertFalse(server("ion@example.com").projects.contains("1"));
        assertFalse(visible(screen, R.id.dezimplic_btn));
        waitUntil(() -> !visible(screen, R.id.fab)); // the app bar's layouts don't bring the scan button back
    }

    @Test
    public void cancellingKeepsTheUserAndTheServersRefusalIsShown() {
        SinglePoject screen = openProject("1", "1");
        AlertDialog confirm = leave(screen);
        confirm.findViewById(R.id.cancelbtn).performClick();
        // Cancel closes the dialog at once; the wait then lets any queued work run before the
        // server is checked.
        assertFalse(confirm.isShowing());
        waitUntil(() -> true);
        assertTrue(server("ion@example.com").projects.contains("1"));
        server("ion@example.com").projects.remove("1"); // left meanwhile elsewhere
        // The screen still shows ion as joined, so the leave request is sent, and the server
        // answers that he is not a member.
        leave(screen).findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Nu esti implicat in acest proiect");
    }
}
