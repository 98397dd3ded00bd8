/*
 * Reaches the Code screen by logging in with an account still waiting for its SMS code. It then
 * checks that the code the server issued activates the account and stores the session with the
 * notify and newsletter flags. It also checks that a wrong code or an empty code shows its own
 * message and leaves the account inactive and logged out.
 */
package quarovo.cri.qrcriapp;

import org.junit.Test;

import quarovo.cri.qrcriapp.account.Code;
import stubserver.Server;

import static org.junit.Assert.assertEquals;

/** Job 3: activating an account with its SMS code on account.Code, reached by logging in as it. */
public class CodeTest extends AppTest {

    /**
     * The login screen starts Code for this account, and following that intent puts each test on
     * Code as a fresh login would.
     */
    static Code codeScreen() {
        return (Code) follow(startedBy(LoginTest.login("maria@example.com", "parola2")));
    }

    @Test
    public void rightCodeActivatesAndLogsIn() {
        Code code = codeScreen();
        assertEquals(code.getString(R.string.code_top_msg_nocode), code.code_txt.getText().toString());
        // smsCode reads the code the server issued for this address, so the test holds no fixed
        // code.
        code.login_username.setText(Server.get().smsCode("maria@example.com"));
        code.register_button.performClick();
        assertEquals(Dashboard.class.getName(), startedBy(code).getComponent().getClassName());
        assertEquals("Active", Server.get().user("maria@example.com").status);
        assertEquals("2", LoginTest.pref("user_id"));
        assertEquals("Maria Ionescu", LoginTest.pref("name"));
        assertEquals("1", LoginTest.pref("notify")); // My account ticks its boxes from these
        assertEquals("1", LoginTest.pref("newsletter"));
    }

    @Test
    public void wrongOrEmptyCode() {
        final Code code = codeScreen();
        code.login_username.setText("0000");
        code.register_button.performClick();
        waitUntil(() -> texts(code).contains("Codul de activare este gresit"));
        code.login_username.setText("");
        code.register_button.performClick();
        waitUntil(() -> texts(code).contains("Te rugam sa introduci codul de activare."));
        // Neither failure changes the server status or writes a user_id.
        assertEquals("AwaitingSms", Server.get().user("maria@example.com").status);
        assertEquals(null, LoginTest.pref("user_id"));
    }
}
