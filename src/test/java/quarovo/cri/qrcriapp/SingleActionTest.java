/*
 * Drives SingleAction's join and leave buttons against stubserver.Server. openAction waits until
 * the screen holds the action. The tests then tap implic_btn or dezimplic_btn, handle the contract
 * or confirm dialog, and check the snackbar, the user's actions and projects on the server, and
 * which buttons show afterwards. The contract dialog appears while the user is not yet in the
 * action's project.
 */
package quarovo.cri.qrcriapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SingleActionTest extends ScreenTest {

    private static SingleAction openAction(String id, String name) {
        SingleAction a = open(SingleAction.class, new Intent().putExtra("idaction", id).putExtra("action_name", name));
        // The actions list fills once the server answers, and the buttons are checked only after
        // that.
        waitUntil(() -> a.actions.size() > 0);
        return a;
    }

    private static boolean shows(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    private static java.util.List<String> actionsOf(String email) {
        return Server.get().user(email).actions;
    }

    /** Ticks the contract in the join dialog and saves it. */
    private static void acceptContract(Dialog form) {
        ((CheckBox) form.findViewById(R.id.acceptcontract)).setChecked(true);
        form.findViewById(R.id.savebtn).performClick();
    }

    @Test
    public void joinWithContractThenDirectlyThenLeaveAfterConfirming() {
        loginAs("3"); // Ana is in no project
        SingleAction planting = openAction("2", "Plantare in Parcul Copou");
        assertTrue(shows(planting.implic_btn));
        planting.implic_btn.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Te vei înscrie în proiectul Plantam impreuna", ((TextView) form.findViewById(R.id.dialog_title)).getText().toString());
        acceptContract(form);
        waitSnackbar(planting, "Ai fost implicat cu succes in acesta actiune");
        assertTrue(actionsOf("ana@example.com").contains("2"));
        // Accepting the contract also adds the action's project, 2, to the user.
        assertTrue(Server.get().user("ana@example.com").projects.contains("2"));
        waitUntil(() -> shows(planting.dezimplic_btn) && !shows(planting.implic_btn));

        // now in project 2, another of its actions is joined without the dialog
        SingleAction cleaning = openAction("3", "Curatenie pe malul Bahluiului");
        cleaning.implic_btn.performClick();
        waitSnackbar(cleaning, "Ai fost implicat cu succes in acesta actiune");
        // The latest dialog is still the first form, so joining a second action of the same
        // project created no new dialog.
        assertSame(form, ShadowDialog.getLatestDialog());
        assertTrue(actionsOf("ana@example.com").contains("3"));
        waitUntil(() -> shows(cleaning.dezimplic_btn));

        cleaning.dezimplic_btn.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Ești sigur că vrei sa renunți la implicarea în actiunea Curatenie pe malul Bahluiului?",
                ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        // Cancel closes the confirm dialog and leaves the action joined; only its save button
        // sends the leave.
        confirm.findViewById(R.id.cancelbtn).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(actionsOf("ana@example.com").contains("3"));
        cleaning.dezimplic_btn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.savebtn).performClick();
        waitSnackbar(cleaning, "Ai fost dezimplicat cu succes in acesta actiune");
        assertFalse(actionsOf("ana@example.com").contains("3"));
        waitUntil(() -> shows(cleaning.implic_btn) && !shows(cleaning.dezimplic_btn));
    }

    @Test
    public void contractUncheckedRefusedByServerOrPointsAlreadyGiven() {
        loginAs("3");
        SingleAction workshop = openAction("1", "Atelier de prim ajutor"); // its project asks its own form first
        workshop.implic_btn.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Saving with the contract unticked shows the error and keeps the dialog open for a retry.
        form.findViewById(R.id.savebtn).performClick();
        TextView error = form.findViewById(R.id.errormsg);
        assertEquals("Trebuie sa accepti prezentul contract de voluntariat.", error.getText().toString());
        assertTrue(form.isShowing());
        acceptContract(form);
        // The server refuses the join with a snackbar naming the project, and the action is not
        // added to the user.
        waitSnackbar(workshop, "Pentru aceasta actiune trebuie sa te implici mai intai in proiectul Voluntari pentru comunitate");
        assertFalse(actionsOf("ana@example.com").contains("1"));
        assertTrue(shows(workshop.implic_btn));

        loginAs("1"); // Ion got 20 points for this action
        SingleAction done = openAction("1", "Atelier de prim ajutor");
        // info_btn shows the points already given, and neither the join nor the leave button
        // appears with it.
        waitUntil(() -> shows(done.info_btn));
        assertEquals("20 puncte primite", done.info.getText().toString());
        assertFalse(shows(done.implic_btn) || shows(done.dezimplic_btn));
    }
}
