package quarovo.cri.qrcriapp;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;
import quarovo.cri.qrcriapp.base.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = MenuTest.Sdk28Request.class)
public class MenuTest extends ScreenTest {

    /**
     * A download into a public folder as a device does it for an app that targets sdk 28 (legacy
     * storage: the folder is made); Robolectric's own shadow applies the sdk 29+ rule of standard folders only.
     */
    @Implements(DownloadManager.Request.class)
    public static class Sdk28Request extends ShadowDownloadManager.ShadowRequest {
        @Override
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return null; // the app does not use it
        }
    }

    private static void opens(BaseActivity screen, int item, Class<?> target) {
        chooseMenu(screen, item);
        assertEquals(target.getName(), onlyStartedBy(screen).getComponent().getClassName());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        loginAs("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent project = new Intent().putExtra("idproject", "1").putExtra("project_name", "Voluntari pentru comunitate");
        Intent action = new Intent().putExtra("idaction", "1").putExtra("action_name", "Atelier de prim ajutor");
        Intent news = new Intent().putExtra("idnews", "1").putExtra("news_name", "Lansam aplicatia QuaroVo");
        // R.menu.start (Dashboard), R.menu.project_menu (SinglePoject), R.menu.news_menu (SingleAction, SingleNews)
        BaseActivity[] screens = {open(Dashboard.class, null), open(SinglePoject.class, project),
                open(SingleAction.class, action), open(SingleNews.class, news)};
        for (BaseActivity s : screens) {
            opens(s, R.id.action_account, MyAccount.class);
            opens(s, R.id.action_badge, BadgeHistory.class);
            opens(s, R.id.action_history, PointsHistory.class);
            chooseMenu(s, R.id.action_exit);
            assertTrue(s.isFinishing());
        }
        opens(screens[0], R.id.action_scan, Scannew.class);
        opens(screens[0], R.id.action_contact, Contact.class);

        // download: the server makes the CV and answers its address, which goes to the download manager
        chooseMenu(screens[0], R.id.action_download);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screens[0].getSystemService(Context.DOWNLOAD_SERVICE));
        waitUntil(() -> downloads.getRequestCount() > 0);
        ShadowDownloadManager.ShadowRequest cv = shadowOf(downloads.getRequest(0));
        assertEquals("http://localhost:8089/cv/cv_1.html", cv.getUri().toString());
        assertTrue(cv.getDestination().toString().endsWith("QuaroVo/cv_1.html"));
    }
}
