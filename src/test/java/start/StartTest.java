/*
 * Boots a simulated device of the given kind under Robolectric, launches the app and checks the
 * activity it ends on, and in one case the first two activities visited. Each test starts with
 * empty records, and the channel property is cleared after each test so one test's channel does
 * not carry into the next.
 */
package start;

import static org.junit.Assert.assertEquals;

import com.syvenor.utils.ActivityTracker;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** README's start path: launcher activity, then the route the device kind and channel choose. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void serve() throws Exception {
        Device.serve();
        // Both records start empty so that visited.subList(0, 2) below sees only this test's
        // launch.
        ActivityTracker.getInstance().activities.clear();
        Device.visited.clear();
    }

    @After
    public void channel() {
        System.clearProperty("app.channel");
    }

    @Test
    public void tvWithThePremiumDefaultChannelReachesTheDashboard() throws Exception {
        Device.boot("tv");
        assertEquals("com.syvenor.ui.DashboardActivity", Device.launchApp().getClass().getName());
    }

    @Test
    public void tvWithAPlainChannelReachesHomeThenAsksForALanguage() throws Exception {
        System.setProperty("app.channel", "9998");
        Device.boot("tv");
        assertEquals("com.syvenor.ui.main.SetDefaultLanguageActivity", Device.launchApp().getClass().getName());
        // Only the first two visits are checked: the splash screen, then home, ahead of the
        // language screen the launch ends on.
        assertEquals(Arrays.asList("com.syvenor.SplashActivity", "com.syvenor.ui.main.HomeActivity"),
                Device.visited.subList(0, 2));
    }

    @Test
    public void phoneWithASpecialChannelReachesTheEmbeddedUi() throws Exception {
        Device.boot("phone");
        assertEquals("com.syvenor.MainActivity", Device.launchApp().getClass().getName());
    }
}
