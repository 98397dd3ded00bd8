/*
 * Tests the special-data screen, which builds one field per form of the user's projects and uses
 * the form id as the field's view id. One test reads the saved answers, edits and saves them, and
 * reopens the screen to find them again. The other covers the required checks done on the device,
 * a server refusal after a select's options change, and a user in no project, who gets no forms.
 */
package quarovo.cri.qrcriapp.account;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import quarovo.cri.qrcriapp.AppTest;
import quarovo.cri.qrcriapp.R;
import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: special data (the forms of the user's projects) with the saved values, checks, save. */
public class MyAccountDataTest extends AppTest {

    /** Opens the screen and waits for the fields of forms 11 (text, required), 12 (select, required), 13 (text). */
    static MyAccountData openForm() {
        MyAccountData a = open(MyAccountData.class, null);
        // The button layout turns visible once the fields are built, and looking up views 11 to 13
        // any earlier would find nothing.
        waitUntil(() -> a.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    static EditText text(MyAccountData a, int id) { return a.findViewById(id); }
    static Spinner select(MyAccountData a, int id) { return a.findViewById(id); }

    @Test
    public void showsSavedValuesSavesAndShowsThemOnReturn() {
        Data.User u = Server.get().user("ion@example.com");
        loginAs(u.id);
        MyAccountData a = openForm();
        assertEquals(Arrays.asList("Asistent medical", "Weekend", ""),
                Arrays.asList(text(a, 11).getText().toString(), select(a, 12).getSelectedItem(), text(a, 13).getText().toString()));

        text(a, 11).setText("Medic");
        // Position 3 of select 12 holds "Oricand", as the saved map below shows; position 0 is the
        // label placeholder.
        select(a, 12).setSelection(3);
        text(a, 13).setText("5 ani");
        a.findViewById(R.id.register_button).performClick();
        waitUntil(() -> texts(a).contains("Informatiile au fost salvate"));
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("11", "Medic");
        saved.put("12", "Oricand");
        saved.put("13", "5 ani");
        // The server's answers for the user must equal exactly these three pairs keyed by form id;
        // Map equality ignores order, so only the pairs count.
        assertEquals(saved, u.answers);

        MyAccountData back = openForm();
        assertEquals(Arrays.asList("Medic", "Oricand", "5 ani"),
                Arrays.asList(text(back, 11).getText().toString(), select(back, 12).getSelectedItem(), text(back, 13).getText().toString()));
    }

    @Test
    public void requiredFieldsServerRefusalAndNoForms() {
        Data.User u = Server.get().user("ion@example.com");
        loginAs(u.id);
        MyAccountData a = openForm();
        View errormsg = a.findViewById(R.id.errormsg);
        text(a, 11).setText("");
        a.findViewById(R.id.register_button).performClick();
        // Required checks run on the device, so the message naming the field's label is there at
        // once, without a wait or a request.
        assertTrue(texts(errormsg).contains("Nu ai completat Profesia"));
        text(a, 11).setText("Medic");
        select(a, 12).setSelection(0); // the label placeholder
        a.findViewById(R.id.register_button).performClick();
        assertTrue(texts(errormsg).contains("Nu ai completat Disponibilitate"));

        // The project's form changed on the server after the screen loaded it.
        Server.get().data().projects.stream().filter(p -> p.id.equals("1")).findFirst().get().forms.get(1).options = "Weekend";
        // The server now offers only "Weekend", so the loaded choice "Oricand" is refused there,
        // and answer 11 keeps its old value "Asistent medical".
        select(a, 12).setSelection(3);
        a.findViewById(R.id.register_button).performClick();
        waitUntil(() -> texts(errormsg).contains("Valoare invalida pentru Disponibilitate"));
        assertEquals("Asistent medical", u.answers.get("11"));

        loginAs("3"); // in no project: no forms
        MyAccountData none = open(MyAccountData.class, null);
        waitUntil(() -> texts(none).contains("Nu ai date speciale salvate."));
        // With nothing to save, the whole save row is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.register_layout).getVisibility());
    }
}
