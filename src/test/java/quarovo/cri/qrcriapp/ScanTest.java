package quarovo.cri.qrcriapp;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;
import stubserver.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        ion.projects.add("5");
        ion.actions.add("2");

        assertArrayEquals(new String[]{"Succes", "Ai primit 15 puncte"}, scan("5", "0", "QVP5"));
        assertEquals(1, points("project", "5"));
        assertArrayEquals(new String[]{"Eroare", "Ai primit deja punctele astazi"}, scan("5", "0", "QVP5"));
        assertEquals(1, points("project", "5"));

        assertArrayEquals(new String[]{"Succes", "Ai primit 30 puncte"}, scan("2", "1", "QVA2"));
        assertEquals(1, points("action", "2"));
    }

    @Test
    public void wrongCodeNoCameraPermissionOrLoggedOut() {
        loginAs("1");
        assertArrayEquals(new String[]{"Eroare", "Codul QR nu corespunde acestui proiect"}, scan("1", "0", "QVP2"));
        assertArrayEquals(new String[]{"Eroare", "Codul QR nu corespunde acestei actiuni"}, scan("1", "1", "QVA2"));
        assertEquals(0, points("action", "2"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Scan noCamera = open(Scan.class, scanIntent("1", "0"));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(noCamera).getLastRequestedPermission().requestedPermissions);

        loginAs("0");
        ResultActivity result = open(ResultActivity.class, scanIntent("1", "0").setClass(noCamera, ResultActivity.class).putExtra("reader", "QVP1"));
        assertEquals(Start.class.getName(), startedBy(result).getComponent().getClassName());
    }

    /** Opens Scan as SinglePoject (type 0) or SingleAction (type 1) do, lets the camera read the text, returns what ResultActivity shows. */
    private String[] scan(String clickedId, String typeId, String text) {
        Scan scan = open(Scan.class, scanIntent(clickedId, typeId));
        scan.onQRCodeRead(text, new PointF[]{new PointF(10, 10), new PointF(90, 10), new PointF(10, 90)});
        final ResultActivity result = (ResultActivity) follow(startedBy(scan));
        waitUntil(() -> result.result_layout.getVisibility() == View.VISIBLE);
        return new String[]{result.title.getText().toString(), result.subtitle.getText().toString()};
    }

    private static Intent scanIntent(String clickedId, String typeId) {
        return new Intent(RuntimeEnvironment.getApplication(), Scan.class).putExtra("clicked_id", clickedId).putExtra("type_id", typeId);
    }

    /** Rows of points the server stores for user 1 from this project or action. */
    private static int points(String kind, String id) {
        int n = 0;
        for (Data.Point p : Server.get().data().points)
            if (p.userId.equals("1") && p.kind.equals(kind) && (kind.equals("project") ? p.projectId : p.iDAction).equals(id)) n++;
        return n;
    }
}
