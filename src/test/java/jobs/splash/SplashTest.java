/*
 * Drives the app from its launcher under Robolectric through the shared Device host, which follows
 * every activity the app starts and pumps the main looper, and checks the splash screen's gates
 * and routes, the dashboard and the TV home shell. Before each test, fresh() drops the app's
 * singletons, the event bus and the visited list, so that nothing carries over between tests. Most
 * tests go through start() or home(), which leave Device.current on a settled screen. The helpers
 * until, key and logIn then advance looper time and real time between steps. splashOnly instead
 * builds only the splash and collects what it starts without launching it.
 */
package jobs.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.EditText;
import androidx.fragment.app.Fragment;

import app.api.VideoApiClient;
import com.syvenor.SplashActivity;
import com.syvenor.data.db.*;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.utils.*;
import event.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import start.Device;
import xyz.abelardo.R;

/** From the launcher: the splash's gates and routes, the premium dashboard, the TV home shell. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Robolectric gives each test its own application, so this field always belongs to the current
     * test.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        Device.serve();
        // visited is static, so index checks such as visited.get(1) or subList(0, 3) rely on this
        // clear.
        Device.visited.clear();
        // singletons and the event bus outlive a test's application
        ActivityTracker.instance = null;
        // The tracker is re-bound after the reset, so it records this test's activities.
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        VideoApiClient.instance = null;
        DataRepository.instance = null;
        DatabaseManager.instance = null;
        EncryptedDatabase.instance = null;
        DataUpdateManager.instance = null;
        // Activities from earlier tests are never destroyed and stay subscribed, so they would
        // also receive this test's posts without a new bus.
        Device.freshEventBus();
    }

    @After
    public void channel() {
        // Tests that set no channel would otherwise inherit the previous test's value.
        System.clearProperty("app.channel");
    }

    /**
     * The property is set before the boot and the launch so the app reads this channel. The result
     * is whatever screen Device.current holds once every started activity has been followed.
     */
    static Activity start(String kind, String channel) throws Exception {
        System.setProperty("app.channel", channel);
        Device.boot(kind);
        return Device.launchApp();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** The intents the launcher activity starts in 10 s (not followed). */
    static List<Intent> splashOnly() throws Exception {
        // Device.current is set so that Device.text() and Device.act() work on the bare splash.
        Device.current = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        List<Intent> started = new ArrayList<>();
        // Each until(() -> true) runs its body exactly once: 20 ms of real sleep and 100 ms of
        // looper time. 100 rounds give 10 s of looper time. Drained intents are never launched, so
        // the splash's navigation stops here.
        for (int i = 0; i < 100; i++) {
            until(() -> true);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
        }
        return started;
    }

    /** Runs the looper and background work until the condition holds (at most a minute of real time). */
    static void until(BooleanSupplier condition) throws Exception {
        // The condition is checked only after a step, so the body always runs at least once. A
        // timeout returns silently, so callers must assert afterwards.
        long end = System.currentTimeMillis() + 60_000;
        do {
            // Real sleep lets background threads progress, while idleFor advances the fake clock
            // and runs the tasks that fall due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end && !condition.getAsBoolean());
    }

    static void key(String... keys) {
        for (String key : keys) {
            Device.act(key);
            // Each key gets 400 ms of looper time for focus changes and posted handlers, and the
            // last key gets an extra 400 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The name is stripped up to its last dot, so "a.b.LoginActivity" becomes "LoginActivity".
        // The result is null when nothing was started, and the activity is not launched.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static View inDialog(String text) {
        // Only dialogs still showing are searched. Device.find climbs from the matching text to
        // its nearest clickable ancestor, so the result can be clicked.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(dialog -> Device.find(dialog.getWindow().getDecorView(), text)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    static void logIn(Activity caller, String email, String password) throws Exception {
        // Precondition: the login screen has already been launched over the caller and is current.
        Activity login = Device.current;
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // A new toast ends the wait on a refused login, and the screen finishing ends it on a
        // successful one.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        until(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        if (!login.isFinishing()) {
            Device.act("BACK"); // refused: the user goes back
        }
        // settle() runs Device.back(), which pops the login screen and resumes the caller.
        Device.settle();
        assertSame(caller, Device.current);
    }

    @Test
    public void withoutANetworkADialogStopsTheStartAndItsButtonExits() throws Exception {
        Device.boot("tv");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // boot() gave the device an internet network; these capabilities have no internet, so the
        // splash sees no connection.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertEquals(List.of(), splashOnly());
        assertTrue(Device.text().contains("No network connection"));
        assertTrue(Device.exits(() -> Device.act("click:Exit")));
    }

    @Test
    public void aSavedApkIsInstalledInsteadOfNavigatingAndItsPathCleared() throws Exception {
        // The channel is set by hand because this test uses splashOnly rather than start().
        System.setProperty("app.channel", "9998");
        Device.boot("tv");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = new File(app.getFilesDir(), "latest.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        PrefsManager.getInstance().putString("sp_install_path", apk.getPath());
        List<Intent> started = splashOnly();
        // Exactly one intent is started, the package installer's, and the saved path is emptied.
        assertEquals(1, started.size());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        assertEquals("", PrefsManager.getInstance().getString("sp_install_path", "?"));
        // a path to no file is cleared and the start goes on
        ActivityTracker.getInstance().activities.clear();
        PrefsManager.getInstance().putString("sp_install_path", apk.getPath() + ".gone");
        Device.launchApp();
        // splashOnly never calls show(), so the new splash is visited[0] and HomeActivity is
        // visited[1].
        assertEquals("com.syvenor.ui.main.HomeActivity", Device.visited.get(1));
        assertEquals("", PrefsManager.getInstance().getString("sp_install_path", "?"));
    }

    @Test
    public void premiumTvHandsTheVideoToTheDashboardAndLogsTheStart() throws Exception {
        Device.boot("tv");
        // Device.launch is used instead of launchApp so that the extras ride on the launcher
        // intent.
        Device.launch(launcher().putExtra("videoId", 101).putExtra("sourceType", 2));
        assertEquals(List.of("com.syvenor.SplashActivity", "com.syvenor.ui.DashboardActivity",
                "com.syvenor.ui.main.VideoInfoActivity"), Device.visited.subList(0, 3));
        Intent info = Device.current.getIntent();
        assertEquals(List.of(101, 2), List.of(info.getIntExtra("videoId", 0), info.getIntExtra("sourceType", 0)));
        // the log box: star rows twice as wide as the longest line plus 4, lines centred
        List<String> box = new ArrayList<>();
        for (String line : Files.readAllLines(new File(app.getCacheDir(), "logs/sdk.log").toPath())) {
            if (line.startsWith("*")) {
                // The first and last characters are the box's outer stars, and they are cut here.
                box.add(line.substring(1, line.length() - 1));
            }
        }
        // Rows 1 to 8 are the body lines. With a longest line of 20, stars is 46 wide and pad is
        // 18, so the title row is 18 + 9 + 18 + 1 = 46.
        int longest = box.subList(1, 9).stream().mapToInt(line -> line.trim().length()).max().getAsInt();
        String stars = "*".repeat(longest * 2 + 6), pad = " ".repeat(longest - 2);
        assertEquals(List.of(stars, pad + "APP START" + pad + " "), box.subList(0, 2));
        assertEquals(stars, box.get(9));
        // started again while the app runs, the splash closes in onCreate
        assertTrue(Robolectric.buildActivity(SplashActivity.class, launcher()).create().get().isFinishing());
    }

    @Test
    public void aDashboardTileOpensHomeOnItsSourceType() throws Exception {
        start("tv", "netfly");
        // The first key moves focus from the first tile to the second, and the second key opens
        // it.
        key("DPAD_RIGHT", "DPAD_CENTER");
        Device.settle();
        assertEquals(2, ((HomeActivity) Device.current).getIntent().getIntExtra("sourceType", 0));
        assertTrue(Device.text().contains("Moon Garden")); // the content the dashboard's init opened
    }

    @Test
    public void theLiveTileAsksForALoginUntilTheServerGrantsOne() throws Exception {
        Activity dashboard = start("tv", "netfly");
        // This opens the initially focused tile, which asks for a login.
        Device.act("DPAD_CENTER");
        Device.settle();
        logIn(dashboard, "alice@example.com", "wrong");
        // Refused once, the tile still opens the login screen.
        Device.act("DPAD_CENTER");
        Device.settle();
        assertEquals("NFLoginActivity", Device.current.getClass().getSimpleName());
        logIn(dashboard, "alice@example.com", "alice123");
        key("DPAD_CENTER");
        // started() only reads the intent, so LiveActivity itself is never run.
        assertEquals("LiveActivity", started());
    }

    static HomeActivity home(String language) throws Exception {
        // A saved language keeps the first-run language prompt from showing.
        PrefsManager.getInstance().putString("sp_language", language);
        HomeActivity home = (HomeActivity) start("tv", "9998");
        // put off, the app update leads to the content update (1.0 to 1.1): home reloads, asks again
        until(() -> inDialog("Later") != null);
        inDialog("Later").performClick();
        // Wait for three things together: the new content version, a sidebar that accepts focus
        // again, and the second update dialog.
        until(() -> "1.1".equals(version(home)) && home.binding.llHome.isFocusable() && inDialog("Later") != null);
        assertTrue(home.binding.llHome.isFocusable());
        inDialog("Later").performClick();
        return home;
    }

    static String version(HomeActivity home) {
        try {
            // While the database is being swapped, the call can throw. "?" keeps the polling in
            // until() going instead of failing the test.
            return DatabaseManager.getInstance(home).getDbVersion();
        } catch (RuntimeException e) {
            return "?";
        }
    }

    static boolean shown(HomeActivity home, String tab) {
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(tab);
        return page != null && page.isVisible();
    }

    @Test
    public void theFirstRunAsksForALanguageWhoseButtonSavesItAndRestarts() throws Exception {
        start("tv", "9998");
        Device.act("click:Español");
        Device.settle();
        assertEquals("es-ES", PrefsManager.getInstance().getString("sp_language", ""));
        // The language button restarts the app, so the last two visits are the splash and the home
        // screen again.
        int seen = Device.visited.size();
        assertEquals(List.of("com.syvenor.SplashActivity", "com.syvenor.ui.main.HomeActivity"), Device.visited.subList(seen - 2, seen));
    }

    @Test
    public void theSidebarMovesSelectsGatesAccountItemsAndBackLeadsToExit() throws Exception {
        HomeActivity home = home("en-US");
        key("DPAD_LEFT");
        assertTrue(home.binding.llHome.isFocused());
        key("DPAD_UP", "DPAD_UP");
        assertTrue(home.binding.llUser.isFocused());
        key("DPAD_CENTER");
        assertEquals("LoginActivity", started());
        // Eight presses take focus down to the last sidebar item.
        for (int i = 0; i < 8; i++) {
            key("DPAD_DOWN");
        }
        assertTrue(home.binding.llHelp.isFocused());
        // The items above help also open the login screen while logged out.
        key("DPAD_UP", "DPAD_CENTER");
        assertEquals("LoginActivity", started());
        key("DPAD_UP", "DPAD_CENTER");
        assertEquals("LoginActivity", started());
        assertEquals("home", home.currentTab);
        key("DPAD_RIGHT");
        // The first right press puts focus inside the tab list.
        assertEquals(R.id.tab_list, ((View) home.getWindow().getDecorView().findFocus().getParent()).getId());
        key("DPAD_LEFT", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(shown(home, "search"));
        key("BACK");
        assertTrue(shown(home, "home"));
        // The first back only returns to the home tab; the exit dialog shows only on the second
        // press.
        assertNull(inDialog("Exit Anyway"));
        key("BACK");
        assertTrue(Device.exits(inDialog("Exit Anyway")::performClick));
    }

    @Test
    public void theHomeShellFollowsItsEvents() throws Exception {
        HomeActivity home = home("en-US");
        // My List shows while it has items; emptied while open, it goes and home returns
        CommonUtils.addToMyList(101, "", "", 2, "The Quiet Harbor", "", "7.4");
        home.binding.llMyList.performClick();
        assertEquals("my_list", home.currentTab);
        CommonUtils.removeMyListItem(101);
        assertEquals(View.GONE, home.binding.llMyList.getVisibility());
        assertEquals("home", home.currentTab);

        EventBus.getDefault().post(new SubscriptionEvent("subscription"));
        until(() -> shown(home, "subscription"));
        assertTrue(shown(home, "subscription"));

        // a logout goes home and to the login; logged in there, the user page logs out
        EventBus.getDefault().post(new LogoutEvent());
        until(() -> shown(home, "home"));
        assertTrue(shown(home, "home"));
        // Events posted from the test run no settle(), so the login screen the logout started is
        // launched by hand.
        Device.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        logIn(home, "alice@example.com", "alice123");
        assertEquals("alice", home.binding.tvUser.getText().toString());
        // The avatar's resource is remembered to show that logging out changes it.
        int avatar = shadowOf(home.binding.ivAvatar.getDrawable()).getCreatedFromResId();
        home.binding.llUser.performClick();
        until(() -> shown(home, "user"));
        Device.act("click:Log out");
        assertEquals("Log In", home.binding.tvUser.getText().toString());
        assertNotEquals(avatar, shadowOf(home.binding.ivAvatar.getDrawable()).getCreatedFromResId());
        assertEquals("LoginActivity", started());

        // a downloaded database (here the 1.0 one) is swapped in and home loads again
        File download = new File(DatabaseManager.getInstance(home).getDownloadedDbPath());
        try (InputStream db = home.getAssets().open(DatabaseManager.DB_NAME)) {
            Files.copy(db, download.toPath());
        }
        EventBus.getDefault().postSticky(new ClearCacheEvent(2));
        // The downloaded file is consumed while the sticky post is handled, before the reload
        // finishes.
        assertFalse(download.exists());
        until(() -> !home.needsReload);
        assertEquals("1.0", version(home));
        assertTrue(Device.text().contains("For You"));
    }

    @Test
    public void anUnsupportedRegionGetsADialogWhoseButtonExits() throws Exception {
        home("ko-KP");
        until(() -> inDialog("This service is not available in your region.") != null);
        // The root view is searched so that the Exit button comes from the same dialog.
        View root = inDialog("This service is not available in your region.").getRootView();
        assertTrue(Device.exits(Device.find(root, "Exit")::performClick));
    }
}
