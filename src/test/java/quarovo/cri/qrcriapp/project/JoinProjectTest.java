/*
 * Tests joining a project from the join dialog of SinglePoject. A plain project needs the contract
 * and privacy boxes and takes an optional referral code, while a project with volunteer forms
 * shows fields built from them, addressed by form id. A valid code credits its owner with the
 * project's referral points, and after joining the leave button replaces the join button and a
 * confirmation dialog follows. Other tests cover the blood group box that shows and hides a
 * select, and the refusals for missing consents, missing fields and an invalid code, on the device
 * and from the server.
 */
package quarovo.cri.qrcriapp.project;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;
import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: joining a project, with the consents and a referral code, or with its volunteer forms. */
public class JoinProjectTest extends ProjectScreen {

    /** Clicks the join button and returns the dialog it opens. */
    private static AlertDialog join(SinglePoject screen) {
        screen.findViewById(R.id.implic_btn).performClick();
        // A condition that is already true lets the click's queued work run, so the dialog exists
        // when dialog() reads it.
        waitUntil(() -> true);
        return dialog();
    }

    private static void consent(AlertDialog dialog, boolean contract, boolean privacy) {
        ((CheckBox) dialog.findViewById(R.id.acceptcontract)).setChecked(contract);
        ((CheckBox) dialog.findViewById(R.id.acceptprivacy)).setChecked(privacy);
    }

    @Test
    public void joinsAPlainProjectAfterTheConsentsWithAReferralCodeThatCreditsItsOwner() {
        // Ana has to be in project 2 for her code "ANA2" to count; the code is typed below as
        // "ana2", so the match does not depend on case.
        server("ana@example.com").projects.add("2");
        server("ana@example.com").referrals.put("2", "ANA2");
        final SinglePoject screen = openProject("1", "2");
        AlertDialog dialog = join(screen);
        dialog.findViewById(R.id.contracturl).performClick();
        // The contract text is there as soon as its dialog opens, while the privacy text is waited
        // for because it arrives later.
        assertEquals("Contract de voluntariat pentru actiunile de mediu.", shown(dialog().findViewById(R.id.terms)).get(0));
        dialog.findViewById(R.id.privacyurl).performClick();
        final AlertDialog privacy = dialog();
        waitUntil(() -> text(privacy, R.id.terms).getText().toString().contains("Datele tale sunt folosite doar"));
        consent(dialog, true, true);
        ((EditText) dialog.findViewById(R.id.referral_code)).setText("ana2");
        dialog.findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Ai fost implicat cu succes in acest proiect.AI folosit un cod referal valid.");
        waitUntil(() -> visible(screen, R.id.dezimplic_btn));
        // The joining user here is ion (user "1"), and the credit below goes to ana (user "3"),
        // who owns the code.
        assertTrue(server("ion@example.com").projects.contains("2"));
        assertFalse(visible(screen, R.id.implic_btn));
        // After a successful join, the latest dialog is the confirmation naming the project.
        assertTrue(shown(dialog().findViewById(R.id.dialog_text)).get(0).startsWith("Confirmare implicare \u00een proiectul Plantam impreuna."));
        assertCredited("3", "2");
    }

    /** The owner of the code got the project's referral points. */
    private static void assertCredited(String owner, String project) {
        // The credit is read at index 2, so this assumes it is the third point on the server,
        // after the seeded ones.
        Data.Point credit = stubserver.Server.get().data().points.get(2);
        // Owner, points "5" and project are compared as strings, as the server's point holds them.
        assertEquals(Arrays.asList(owner, "5", project), Arrays.asList(credit.userId, credit.points, credit.projectId));
    }

    @Test
    public void joinsWithTheVolunteerFormAndAReferralCodeThatCreditsItsOwner() {
        final SinglePoject screen = openProject("3", "1");
        final AlertDialog dialog = join(screen);
        final LinearLayout form = dialog.findViewById(R.id.form_layout_new);
        // The form's fields are added only after the forms load, so finding view 11 before this
        // would fail.
        waitUntil(() -> form.getChildCount() > 0);
        ((EditText) form.findViewById(11)).setText("Student");
        ((Spinner) form.findViewById(12)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.referral_code)).setText("ION1P1");
        consent(dialog, true, true);
        dialog.findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Ai fost implicat cu succes in acest proiect.Ai folosit un cod referinta valid.");
        waitUntil(() -> visible(screen, R.id.dezimplic_btn));
        Data.User ana = server("ana@example.com");
        assertTrue(ana.projects.contains("1"));
        // Comparing toString checks both keys, their values and their order at once.
        assertEquals("{11=Student, 12=Weekend}", ana.answers.toString());
        assertCredited("1", "1");
    }

    @Test
    public void theBloodGroupBoxShowsAndHidesASelectWithoutDescription() {
        // A select with options "0,A,B,AB" is added to project 5 and volunteer requests are turned
        // on, so the join dialog builds a form for it.
        Data.Form group = new Data.Form();
        group.id = "14";
        group.type = "select";
        group.label = "Grupa sanguina";
        group.options = "0,A,B,AB";
        Data.Project blood = stubserver.Server.get().data().projects.get(1); // project 5
        blood.hasVolunteerRequests = "1";
        blood.forms.add(group);
        SinglePoject screen = openProject("3", "5");
        AlertDialog dialog = join(screen);
        final LinearLayout form = dialog.findViewById(R.id.form_layout_new);
        waitUntil(() -> form.getChildCount() > 0);
        // Clicking the box with id 14999999 shows select 14, and clicking it again hides it.
        CheckBox box = form.findViewById(14999999);
        box.performClick();
        assertEquals(View.VISIBLE, form.findViewById(14).getVisibility());
        box.performClick();
        assertEquals(View.GONE, form.findViewById(14).getVisibility());
    }

    @Test
    public void theFormsAndTheServerRejectWhatIsMissingOrWrong() {
        final SinglePoject plain = openProject("1", "2");
        AlertDialog dialog = join(plain);
        dialog.findViewById(R.id.savebtn).performClick();
        // With both boxes unchecked only the privacy message shows; with privacy on and the
        // contract off the contract message follows, and the dialog stays open.
        assertEquals("Trebuie sa fi de acord cu politica de prelucrare a datelor.", text(dialog, R.id.errormsg).getText().toString());
        consent(dialog, false, true);
        dialog.findViewById(R.id.savebtn).performClick();
        assertEquals("Trebuie sa accepti prezentul contract de voluntariat.", text(dialog, R.id.errormsg).getText().toString());
        assertTrue(dialog.isShowing());
        consent(dialog, true, true);
        ((EditText) dialog.findViewById(R.id.referral_code)).setText("NOPE");
        dialog.findViewById(R.id.savebtn).performClick();
        // On a plain project the server refuses the whole join over the bad code and shows it as a
        // snackbar, and ion is not added.
        waitForSnackbar(plain, "Codul de referinta nu este valid");
        assertFalse(server("ion@example.com").projects.contains("2"));

        SinglePoject withForms = openProject("3", "1");
        final AlertDialog formDialog = join(withForms);
        final LinearLayout form = formDialog.findViewById(R.id.form_layout_new);
        waitUntil(() -> form.getChildCount() > 0);
        consent(formDialog, true, true);
        ((EditText) form.findViewById(11)).setText("Student");
        formDialog.findViewById(R.id.savebtn).performClick();
        // Each required field gets its own message naming its label, checked on the device before
        // any request.
        assertEquals("Nu ai completat Disponibilitate", text(formDialog, R.id.errormsg).getText().toString());
        ((EditText) form.findViewById(11)).setText("");
        ((Spinner) form.findViewById(12)).setSelection(2);
        formDialog.findViewById(R.id.savebtn).performClick();
        assertEquals("Nu ai completat Profesia", text(formDialog, R.id.errormsg).getText().toString());
        ((EditText) form.findViewById(11)).setText("Student");
        ((EditText) formDialog.findViewById(R.id.referral_code)).setText("NOPE");
        formDialog.findViewById(R.id.savebtn).performClick();
        // On the forms path the server's refusal shows inside the dialog, which stays open, and
        // ana is not added.
        waitUntil(() -> text(formDialog, R.id.errormsg).getText().toString().equals("Codul de referinta nu este valid"));
        assertTrue(formDialog.isShowing());
        assertFalse(server("ana@example.com").projects.contains("1"));
    }
}
