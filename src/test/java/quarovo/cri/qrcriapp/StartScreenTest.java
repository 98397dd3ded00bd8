package quarovo.cri.qrcriapp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartScreenTest extends AppTest {

    @Test
    public void withoutStoredUserOpensLogin() {
        StartScreen splash = open(StartScreen.class, null);
        assertEquals(Start.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void withStoredUserOpensDashboard() {
        loginAs("1");
        StartScreen splash = open(StartScreen.class, null);
        assertEquals(Dashboard.class.getName(), startedBy(splash).getComponent().getClassName());
    }
}
