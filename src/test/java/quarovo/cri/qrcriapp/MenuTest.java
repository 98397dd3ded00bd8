/*
 * For each of four screens that extend BaseActivity, choosing the account, badge and history
 * option items must start MyAccount, BadgeHistory and PointsHistory. Choosing exit must then
 * finish the screen. The scan and contact items are checked on Dashboard only.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;

import org.junit.Test;

import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;
import quarovo.cri.qrcriapp.base.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends ScreenTest {

    /**
     * Chooses one option item, then compares the class name of the intent the screen started with
     * the expected target.
     */
    private static void opens(BaseActivity screen, int item, Class<?> target) {
        chooseMenu(screen, item);
        assertEquals(target.getName(), onlyStartedBy(screen).getComponent().getClassName());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        loginAs("1");
        // Each single screen opens with the id and name extras it reads, so it can load a known
        // record.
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
            // Exit is chosen last for each screen because it finishes that screen.
            chooseMenu(s, R.id.action_exit);
            assertTrue(s.isFinishing());
        }
        // The scan and contact items are checked on screens[0] only, which is the Dashboard.
        opens(screens[0], R.id.action_scan, Scannew.class);
        opens(screens[0], R.id.action_contact, Contact.class);
        // action_download: DownloadCvTest
    }
}
