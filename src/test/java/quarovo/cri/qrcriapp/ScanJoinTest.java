/*
 * Follows a scan from the Dashboard menu into Scannew and then ResultActivityNew, where the code
 * of a project the user has not joined raises a join dialog. read hands a text to onQRCodeRead and
 * waits on the started screen until it shows an answer or a dialog. joinDialog waits for a showing
 * AlertDialog, and shown and text read the resulting labels. The tests check the points awarded,
 * the project added to the user on the server, and the dialog's field checks.
 */
package quarovo.cri.qrcriapp;

import android.app.Dialog;
import android.graphics.PointF;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan and join: the options item action_scan opens Scannew, ResultActivityNew sends the code and offers to join. */
public class ScanJoinTest extends AppTest {

    @Before
    public void camera() {
        // Scannew needs the camera permission and feature, set the same way as for ScanTest.
        ScanTest.allowCamera();
    }

    @Test
    public void unjoinedProjectCodeJoinsThenScanSucceeds() {
        loginAs("1");
        Dashboard dashboard = open(Dashboard.class, null);
        shadowOf(dashboard).clickMenuItem(R.id.action_scan);
        Scannew scan = (Scannew) follow(startedBy(dashboard));
        // User 1 is not in project 2 yet, so this code leads to the join dialog rather than to an
        // answer.
        final ResultActivityNew result = read(scan, "QVP2");

        AlertDialog join = joinDialog();
        assertEquals("Te vei înscrie în proiectul Plantam impreuna", text(join, R.id.dialog_title));
        ((CheckBox) join.findViewById(R.id.acceptcontract)).setChecked(true);
        join.findViewById(R.id.savebtn).performClick();
        waitUntil(() -> "Succes".equals(result.title.getText().toString()));
        assertEquals("Ai primit 20 puncte", result.subtitle.getText().toString());
        assertTrue(Server.get().user("ion@example.com").projects.contains("2"));

        // Once the user has joined, an action of that project scores directly, and an unknown code
        // gives an error title.
        assertEquals("Succes: Ai primit 30 puncte", shown(read(newScan(), "QVA2")));
        assertEquals("Eroare: Cod QR necunoscut", shown(read(newScan(), "QVX9")));
    }

    @Test
    public void joinDialogChecksItsFields() {
        loginAs("3");
        read(newScan(), "QVP2");
        AlertDialog simple = joinDialog();
        simple.findViewById(R.id.savebtn).performClick();
        // Saving with the contract unticked shows the error inside the dialog, and the test then
        // dismisses that dialog itself.
        assertEquals("Trebuie sa accepti prezentul contract de voluntariat.", text(simple, R.id.errormsg));
        simple.dismiss();

        final ResultActivityNew result = read(newScan(), "QVP1");
        final AlertDialog forms = joinDialog();
        // The save button of project 1's dialog is awaited visible before the first tap.
        waitUntil(() -> forms.findViewById(R.id.savebtn).getVisibility() == View.VISIBLE);
        forms.findViewById(R.id.savebtn).performClick();
        assertEquals("Completeaza toate campurile", text(forms, R.id.errormsg));
        ((CheckBox) forms.findViewById(R.id.acceptcontract)).setChecked(true);
        ((EditText) forms.findViewById(11)).setText("Profesor");
        forms.findViewById(R.id.savebtn).performClick();
        // With the contract ticked and one field filled, the two empty fields still block the
        // save.
        assertEquals("Completeaza toate campurile", text(forms, R.id.errormsg));

        ((Spinner) forms.findViewById(12)).setSelection(1);
        ((EditText) forms.findViewById(13)).setText("Nu");
        forms.findViewById(R.id.savebtn).performClick();
        waitUntil(() -> "Succes".equals(result.title.getText().toString()));
        assertEquals("Ai primit 10 puncte", result.subtitle.getText().toString());
        // The answers are keyed by the same ids the fields were found by, 11, 12 and 13; the
        // spinner's second entry is stored as Weekend.
        assertEquals("{11=Profesor, 12=Weekend, 13=Nu}", Server.get().user("ana@example.com").answers.toString());
    }

    private static Scannew newScan() {
        return open(Scannew.class, null);
    }

    /** The camera reads the text; returns the ResultActivityNew it opens, once its first answer has come. */
    private static ResultActivityNew read(Scannew scan, String text) {
        scan.onQRCodeRead(text, new PointF[]{new PointF(10, 10), new PointF(90, 10), new PointF(10, 90)});
        final ResultActivityNew result = (ResultActivityNew) follow(startedBy(scan));
        // Either condition ends the wait: an answer hides the progress, while a join case shows a
        // dialog instead.
        waitUntil(() -> result.progress.getVisibility() != View.VISIBLE || ShadowDialog.getLatestDialog() != null);
        return result;
    }

    private static AlertDialog joinDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String shown(ResultActivityNew result) {
        // An empty title means the answer has not arrived yet.
        waitUntil(() -> result.title.getText().length() > 0);
        return result.title.getText() + ": " + result.subtitle.getText();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
