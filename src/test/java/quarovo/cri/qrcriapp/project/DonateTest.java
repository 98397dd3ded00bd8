/*
 * Tests donating from a project's description row. The donate button opens DonezPage with the
 * project's payment methods, and the bank transfer method opens a dialog with the account details
 * loaded later. The card method opens DonezPageWeb on the payment form URL. A project without
 * methods shows no_info and an empty list, and MyAppWebViewClient's URL rule is checked directly.
 */
package quarovo.cri.qrcriapp.project;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import quarovo.cri.qrcriapp.DonezPage;
import quarovo.cri.qrcriapp.DonezPageWeb;
import quarovo.cri.qrcriapp.MyAppWebViewClient;
import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: donating: the project's payment methods, the bank details, and the card payment page. */
public class DonateTest extends ProjectScreen {

    /** Taps the donate button of the project's description row and opens the payment methods. */
    private static DonezPage donate(SinglePoject screen) {
        // The donate button lives in the row whose shown text contains "Doneaza".
        row(screen, "Doneaza").findViewById(R.id.donez_btn).performClick();
        Intent intent = startedBy(screen);
        assertEquals(DonezPage.class.getName(), intent.getComponent().getClassName());
        // The target class is checked before follow() opens the intent as a DonezPage.
        return (DonezPage) follow(intent);
    }

    private static View method(final DonezPage page, String name) {
        // Finds the method by its shown text and returns its clickable container; an unknown name
        // fails the test instead of returning null.
        for (int i = 0; i < page.recyclerView.getChildCount(); i++)
            if (shown(page.recyclerView.getChildAt(i)).contains(name)) return page.recyclerView.getChildAt(i).findViewById(R.id.container);
        throw new AssertionError("no payment method " + name);
    }

    @Test
    public void listsThePaymentMethodsShowsTheBankDetailsAndOpensThePaymentPage() {
        final DonezPage page = donate(openProject("1", "1"));
        waitUntil(() -> page.recyclerView.getChildCount() == 2);
        method(page, "Transfer bancar").performClick();
        waitUntil(() -> true);
        final AlertDialog bank = dialog();
        assertEquals("Transfer bancar", text(bank, R.id.dialog_title).getText().toString());
        // The account details are waited for because they fill in after the dialog opens.
        waitUntil(() -> text(bank, R.id.terms).getText().toString().contains("Cont: RO00BANK0000000000000001"));
        method(page, "Card online").performClick();
        Intent intent = startedBy(page);
        // The card method's id "1" travels to the web page as the "type" extra.
        assertEquals("1", intent.getStringExtra("type"));
        DonezPageWeb web = (DonezPageWeb) follow(intent);
        assertEquals("https://crm.example/android/payment/mobilpayform/1/1", shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(shown(web).contains("Doneaza P1"));
        // the site's links stay in a web view, a host that only ends in the same letters leaves
        assertFalse(new MyAppWebViewClient().shouldOverrideUrlLoading(web.webView, "https://crm.example/android/payment/"));
        assertTrue(new MyAppWebViewClient().shouldOverrideUrlLoading(web.webView, "https://evilcrm.example/android/payment/"));
    }

    @Test
    public void aProjectWithoutPaymentMethodsShowsNoInfo() {
        DonezPage page = donate(openProject("1", "2"));
        waitForSnackbar(page, page.getString(R.string.no_info));
        assertEquals(0, page.recyclerView.getChildCount());
    }
}
