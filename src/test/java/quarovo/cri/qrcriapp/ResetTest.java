/*
 * Submits the Reset form through the reset helper and checks both the message on screen and the
 * state of stubserver.Server. A known address gets a new stored password, and that password is
 * what the mailed text contains. Empty, malformed and unknown addresses each get their own message
 * and add no mail.
 */
package quarovo.cri.qrcriapp;

import org.junit.Test;

import java.util.List;

import quarovo.cri.qrcriapp.account.Reset;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: asking for a new password on account.Reset. */
public class ResetTest extends AppTest {

    static Reset reset(String email) {
        Reset r = open(Reset.class, null);
        r.login_username.setText(email);
        r.register_button.performClick();
        return r;
    }

    @Test
    public void knownEmailGetsResetSuccess() {
        final Reset r = reset("ion@example.com");
        waitUntil(() -> texts(r).contains(r.getString(R.string.reset_success)));
        String pass = Server.get().user("ion@example.com").pass;
        // The new password must differ from parola1, and the mail must carry exactly the stored
        // one.
        assertTrue(!pass.equals("parola1"));
        List<String> outbox = Server.get().outbox();
        assertEquals("Mail to ion@example.com: parola ta noua este " + pass, outbox.get(outbox.size() - 1));
    }

    @Test
    public void emptyMalformedAndUnknownEmails() {
        // The outbox size is taken before the three refusals, so the final comparison shows that
        // none of them sent mail.
        int mails = Server.get().outbox().size();
        for (String email : new String[]{"", "ion@"}) {
            final Reset r = reset(email);
            waitUntil(() -> texts(r).contains("Adresa de email este gresita"));
        }
        final Reset r = reset("nimeni@example.com");
        waitUntil(() -> texts(r).contains("Adresa de email nu exista in baza de date"));
        assertEquals(mails, Server.get().outbox().size());
    }
}
