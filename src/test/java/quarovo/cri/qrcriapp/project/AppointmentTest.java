/*
 * Tests booking an appointment on a project screen. programare_btn opens a dialog, where date and
 * time are set through DatePicker and TimePicker fragments, plus a note and, when the project has
 * several centres, a centre spinner. The stored appointment is read back from ion's record on the
 * server. It also covers a project with one centre, where the spinner is hidden and centre "1" is
 * sent, and the errors for a missing date or time and for a second booking at the same slot.
 */
package quarovo.cri.qrcriapp.project;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: booking an appointment with the date and time pickers, a note and the centre. */
public class AppointmentTest extends ProjectScreen {

    /** Opens the booking dialog of project 5 (which lists centres) for ion, who has joined it. */
    private static AlertDialog book(SinglePoject screen) {
        screen.findViewById(R.id.programare_btn).performClick();
        // A condition that is already true is used only to let the click's queued work run before
        // dialog() is read.
        waitUntil(() -> true);
        return dialog();
    }

    /** Taps the field, which opens the picker fragment, and confirms the picker's dialog. */
    private static Dialog picker(SinglePoject screen, AlertDialog booking, int field, String tag) {
        booking.findViewById(field).performClick();
        // The picker is a DialogFragment found by its tag, which may not be added yet right after
        // the click, so the test waits for it before taking its dialog.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void pick(SinglePoject screen, AlertDialog booking, int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) picker(screen, booking, R.id.date, "datePicker");
        // Months are zero-based as in Calendar, so 4 is May: 10 May at 9:05 turns into
        // "YEAR-05-10" and "09:05" in the fields.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) picker(screen, booking, R.id.time, "timePicker");
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    /** A date the server takes: next year's 10 May. */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Test
    public void booksADateTimeAndCentre() {
        server("ion@example.com").projects.add("5");
        final SinglePoject screen = openProject("1", "5");
        assertTrue(visible(screen, R.id.programare_btn));
        AlertDialog booking = book(screen);
        Spinner centre = booking.findViewById(R.id.centru);
        assertEquals(View.VISIBLE, centre.getVisibility());
        // Position 1 of the centre spinner is sent as centre "2", which the joined assertion below
        // expects.
        centre.setSelection(1);
        pick(screen, booking, YEAR, 4, 10, 9, 5);
        assertEquals(YEAR + "-05-10", text(booking, R.id.date).getText().toString());
        assertEquals("09:05", text(booking, R.id.time).getText().toString());
        ((EditText) booking.findViewById(R.id.note)).setText("Dupa-amiaza");
        booking.findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Programarea a fost facuta cu succes.");
        Map<String, String> a = server("ion@example.com").appointments.get(0);
        // One joined string checks project 5, the date, the time, the note and the centre in a
        // single assertion.
        assertEquals("5 " + YEAR + "-05-10 09:05 Dupa-amiaza 2", a.get("project") + " " + a.get("date") + " " + a.get("time") + " " + a.get("note") + " " + a.get("centru"));
    }

    @Test
    public void aProjectWithOneCentreBooksAtThatCentre() {
        server("ion@example.com").projects.add("5");
        // Index 1 of the projects is project 5; removing its second centre leaves it with one.
        stubserver.Server.get().data().projects.get(1).centres.remove(1);
        SinglePoject screen = openProject("1", "5");
        AlertDialog booking = book(screen);
        assertEquals(View.GONE, booking.findViewById(R.id.centru).getVisibility());
        pick(screen, booking, YEAR, 4, 10, 9, 5);
        booking.findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Programarea a fost facuta cu succes.");
        waitUntil(() -> screen.progress.getVisibility() == View.GONE); // the project's reload came
        assertEquals("1", server("ion@example.com").appointments.get(0).get("centru"));
    }

    @Test
    public void aMissingDateOrTimeAndTheServersRefusalAreShownInTheForm() {
        server("ion@example.com").projects.add("5");
        SinglePoject screen = openProject("1", "5");
        final AlertDialog booking = book(screen);
        booking.findViewById(R.id.savebtn).performClick();
        // With no date or time the check fails on the device, so the message is there without
        // waiting.
        assertEquals("Completeaza toate campurile", text(booking, R.id.errormsg).getText().toString());
        pick(screen, booking, YEAR, 4, 10, 9, 5);
        booking.findViewById(R.id.savebtn).performClick();
        waitUntil(() -> !booking.isShowing());
        AlertDialog again = book(screen);
        pick(screen, again, YEAR, 4, 10, 9, 5);
        again.findViewById(R.id.savebtn).performClick();
        // The same slot booked a second time is refused by the server, the message appears in the
        // still open dialog, and only one appointment is stored.
        waitUntil(() -> text(again, R.id.errormsg).getText().toString().equals("Ai deja o programare la aceasta data si ora"));
        assertEquals(1, server("ion@example.com").appointments.size());
    }
}
