package quarovo.cri.qrcriapp;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the options item action_download. BaseActivity, MyAccount and MyAccountData carry the
 * same code, so it runs here through News, a BaseActivity screen.
 */
public class DownloadCvTest extends AppTest {

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void serverBuildsTheCvAndDownloadManagerFetchesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAs("1");
        News a = open(News.class, null);
        shadowOf(a).clickMenuItem(R.id.action_download);
        waitUntil(() -> downloads().getRequestCount() > 0);
        String url = shadowOf(downloads().getRequest(0)).getUri().toString();
        assertEquals(Server.BASE + "cv/cv_1.html", url);
        assertTrue(shadowOf(downloads().getRequest(0)).getDestination().getPath().endsWith("/Download/QuaroVo/cv_1.html"));
        try (InputStream in = new URL(url).openStream()) {
            String cv = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(cv.contains("<h1>Ion Popescu</h1>") && cv.contains("Voluntari pentru comunitate") && cv.contains("Total: 30 puncte"));
        }
    }

    @Test
    public void deniedStoragePermissionDownloadsNothing() {
        loginAs("1");
        News a = open(News.class, null);
        shadowOf(a).clickMenuItem(R.id.action_download);
        waitUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Write storage denied", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }
}
