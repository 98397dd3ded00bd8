/*
 * Tests the account screen against the server. The fields and the two checkboxes are filled from
 * the session, an avatar is picked through a returned image path, and name, phone, password and
 * flags are saved, after which the session preferences are refreshed. It also covers the form's
 * own checks in order, a server refusal for an account that is not activated, and the privacy and
 * terms links opening dialogs that show the server's HTML as plain text. The session is written
 * straight into the default shared preferences by this class's loginAs(User), which overloads the
 * inherited loginAs(String).
 */
package quarovo.cri.qrcriapp.account;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import quarovo.cri.qrcriapp.AppTest;
import quarovo.cri.qrcriapp.R;
import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 (My account: edit, flags, avatar, session refresh) and job 13 (privacy dialog, from MyAccount). */
public class MyAccountTest extends AppTest {

    /** The session as Start stores it after logging in this user. */
    static void loginAs(Data.User u) {
        // commit writes synchronously, so the screen opened right after reads these values; the
        // flags are stored as the strings "0" and "1" like the rest.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", u.id).putString("name", u.name).putString("phone", u.phone).putString("avatar", u.avatar)
                .putString("newsletter", u.newsletter).putString("notify", u.notify).commit();
    }

    static String session(String key) {
        // A missing key reads as "0", the same value an unset flag has.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "0");
    }

    static void save(Activity a, String name, String phone, String pass) {
        ((EditText) a.findViewById(R.id.login_name)).setText(name);
        ((EditText) a.findViewById(R.id.phone_name)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password)).setText(pass);
        // A single click sends all three fields; an empty password leaves the current one, as the
        // second save in the first test proves.
        a.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void savesProfileFlagsAndAvatarThenRefreshesSession() throws Exception {
        Data.User u = Server.get().user("ion@example.com"); // newsletter "0", notify "1"
        loginAs(u);
        MyAccount a = open(MyAccount.class, null);
        CheckBox newsletter = a.findViewById(R.id.acceptnewsletter), notify = a.findViewById(R.id.acceptnotify);
        assertEquals(Arrays.asList(false, true), Arrays.asList(newsletter.isChecked(), notify.isChecked()));
        assertEquals("Ion Popescu", ((EditText) a.findViewById(R.id.login_name)).getText().toString());

        a.findViewById(R.id.avatarimg_layout).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("avatar", ".png");
        // A real 20 by 20 PNG on disk, because the screen reads the file at the returned path and
        // uploads its bytes, which the server keeps under "avatar_1".
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(png.getAbsolutePath()));
        // The result imitates an image picker that returns a list of paths under EXTRA_IMAGE_PATH.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_IMAGE_PATH", paths));

        // This turns newsletter from "0" to "1"; notify stays checked and must still be sent as
        // "1".
        newsletter.performClick();
        save(a, "Ion Ionescu", "0733111222", "parolanoua");
        // The session name changing shows that the save and the session refresh after it have both
        // finished.
        waitUntil(() -> session("name").equals("Ion Ionescu"));
        assertTrue(texts(a).contains(a.getString(R.string.succes_alert)));
        assertEquals(Arrays.asList("Ion Ionescu", "0733111222", "parolanoua", "1", "1"),
                Arrays.asList(u.name, u.phone, u.pass, u.newsletter, u.notify));
        assertArrayEquals(Files.readAllBytes(png.toPath()), Server.get().data().files.get("avatar_1"));
        assertEquals(u.avatar, session("avatar"));
        // startsWith leaves room for anything the server adds after the file name.
        assertTrue(u.avatar.startsWith(Server.BASE + "img/avatar_1.png"));
        assertEquals(Arrays.asList("0733111222", "1", "1"), Arrays.asList(session("phone"), session("newsletter"), session("notify")));

        // Saving again untouched keeps both boxes as they are.
        MyAccount again = open(MyAccount.class, null);
        // An empty password and untouched boxes: the server keeps the password "parolanoua" and
        // both flags at "1".
        save(again, "Ion Ionescu", "0733111222", "");
        waitUntil(() -> texts(again).contains(again.getString(R.string.succes_alert)));
        assertEquals(Arrays.asList("parolanoua", "1", "1"), Arrays.asList(u.pass, u.newsletter, u.notify));
    }

    @Test
    public void formChecksAndServerMessage() {
        Data.User u = Server.get().user("ion@example.com");
        loginAs(u);
        MyAccount a = open(MyAccount.class, null);
        save(a, "", "", "");
        // The checks run phone first, then name, then a password length of at least 6, so with
        // every field empty only the phone message appears.
        waitUntil(() -> texts(a).contains("Nu ai completat numarul de telefon"));
        save(a, "", "0722", "");
        waitUntil(() -> texts(a).contains("Nu ai completat numele si prenumele"));
        save(a, "Ion", "0722", "abc");
        waitUntil(() -> texts(a).contains("Parola trebuie sa fie de minim 6 caractere"));
        // None of the three failed saves changed the user on the server.
        assertEquals(Arrays.asList("Ion Popescu", "parola1"), Arrays.asList(u.name, u.pass));

        Data.User maria = Server.get().user("maria@example.com"); // not activated: the server refuses
        loginAs(maria);
        MyAccount b = open(MyAccount.class, null);
        save(b, "Maria", "0722", "");
        // This message comes from the server's refusal, and the name stays "Maria Ionescu".
        waitUntil(() -> texts(b).contains("Contul nu este activat"));
        assertEquals("Maria Ionescu", maria.name);
    }

    /** Job 13: MyAccount's privacy link and Register's terms link open dialogs with the server's texts. */
    @Test
    public void termsAndPrivacyDialogsShowTheServerTexts() {
        Server.get().data().texts.put("privacy", "<p>Datele tale <b>raman</b> la noi.</p>");
        Server.get().data().texts.put("terms", "<h3>Reguli</h3><p>Fii <i>punctual</i>.</p>");
        loginAs(Server.get().user("ion@example.com"));
        MyAccount a = open(MyAccount.class, null);
        a.findViewById(R.id.privacy).performClick();
        // The second argument is a regex: tags are gone from the shown text, and "\n+" in the
        // terms case allows one or more line breaks between the heading and the paragraph.
        assertDialogShows("Politica de prelucrare a datelor", "Datele tale raman la noi.");

        Register r = open(Register.class, null);
        r.findViewById(R.id.termeniurl).performClick();
        assertDialogShows("Termenii si Conditiile de utilizare.", "Reguli\n+Fii punctual.");
    }

    static void assertDialogShows(String title, String textRegex) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // All texts are joined with "|" and (?s) lets "." cross line breaks; the wait is needed
        // because the dialog's text arrives from the server after it opens.
        waitUntil(() -> String.join("|", texts(dialog.getWindow().getDecorView())).matches("(?s).*" + textRegex + ".*"));
        // The title is taken as the first text of the dialog's view tree.
        assertEquals(title, texts(dialog.getWindow().getDecorView()).get(0));
    }
}
