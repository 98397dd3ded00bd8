/*
 * Signs the user out as soon as this activity is created. It wipes the default shared preferences,
 * removes each stored session key, then opens Start and closes this activity along with those
 * beneath it in the task, so Back cannot return to a signed-in screen.
 */
package quarovo.cri.qrcriapp.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import quarovo.cri.qrcriapp.Start;
import quarovo.cri.qrcriapp.utils.Session;

public class Logout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Clear default preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously, so the cleared preferences are saved before the next screen
        // starts.
        editor.commit();

        //Kill all session variables
        Session session = new Session(this);
        // Session keys are removed one by one, so a key stored elsewhere is cleared at sign-out
        // only if it is also listed here.
        session.removeSession("user_id");
        session.removeSession("judet");
        session.removeSession("localitate");
        session.removeSession("email");
        session.removeSession("name");
        session.removeSession("avatar");
        session.removeSession("temp_user");
        session.removeSession("phone");
        session.removeSession("user_status");
        session.removeSession("qr");
        session.removeSession("points");
        session.removeSession("badges");
        //After all session values are removed go to start page

        Intent intent = new Intent(this, Start.class);
        startActivity(intent);
        // This runs after startActivity has already queued Start. It then finishes this activity
        // and the activities below it that share its affinity.
        finishAffinity();

    }

}
