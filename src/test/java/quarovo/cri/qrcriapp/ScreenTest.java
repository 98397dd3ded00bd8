package quarovo.cri.qrcriapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import quarovo.cri.qrcriapp.base.BaseActivity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the list screens: wait for rows, read and tap a row, pick a filter, read the snackbar. */
public abstract class ScreenTest extends AppTest {

    /**
     * Frames that follow the clock: by default Robolectric runs each requested frame at once and moves the clock a frame
     * on, so while a loader spins during a server call the clock runs ahead with the real wait
     * (seconds) and a snackbar can come and go within one wait step.
     */
    @Before
    public void steadyClock() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void framesAtOnceAgain() {
        ShadowChoreographer.setPaused(false);
    }

    /** Waits until the list shows rows and returns how many. */
    public static int rows(RecyclerView list) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the list to the row and returns its view once laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        View[] v = new View[1];
        waitUntil(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return h != null && (v[0] = h.itemView) != null;
        });
        return v[0];
    }

    public static List<String> rowTexts(RecyclerView list, int position) {
        return texts(row(list, position));
    }

    public static void tapRow(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.container).performClick();
    }

    /** The one screen the activity started; fails when it started a second one. */
    public static Intent onlyStartedBy(Activity activity) {
        Intent i = startedBy(activity);
        assertNull("started twice", shadowOf(activity).getNextStartedActivity());
        return i;
    }

    /** Picks the entry from the spinner's popup list, as a tap on it does. */
    public static void pick(MaterialSpinner spinner, String item) {
        spinner.expand();
        ListView popup = spinner.getListView();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(popup.getAdapter().getItem(i)))) {
                popup.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + item + " in the spinner");
    }

    /** Chooses the item from the screen's toolbar menu, as a tap on it does. */
    public static void chooseMenu(BaseActivity screen, int item) {
        waitUntil(() -> screen.toolbar.getMenu().findItem(item) != null);
        assertTrue(screen.toolbar.getMenu().performIdentifierAction(item, 0));
    }

    /** Waits until the snackbar shows this message. */
    public static void waitSnackbar(Activity activity, String message) {
        waitUntil(() -> {
            TextView t = activity.findViewById(android.support.design.R.id.snackbar_text);
            return t != null && message.equals(t.getText().toString());
        });
    }
}
