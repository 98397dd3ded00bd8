/*
 * Runs QR check-ins through Scan and ResultActivity, and checks that decoding pauses in both Scan
 * and Scannew. The scan helper opens Scan with clicked_id and type_id extras, passes a text to
 * onQRCodeRead, follows the started ResultActivity and returns its title and subtitle. points
 * counts user 1's stored rows to show what the server recorded. allowCamera, which ScanJoinTest
 * also uses, must run before any scan screen is opened.
 */
package quarovo.cri.qrcriapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.view.View;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in by QR from a project or an action: Scan reads the code, ResultActivity shows the server's answer. */
public class ScanTest extends AppTest {

    /** The device has a camera (QRCodeReaderView refuses to inflate without) and the app may use it; what it decodes, the test hands to onQRCodeRead. */
    @Before
    public void camera() {
        allowCamera();
    }

    static void allowCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void checkInAwardsThePointsOnce() {
        loginAs("1");
        Data.User ion = Server.get().user("ion@example.com");
        // The server data is edited directly, so that user 1 is in project 5 and action 2 before
        // scanning their codes.
        ion.projects.add("5");
        ion.actions.add("2");

        assertArrayEquals(new String[]{"Succes", "Ai primit 15 puncte"}, scan("5", "0", "QVP5"));
        assertEquals(1, points("project", "5"));
        // A second scan of the same project is refused and adds no row, so the count stays at 1.
        assertArrayEquals(new String[]{"Eroare", "Ai primit deja punctele astazi"}, scan("5", "0", "QVP5"));
        assertEquals(1, points("project", "5"));

        assertArrayEquals(new String[]{"Succes", "Ai primit 30 puncte"}, scan("2", "1", "QVA2"));
        assertEquals(1, points("action", "2"));
    }

    @Test
    public void wrongCodeNoCameraPermissionOrLoggedOut() {
        loginAs("1");
        // A code that does not match the clicked project or action gives an error, and no points
        // are stored for it.
        assertArrayEquals(new String[]{"Eroare", "Codul QR nu corespunde acestui proiect"}, scan("1", "0", "QVP2"));
        assertArrayEquals(new String[]{"Eroare", "Codul QR nu corespunde acestei actiuni"}, scan("1", "1", "QVA2"));
        assertEquals(0, points("action", "2"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, opening Scan makes it request that permission.
        Scan noCamera = open(Scan.class, scanIntent("1", "0"));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(noCamera).getLastRequestedPermission().requestedPermissions);

        loginAs("0");
        // ResultActivity is opened directly with a reader extra, the way Scan starts it, to show
        // that a logged-out user is sent to Start.
        ResultActivity result = open(ResultActivity.class, scanIntent("1", "0").setClass(noCamera, ResultActivity.class).putExtra("reader", "QVP1"));
        assertEquals(Start.class.getName(), startedBy(result).getComponent().getClassName());
    }

    @Test
    public void aReadStopsTheDecodingUntilTheScreenResumes() {
        loginAs("1");
        for (Class<? extends Activity> screen : Arrays.asList(Scan.class, Scannew.class)) {
            ActivityController<? extends Activity> scan = Robolectric.buildActivity(screen, scanIntent("1", "0")).setup();
            // The same sequence is checked on both screens: decoding on after setup, off after one
            // read, on again after pause and resume.
            assertTrue(decoding(scan.get()));
            ((QRCodeReaderView.OnQRCodeReadListener) scan.get()).onQRCodeRead("QVP1", new PointF[]{new PointF(10, 10)});
            assertFalse("a code still in view would be read again", decoding(scan.get()));
            scan.pause().resume();
            assertTrue(decoding(scan.get()));
        }
    }

    /** Whether the screen's reader decodes the camera's frames (the reader keeps it in a private field). */
    private static boolean decoding(Activity scan) {
        try {
            // The field name belongs to the reader library; if it is missing, getDeclaredField
            // throws and the test fails with an AssertionError.
            Field enabled = QRCodeReaderView.class.getDeclaredField("mQrDecodingEnabled");
            enabled.setAccessible(true);
            return enabled.getBoolean(scan.findViewById(R.id.qrdecoderview));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens Scan as SinglePoject (type 0) or SingleAction (type 1) do, lets the camera read the text, returns what ResultActivity shows. */
    private String[] scan(String clickedId, String typeId, String text) {
        Scan scan = open(Scan.class, scanIntent(clickedId, typeId));
        scan.onQRCodeRead(text, new PointF[]{new PointF(10, 10), new PointF(90, 10), new PointF(10, 90)});
        final ResultActivity result = (ResultActivity) follow(startedBy(scan));
        // Both labels are read only once result_layout is visible.
        waitUntil(() -> result.result_layout.getVisibility() == View.VISIBLE);
        return new String[]{result.title.getText().toString(), result.subtitle.getText().toString()};
    }

    private static Intent scanIntent(String clickedId, String typeId) {
        return new Intent(RuntimeEnvironment.getApplication(), Scan.class).putExtra("clicked_id", clickedId).putExtra("type_id", typeId);
    }

    /** Rows of points the server stores for user 1 from this project or action. */
    private static int points(String kind, String id) {
        int n = 0;
        // A row counts when it belongs to user 1, has the given kind, and its projectId or
        // iDAction (chosen by kind) equals id.
        for (Data.Point p : Server.get().data().points)
            if (p.userId.equals("1") && p.kind.equals(kind) && (kind.equals("project") ? p.projectId : p.iDAction).equals(id)) n++;
        return n;
    }
}
