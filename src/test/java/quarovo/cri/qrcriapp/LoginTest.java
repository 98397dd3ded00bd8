package quarovo.cri.qrcriapp;

import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quarovo.cri.qrcriapp.account.Code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: logging in on Start against the stand-in server. */
public class LoginTest extends AppTest {

    /** Types the credentials on a fresh Start screen and taps the login button. */
    static Start login(String email, String pass) {
        Start start = open(Start.class, null);
        start.login_username.setText(email);
        start.login_password.setText(pass);
        start.login_button.performClick();
        return start;
    }

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void activeUserLogsInToDashboard() {
        Start start = login("ion@example.com", "parola1");
        assertEquals(Dashboard.class.getName(), startedBy(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertEquals("1", pref("user_id"));
        assertEquals("ion@example.com", pref("email"));
        assertEquals("Ion Popescu", pref("name"));
    }

    @Test
    public void otherAnswersOfTheServerAndTheFormCheck() {
        // An account still waiting for its SMS code goes to Code, remembered for that step.
        Start start = login("maria@example.com", "parola2");
        assertEquals(Code.class.getName(), startedBy(start).getComponent().getClassName());
        assertEquals("maria@example.com", pref("temp_user"));
        assertEquals("AwaitingSms", pref("user_status"));
        assertEquals(null, pref("user_id"));

        // A wrong password (success -1) and an unknown email ([]) both show login_error.
        final String loginError = start.getString(R.string.login_error);
        for (String[] c : new String[][]{{"ion@example.com", "gresita"}, {"nimeni@example.com", "parola1"}}) {
            final Start s = login(c[0], c[1]);
            waitUntil(() -> texts(s).contains(loginError));
        }

        // An account from before the app, with no password (success 0), gets the dialog about resetting it.
        login("ana@example.com", "orice");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("ai uitat parola"));

        // An email under 4 characters never reaches the server.
        final Start shortEmail = login("a@b", "parola1");
        waitUntil(() -> texts(shortEmail).contains("Adresa de email este gresita."));
        assertEquals(null, pref("user_id"));
    }
}
