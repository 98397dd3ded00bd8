/*
 * Fills in the contact form and checks both sides. A valid message is stored by the server with
 * its four fields, and the message box is emptied. Input the form rejects shows the form's own
 * message, and input the form accepts but the server refuses shows the server's message. In those
 * cases the server stores nothing.
 */
package quarovo.cri.qrcriapp;

import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: the contact form. */
public class ContactTest extends AppTest {

    /**
     * All four fields are set on each call, so no value from an earlier call is left behind.
     */
    static void send(Contact a, String name, String phone, String email, String message) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.phone)).setText(phone);
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.message)).setText(message);
        a.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void serverStoresTheMessage() {
        loginAs("1");
        Contact a = open(Contact.class, null);
        send(a, "Ion Popescu", "0722000001", "ion@example.com", "Cand incepe actiunea?");
        // The success text shows only after the server replies on another thread, hence the wait.
        waitUntil(() -> texts(a).contains("Mesajul a fost trimis cu succes."));
        List<Map<String, String>> contacts = Server.get().data().contacts;
        assertEquals(1, contacts.size());
        assertEquals(Arrays.asList("Ion Popescu", "0722000001", "ion@example.com", "Cand incepe actiunea?"),
                Arrays.asList(contacts.get(0).get("name"), contacts.get(0).get("phone"), contacts.get(0).get("email"), contacts.get(0).get("message")));
        // The message box is emptied only after a successful send.
        assertEquals("", ((EditText) a.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void formChecksAndServerMessage() {
        loginAs("1");
        Contact a = open(Contact.class, null);
        // With every field empty, the message shown is the one about the missing message.
        send(a, "", "", "", "");
        waitUntil(() -> texts(a).contains("Nu ai completat mesajul"));
        send(a, "Ion", "0722", "", "Salut");
        waitUntil(() -> texts(a).contains("Adresa de email este gresita"));
        send(a, "Ion", "", "ion@example.com", "Salut");
        waitUntil(() -> texts(a).contains("Nu ai completat numarul de telefon"));
        send(a, " ", "0722", "ion@example.com", "Salut"); // passes the form, the server refuses it
        waitUntil(() -> texts(a).contains("Nu ai completat toate campurile"));
        // After a refusal the typed message stays, so the user can send it again.
        assertEquals("Salut", ((EditText) a.findViewById(R.id.message)).getText().toString());
        assertTrue(Server.get().data().contacts.isEmpty());
    }
}
