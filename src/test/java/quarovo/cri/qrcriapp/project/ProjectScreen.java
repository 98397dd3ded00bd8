package quarovo.cri.qrcriapp.project;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import quarovo.cri.qrcriapp.AppTest;
import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;

/** Opens SinglePoject as the screens that list projects do; reads its snackbars and dialogs. */
@Config(qualifiers = "w400dp-h2400dp") // tall enough to lay out every row of a project
public abstract class ProjectScreen extends AppTest {

    /** The snackbars the screen has shown, kept as they come: one may come and go within a wait step. */
    private static final List<String> snackbarsShown = new ArrayList<>();

    /** Opens the project as the user, without waiting for its rows. */
    public static SinglePoject start(String user, String id) {
        loginAs(user);
        snackbarsShown.clear();
        SinglePoject screen = open(SinglePoject.class, new Intent().putExtra("idproject", id).putExtra("project_name", "P" + id).putExtra("project_photo", ""));
        ((ViewGroup) screen.findViewById(R.id.basecoordinator)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                collect(child, snackbarsShown);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return screen;
    }

    /** Opens the project as the user and waits until its rows are shown. */
    public static SinglePoject openProject(String user, String id) {
        final SinglePoject screen = start(user, id);
        waitUntil(() -> screen.recyclerView.getChildCount() > 0);
        return screen;
    }

    /** The row of the project's list that shows the text. */
    public static View row(SinglePoject screen, String text) {
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++)
            if (shown(screen.recyclerView.getChildAt(i)).contains(text)) return screen.recyclerView.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** The visible texts, trimmed (HTML texts end in blank lines). */
    public static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        for (String t : texts(view)) out.add(t.trim());
        return out;
    }

    public static List<String> shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    /** The texts of the snackbars shown so far on the screen. */
    public static List<String> snackbars(Activity activity) {
        List<String> out = new ArrayList<>(snackbarsShown);
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getId() == android.support.design.R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static void waitForSnackbar(final Activity activity, final String text) {
        waitUntil(() -> snackbars(activity).contains(text));
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The latest dialog (the app's dialogs are support AlertDialogs). */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static TextView text(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** The stand-in server's record of the user. */
    public static stubserver.Data.User server(String email) {
        return stubserver.Server.get().user(email);
    }
}
