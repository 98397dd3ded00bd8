/*
 * Checks the referral dialog of SinglePoject, opened from its action_referral menu item. For a
 * joined project, the code the server issues is shown in the dialog and shared through a chooser.
 * A project the screen sees as not joined gets a toast instead of the dialog. An empty server
 * answer leaves the code hidden.
 */
package quarovo.cri.qrcriapp.project;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the user's referral code for the project, shown in a dialog and shared from it. */
public class ReferralCodeTest extends ProjectScreen {

    private static AlertDialog referral(SinglePoject screen) {
        shadowOf(screen).clickMenuItem(R.id.action_referral);
        waitUntil(() -> true);
        return dialog();
    }

    @Test
    public void theServerIssuesTheCodeTheDialogShowsAndSharesIt() {
        server("ion@example.com").projects.add("2");
        SinglePoject screen = openProject("1", "2");
        final AlertDialog dialog = referral(screen);
        waitUntil(() -> dialog.findViewById(R.id.dialog_code).getVisibility() == View.VISIBLE);
        String code = server("ion@example.com").referrals.get("2");
        // The server builds the code from "QV", the user id, "P", the project id and a random
        // number from 100 to 999. So user 1 in project 2 gets, for example, QV1P2457.
        assertTrue(code, code.startsWith("QV1P2"));
        assertEquals(code, text(dialog, R.id.dialog_code).getText().toString());
        dialog.findViewById(R.id.dialog_btn).performClick();
        Intent chooser = startedBy(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Codul tau de implicare in proiectul Plantam impreuna este " + code, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notJoinedShowsTheCodesMessageAndNoCodeFromTheServerShowsNoInfo() {
        SinglePoject notJoined = openProject("1", "2");
        shadowOf(notJoined).clickMenuItem(R.id.action_referral);
        assertEquals("Nu esti implicat in proiect", ShadowToast.getTextOfLatestToast());

        server("ion@example.com").projects.add("2");
        SinglePoject screen = openProject("1", "2");
        // The screen still shows the project as joined, so the dialog opens, but the server
        // answers with no code for a user outside the project.
        server("ion@example.com").projects.remove("2"); // left meanwhile elsewhere
        AlertDialog dialog = referral(screen);
        waitForSnackbar(screen, screen.getString(R.string.no_info));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_code).getVisibility());
    }
}
