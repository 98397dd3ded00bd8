/*
 * Tests the CV download from the options menu, run on News. With storage permission the screen
 * asks DownloadManager for the server's cv_1.html, saved under QuaroVo, and the served page holds
 * the user's name, project and 30 points. With the permission denied, it shows a toast and queues
 * nothing. DeviceRequest replaces Robolectric's handling of setDestinationInExternalPublicDir so
 * that the framework's own method runs and accepts the app's folder.
 */
package quarovo.cri.qrcriapp;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowEnvironment;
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
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Job 12: the options item action_download. BaseActivity, MyAccount and MyAccountData carry the
 * same code, so it runs here through News, a BaseActivity screen.
 */
@Config(shadows = DownloadCvTest.DeviceRequest.class)
public class DownloadCvTest extends AppTest {

    /**
     * Robolectric's Request takes only the standard public directories, as Android 10 does for apps
     * that target it; this app targets 28, for which the framework's own code keeps any folder.
     */
    @Implements(DownloadManager.Request.class)
    public static class DeviceRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * RealObject hands the shadow the Request it belongs to, which the framework call below
         * needs.
         */
        @RealObject DownloadManager.Request real;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Through the reflector, the @Direct method runs the framework's code on real and
            // bypasses the shadow, so the destination is set the way it would be on a device.
            return reflector(Framework.class, real).setDestinationInExternalPublicDir(dirType, subPath);
        }

        @ForType(DownloadManager.Request.class)
        interface Framework {
            @Direct
            DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
        }
    }

    /**
     * The shadow records each enqueued request, which the tests read back by index.
     */
    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void serverBuildsTheCvAndDownloadManagerFetchesIt() throws Exception {
        // With the permission granted in advance, the screen goes straight to the download without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app targets SDK 28, which a device gives the legacy view of external storage.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        loginAs("1");
        News a = open(News.class, null);
        shadowOf(a).clickMenuItem(R.id.action_download);
        // The CV URL arrives in a server reply on another thread, so the test waits for the first
        // request.
        waitUntil(() -> downloads().getRequestCount() > 0);
        String url = shadowOf(downloads().getRequest(0)).getUri().toString();
        assertEquals(Server.BASE + "cv/cv_1.html", url);
        assertTrue(shadowOf(downloads().getRequest(0)).getDestination().getPath().endsWith("/QuaroVo/cv_1.html"));
        // The same URL is fetched over HTTP to check the page the server builds for user 1.
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes Scanner return the whole stream as one token.
            String cv = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(cv.contains("<h1>Ion Popescu</h1>") && cv.contains("Voluntari pentru comunitate") && cv.contains("Total: 30 puncte"));
        }
    }

    @Test
    public void deniedStoragePermissionDownloadsNothing() {
        loginAs("1");
        News a = open(News.class, null);
        shadowOf(a).clickMenuItem(R.id.action_download);
        // Without a grant the screen asks for the permission, and the test answers that request
        // with a denial.
        waitUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Write storage denied", ShadowToast.getTextOfLatestToast());
        // After the denial, no download request may have been queued.
        assertEquals(0, downloads().getRequestCount());
    }
}
