/*
 * Drives the Register form against stubserver.Server through its county and city dropdowns, date
 * picker, terms dialog and field checks, then inspects what the server stored. The static helpers
 * items and pick read and tap AutoCompleteTextView dropdowns. form builds a fully typed form, and
 * each test changes one thing on it. An accepted registration starts Code and leaves the email in
 * the temp_user preference; a refused one leaves that preference unset.
 */
package quarovo.cri.qrcriapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quarovo.cri.qrcriapp.account.Code;
import quarovo.cri.qrcriapp.account.Register;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: creating an account on account.Register against the stand-in server. */
public class RegisterTest extends AppTest {

    static List<String> items(AutoCompleteTextView field) {
        List<String> out = new ArrayList<>();
        ListAdapter a = field.getAdapter();
        // The null check gives an empty list while no adapter is set, so waitUntil conditions
        // built on items can be polled before the counties arrive.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(String.valueOf(a.getItem(i)));
        return out;
    }

    /** Picks an entry of a dropdown the way a tap on it does: the field gets its text, then the click. */
    static void pick(AutoCompleteTextView field, String name) {
        field.setText(name);
        // The listener is called directly because setText alone does not fire it. The position is
        // the name's index in the current adapter and is -1 when the name is not listed. Parent
        // and view are passed as null.
        field.getOnItemClickListener().onItemClick(null, null, items(field).indexOf(name), 0);
    }

    /** Opens the form once the counties came, with county Iasi and its city Pascani picked, and the fields typed. */
    static Register form(String email) {
        final Register r = open(Register.class, null);
        // Two counties and a visible layout mark the end of loading; picking earlier would find
        // the name missing from an empty adapter.
        waitUntil(() -> items(r.jud_spinner).size() == 2 && r.register_layout.getVisibility() == View.VISIBLE);
        assertEquals("[Cluj, Iasi]", items(r.jud_spinner).toString());
        pick(r.jud_spinner, "Iasi");
        // The city list fills only after the county pick, so Pascani is picked once the field is
        // focusable and has entries.
        waitUntil(() -> r.loc_spinner.isFocusable() && !items(r.loc_spinner).isEmpty());
        assertEquals("[Iasi, Pascani]", items(r.loc_spinner).toString());
        pick(r.loc_spinner, "Pascani");
        r.login_name.setText("Elena Nou");
        r.phone_name.setText("0733111222");
        r.login_username.setText(email);
        r.login_password.setText("secret7");
        r.relogin_password.setText("secret7");
        r.login_address.setText("Str. Noua 2");
        r.acceptterms.setChecked(true);
        return r;
    }

    @Test
    public void newUserIsStoredAwaitingSmsAndCodeOpens() {
        String email = "elena" + System.nanoTime() + "@example.com";
        Register r = form(email);

        r.termeniurl.performClick();
        final Dialog terms = ShadowDialog.getLatestDialog();
        // The terms text arrives after the dialog opens, so its start is awaited before the close
        // icon is tapped.
        waitUntil(() -> ((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("Termeni si conditii"));
        terms.findViewById(R.id.close_icon).performClick();
        assertTrue(!terms.isShowing());

        r.data_name.performClick();
        final android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK on the picker sets the date field, here to 1990-01-01, the value later found
        // in the stored birth.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> r.data_name.getText().toString().equals("1990-01-01"));

        r.register_button.performClick();
        // Both the started Code screen and the temp_user preference are set only on the accepted
        // path; the refusal test checks that the preference stays null.
        assertEquals(Code.class.getName(), startedBy(r).getComponent().getClassName());
        assertEquals(email, LoginTest.pref("temp_user"));
        stubserver.Data.User u = Server.get().user(email);
        assertEquals("AwaitingSms", u.status);
        // The picks reach the server as ids: Iasi is stored as 2 and Pascani as 4, next to the
        // birth date and the name typed.
        assertEquals("2/4/1990-01-01/Elena Nou", u.judetId + "/" + u.locationId + "/" + u.birth + "/" + u.name);
        // No SMS gateway: the code issued is in the stand-in's outbox (and log).
        List<String> outbox = Server.get().outbox();
        // The last outbox entry is this account's SMS, built from the phone typed and the smsCode
        // the server stored for the user.
        assertEquals("SMS to 0733111222: " + u.smsCode, outbox.get(outbox.size() - 1));
    }

    @Test
    public void anotherOrATypedCountyDropsTheCityPicked() {
        final Register r = form("elena" + System.nanoTime() + "@example.com"); // Iasi and Pascani picked
        r.data_name.setText("1990-01-01");
        // Pascani was picked under Iasi; picking Cluj must drop it, so the register attempt that
        // follows is refused for the missing city.
        pick(r.jud_spinner, "Cluj");
        waitUntil(() -> r.loc_spinner.isFocusable() && items(r.loc_spinner).contains("Turda"));
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Nu ai completat localitatea"));
        pick(r.loc_spinner, "Turda");
        // Setting the county as text bypasses the item click listener, yet the city Turda picked
        // under Cluj must still be dropped.
        r.jud_spinner.setText("Iasi"); // typed, not picked from the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the last message ends
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Nu ai completat localitatea"));
    }

    @Test
    public void formChecksAndServerRefusal() {
        final Register r = form("ion@example.com");
        // Each check below fails alone, so its own message is the one shown.
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Nu ai completat data nasterii"));
        r.data_name.setText("1990-01-01");
        r.relogin_password.setText("altceva");
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Rescrie parola este gresita"));
        r.relogin_password.setText("secret7");
        r.acceptterms.setChecked(false);
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Trebuie sa fi de acord cu Termenii si Conditiile aplicatiei."));
        r.acceptterms.setChecked(true);
        r.login_username.setText("ion@");
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Adresa de email este gresita"));
        // A valid form for an email already registered: the server's message is shown.
        r.login_username.setText("ion@example.com");
        r.register_button.performClick();
        waitUntil(() -> texts(r).contains("Exista deja un cont cu aceasta adresa de email"));
        // The refused registration leaves the temp_user preference unset.
        assertEquals(null, LoginTest.pref("temp_user"));
    }
}
