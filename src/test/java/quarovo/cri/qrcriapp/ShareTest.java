/*
 * Checks the share menu item of the project, action and news screens. With the item loaded, the
 * only screen started is a chooser wrapping a plain-text ACTION_SEND whose text is the item's web
 * link. With an id the server lacks, choosing share shows a toast and starts nothing. Both share
 * and shareNothing wait for the screen's load before choosing the menu item.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quarovo.cri.qrcriapp.base.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends ScreenTest {

    /** Shares from the loaded screen's menu and returns the text handed to the chooser. */
    private static String share(BaseActivity screen) {
        // The item is chosen only after the recycler has rows, that is after the screen has
        // loaded.
        rows((RecyclerView) screen.findViewById(R.id.recycler));
        chooseMenu(screen, R.id.action_share);
        // onlyStartedBy also fails if a second screen was started, so the chooser must be the one
        // and only start.
        Intent chooser = onlyStartedBy(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void projectActionAndNewsShareTheirLink() {
        loginAs("1");
        // Each link is the base address, a path per kind and the id; for example, project 5 gives
        // /proiecte/5, action 2 /actiuni/2 and news 3 /stiri/3.
        assertEquals("http://localhost:8089/proiecte/5", share(open(SinglePoject.class,
                new Intent().putExtra("idproject", "5").putExtra("project_name", "Doneaza sange"))));
        assertEquals("http://localhost:8089/actiuni/2", share(open(SingleAction.class,
                new Intent().putExtra("idaction", "2").putExtra("action_name", "Plantare in Parcul Copou"))));
        assertEquals("http://localhost:8089/stiri/3", share(open(SingleNews.class,
                new Intent().putExtra("idnews", "3").putExtra("news_name", "Am plantat 500 de copaci"))));
    }

    /** Shares from the menu of a screen whose item the server does not have: a toast, no chooser. */
    private static void shareNothing(BaseActivity screen) {
        // The no_info snackbar shows that the server answered without the item, so the share is
        // tried after that answer.
        waitSnackbar(screen, screen.getString(R.string.no_info));
        chooseMenu(screen, R.id.action_share);
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anUnknownProjectActionOrArticleSharesNothing() {
        loginAs("1");
        shareNothing(open(SinglePoject.class, new Intent().putExtra("idproject", "99").putExtra("project_name", "Nimic")));
        shareNothing(open(SingleAction.class, new Intent().putExtra("idaction", "99").putExtra("action_name", "Nimic")));
        shareNothing(open(SingleNews.class, new Intent().putExtra("idnews", "99").putExtra("news_name", "Nimic")));
    }
}
