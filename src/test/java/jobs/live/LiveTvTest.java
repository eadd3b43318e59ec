/*
 * Robolectric jobs that drive the TV build through start.Device: each boots with an app.channel
 * value, launches, sends key and click actions and settles, then checks the screen text, the
 * focused view, intents and preferences, or reads the content server's debug reports. With
 * "netfly" the launcher shows a dashboard and with "9998" a home screen, as the tests use them.
 * Device.current, Device.visited and the singletons reset before each test are shared between the
 * steps. The class is also the PlaybackListener that counts the playback monitor's ticks.
 */
package jobs.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.PlayRecordDatabase;
import com.syvenor.ui.*;
import com.syvenor.ui.live.LiveActivity;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.ui.player.live.*;
import com.syvenor.utils.*;
import com.syvenor.viewmodel.RecommendViewModel;

import adapter.PlaybackMonitor;
import app.playrecord.PlayRecordRepository;
import callback.PlaybackListener;

import java.net.*;
import java.time.Duration;
import java.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import start.Device;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;
import xyz.abelardo.R;

/** Live TV jobs, from the launcher; the login and expiry rule stays in force. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest implements PlaybackListener {
    /**
     * News 24's guide as {start hour, title} pairs in rising hour order, read by onAir; it starts
     * at hour 0, so some title is on air at any hour.
     */
    static final Object[] NEWS_24 = {0, "Night Desk", 6, "Morning Report", 9, "Market Watch", 12, "Midday News",
            18, "Evening Edition", 21, "World Tonight"};
    /**
     * Counts onProgressTick calls; set to 0 before the local-file run so only that run's ticks are
     * seen.
     */
    int ticks;

    @Before
    public void reset() throws Exception {
        Device.serve();
        // A new tracker bound to this test's application, so Device.current does not point at a
        // screen from the previous test.
        ActivityTracker.instance = null;
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        Device.visited.clear();
        // Dropped so histories and favorites start empty; the tests count histories exactly (0,
        // then 3).
        PlayRecordRepository.instance = null;
        PlayRecordDatabase.instance = null;
        // Guides and group selection reloaded, since liveSidePanelAndMenu switches a group off and
        // back on.
        EpgManager.getInstance().clear();
        LiveManager.getInstance().init();
        EventBus.getDefault().removeAllStickyEvents(); // the bus outlives a test's application
    }

    @After
    public void channel() {
        // Keeps start's channel value from reaching the next test's boot.
        System.clearProperty("app.channel");
    }

    // opening live

    @Test
    public void dashboardLiveCardAsksForLoginThenPlaysTheFirstGroup() throws Exception {
        // Nobody is signed in yet, so OK on the live card opens the login form rather than the
        // live screen.
        Activity dashboard = start("netfly");
        press("DPAD_CENTER");
        assertTrue(Device.current instanceof NFLoginActivity);
        logIn(dashboard, "alice@example.com", "alice123");
        press("DPAD_CENTER");
        assertTrue(Device.current instanceof LiveActivity);
        // The expected title comes from onAir with the current clock, so the check holds at any
        // hour of the day.
        assertTrue(Device.text(), Device.text().contains("News 24\n" + onAir(NEWS_24)));
        // The server logged a play report for channel 301, the first group's first channel.
        assertTrue(get("debug/reports?kind=live/channels/play").contains("\"channel_id\":\"301\""));
    }

    @Test
    public void dashboardLiveCardPlaysNothingForALoggedInExpiredAccount() throws Exception {
        Activity dashboard = start("netfly");
        press("DPAD_CENTER");
        logIn(dashboard, "bob@example.com", "bob123");
        // A snapshot of the play reports before OK, compared below to show that the expired
        // account caused none.
        String plays = get("debug/reports?kind=live/channels/play");
        press("DPAD_CENTER");
        // The live screen was started, though Home is now current: it closed straight away.
        assertTrue(Device.visited.contains(LiveActivity.class.getName()));
        // the live screen closed at once for Home's plans
        assertEquals("subscription", ((HomeActivity) Device.current).currentTab);
        press("BACK", "BACK", "BACK"); // the plans, the page's scroll, then Home
        back(dashboard);
        // Neither a history entry nor a play report was left by the refused play.
        assertEquals(0, PlayRecordRepository.getInstance(dashboard).getHistories().size());
        assertEquals(plays, get("debug/reports?kind=live/channels/play"));
        press("DPAD_RIGHT", "DPAD_CENTER"); // Movies, with no refusal left pending
        assertEquals("home", ((HomeActivity) Device.current).currentTab);
    }

    @Test
    public void homeChannelOpensThePlayerWhosePickerReturnsTheChosenChannel() throws Exception {
        Activity home = start("9998");
        // Signed out, a home channel asks for login before any player opens.
        press("click:News 24");
        assertTrue(Device.current instanceof LoginActivity);
        logIn(home, "alice@example.com", "alice123");
        press("click:News 24");
        Activity player = Device.current;
        // The player gets the channel as a parcelable extra; 301 is News 24.
        assertEquals(301, (int) ((CmsLiveChannel) player.getIntent().getParcelableExtra("channel")).getId());
        assertEquals("News 24", playing(player));
        // OK: the list in mode 1 ends with 100, the group and the channel
        press("DPAD_CENTER");
        Activity picker = Device.current;
        assertTrue(Device.text(), Device.text().contains(onAir(NEWS_24))); // the launch channel's guide
        assertEquals(1, picker.getIntent().getIntExtra("mode", 0));
        assertEquals(11, picker.getIntent().getIntExtra("groupId", 0));
        // DOWN from News 24 lands on channel 302; the result carries code 100, group 11 and that
        // channel.
        press("DPAD_DOWN", "DPAD_CENTER");
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(100, shadowOf(picker).getResultCode());
        assertEquals(11, result.getIntExtra("groupId", 0));
        assertEquals(302, (int) ((CmsLiveChannel) result.getParcelableExtra("channel")).getId());
        // Once the picker ends, the player shows again and has switched to the returned channel.
        back(player);
        assertEquals("World Report", playing(player));
        press("BACK");
        back(home);
        // A channel picked from another group opens LivePlayActivity with that channel.
        channelList();
        press("click:Kids", "click:Kids Fun");
        assertTrue(Device.current instanceof LivePlayActivity);
        assertEquals("Kids Fun", playing(Device.current));
    }

    @Test
    public void expiredAccountIsSentToTheSubscriptionInsteadOfThePlayer() throws Exception {
        Activity home = start("9998");
        press("click:News 24");
        logIn(home, "bob@example.com", "bob123");
        press("click:News 24");
        // Visited lists each screen started, so this proves the player never opened, not just that
        // it closed.
        assertFalse(Device.visited.contains(LivePlayActivity.class.getName()));
        assertTrue(Device.text(), Device.text().contains("VIP 365 days"));
    }

    // adapter.LiveChannelController

    @Test
    public void channelListFollowsTheDpadKeepsFocusAtTheEdgesAndAsksForLogin() throws Exception {
        start("9998");
        channelList();
        assertTrue(Device.current instanceof ChannelListActivity);
        // no launch group: the empty favorites group
        assertEquals(View.VISIBLE, Device.current.findViewById(R.id.empty_view).getVisibility());
        // UP from the empty group view moves focus onto the Favorites group name.
        press("DPAD_UP");
        assertEquals("Favorites", focus(R.id.name_text));
        // Down to News, OK to choose it, then right into its channel column.
        press("DPAD_DOWN", "DPAD_CENTER", "DPAD_RIGHT");
        assertEquals("News 24", focus(R.id.name_text));
        // its guide, entered on the programme on air; the guide is the last column
        press("DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals(onAir(NEWS_24), focus(R.id.title_text));
        press("DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN");
        assertEquals("World Report", focus(R.id.name_text));
        assertTrue(Device.text().contains("Report Overnight"));
        // to the groups, and back to the channel left
        press("DPAD_LEFT");
        assertEquals("News", focus(R.id.name_text));
        press("DPAD_RIGHT");
        assertEquals("World Report", focus(R.id.name_text));
        // OK on a channel while signed out opens the login form.
        press("DPAD_CENTER");
        assertTrue(Device.current instanceof LoginActivity);
    }

    @Test
    public void rightFromTheEmptyFavoritesChosenAfterAFullGroupStaysOnIt() throws Exception {
        start("9998");
        channelList();
        // Favorites, News chosen, back up to Favorites and chosen; the final RIGHT has no channel
        // column to enter.
        press("DPAD_UP", "DPAD_DOWN", "DPAD_CENTER", "DPAD_UP", "DPAD_CENTER", "DPAD_RIGHT");
        assertEquals("Favorites", focus(R.id.name_text));
        assertEquals(View.VISIBLE, Device.current.findViewById(R.id.empty_view).getVisibility());
    }

    // ui.live.LiveChannelController and LiveTvPresenter

    @Test
    public void liveSidePanelAndMenu() throws Exception {
        Activity dashboard = start("netfly");
        // Stored as a favorite before logging in, so the Favorites tab has Sports One to show.
        CmsLiveChannel sports = new CmsLiveChannel();
        sports.setId(304);
        sports.setTvgName("Sports One");
        PlayRecordRepository.getInstance(dashboard).favoriteChannel(sports);
        press("DPAD_CENTER");
        logIn(dashboard, "alice@example.com", "alice123");
        press("DPAD_CENTER");
        Activity live = Device.current;
        // BACK hides the menu; DOWN and UP step through the playing channel's page
        press("BACK", "DPAD_DOWN");
        assertEquals("World Report", playing(live));
        press("DPAD_UP", "DPAD_UP");
        assertEquals("World Report", playing(live));
        press("DPAD_CENTER", "click:Favorites");
        assertTrue(Device.text().contains("Sports One"));
        press("click:Recent");
        assertTrue(Device.text().contains("World Report"));
        press("click:Search");
        EditText input = live.findViewById(R.id.search_input);
        input.setText("SPORT");
        // The search runs from the keyboard's search action, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.settle();
        // A row's text is the channel name followed by its programme on air now.
        press("click:Sports One\n" + onAir(0, "Classic Matches", 10, "Training Ground", 15, "Live League", 20, "Highlights"));
        assertEquals("1", ((TextView) live.findViewById(R.id.result_count)).getText().toString());
        assertEquals("Sports One", playing(live));
        // The search term is kept in the live search history as typed.
        assertEquals("[SPORT]", PrefsManager.getInstance().getList("sp_search_history_live", String.class).toString());
        // MENU on a channel opens the menu; OK on a group switches it off, MENU there turns all back on
        press("click:Favorites", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT", "MENU", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals("Kids", focus(R.id.name_text));
        press("DPAD_CENTER");
        // Group 12 is Kids, the group focused above.
        assertFalse(LiveManager.getInstance().isGroupSelected(12));
        press("MENU");
        assertTrue(LiveManager.getInstance().isGroupSelected(12));
        press("DPAD_CENTER", "click:Channels");
        assertFalse(Device.text(), Device.text().contains("Kids"));
        press("click:Menu", "click:Settings", "click:Subtitles", "click:Disabled", "click:Aspect ratio", "click:16 : 9");
        // Subtitles Disabled stores false; 16 : 9 stores ratio 1, where 4 is the fallback.
        assertFalse(PrefsManager.getInstance().getBoolean("sp_live_subtitle_enable", true));
        assertEquals(1, PrefsManager.getInstance().getInt("sp_live_video_ratio", 4));
        assertTrue(Device.text().matches("(?s).*16 : 9.*Disabled.*"));
        // Three plays recorded since the live screen opened.
        assertEquals(3, PlayRecordRepository.getInstance(live).getHistories().size());
        press("click:Clear recent", "click:OK");
        assertEquals(0, PlayRecordRepository.getInstance(live).getHistories().size());
        // refreshed and reloaded while the server is down (a closed port); back up, a search finds Sports One
        String server = System.getProperty("app.server");
        // The socket is closed when the try ends, so its port refuses connections while app.server
        // points at it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            // The refresh runs with no server; the finally puts the address back even if an action
            // fails.
            press("click:Refresh channels", "click:OK", "click:Channels");
        } finally {
            System.setProperty("app.server", server);
        }
        press("click:Search");
        input.setText("SPORT");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.settle();
        // With the server back, the reloaded list again holds the one match.
        assertEquals("1", ((TextView) live.findViewById(R.id.result_count)).getText().toString());
        press("click:Menu", "click:QR code");
        assertTrue(live.findViewById(R.id.iv_qr_code).isShown());
    }

    // hot channels, progress reports

    @Test
    public void hotChannelsFallBackToTheStoredListWhenTheServerIsSlowOrDown() throws Exception {
        start("9998");
        // the home's first page shows the served list and stores it
        List<String> served = new ArrayList<>();
        // The first home page has already stored the served hot list in preferences; it has five
        // channels.
        PrefsManager.getInstance().getList("sp_live_channel_hot", CmsLiveChannel.class).forEach(c -> served.add(c.getTvgName()));
        assertEquals(5, served.size());
        // The home lists them joined by a newline and three spaces.
        assertTrue(Device.text().contains(String.join("\n   ", served)));
        String server = System.getProperty("app.server");
        try {
            // This socket's backlog takes the connection but nothing answers, so the request hangs
            // until the client gives up.
            try (ServerSocket silent = new ServerSocket(0)) {
                // takes the request, never answers
                System.setProperty("app.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
                // Slow server: the hot list still arrives, taken from the stored copy.
                assertEquals(served, run(true));
            }
            // refuses it
            assertEquals(served, run(true));
        } finally {
            System.setProperty("app.server", server);
        }
    }

    @Test
    public void playbackMonitorReportsProgressWhilePlayingOnlyAndNeverForLocalFiles() throws Exception {
        String url = System.getProperty("app.server") + "file/media/movie_101_1080.mp4";
        // A bare activity only hosts the video view; no app screen is involved.
        Activity activity = Robolectric.setupActivity(Activity.class);
        IjkVideoView view = new IjkVideoView(activity);
        view.setMediaSourceStart(url, 0, null);
        PlaybackMonitor monitor = new PlaybackMonitor(activity, view, url);
        monitor.setListener(this);
        monitor.startProgressReport("p-stream");
        // run(false) never gets names, so it always runs its full 20 rounds while the monitor
        // reports.
        run(false);
        view.pause();
        // Lets the last report reach the server before the reports are read.
        Thread.sleep(300);
        String reports = get("debug/reports?kind=report/play");
        // At least one report for p-stream has a current_time starting with a non-zero digit, so
        // playback moved.
        assertTrue(reports, reports.matches("(?s).*\"play_id\":\"p-stream\",\"body\":\\{[^}]*\"current_time\":[1-9].*"));
        run(false);
        // Splitting on the id counts its reports; the counts match, so none came while paused.
        assertEquals(reports.split("p-stream").length, get("debug/reports?kind=report/play").split("p-stream").length);
        monitor.stopAll();
        // a downloaded file only ticks the screen
        PlaybackMonitor local = new PlaybackMonitor(activity, view, "/data/user/0/movie_101.mp4");
        local.setListener(this);
        ticks = 0;
        local.startProgressReport("p-local");
        run(false);
        local.stopAll();
        assertTrue(ticks > 0);
        assertFalse(get("debug/reports?kind=report/play").contains("p-local"));
    }

    /**
     * The listener callback checked here; the other two are ignored.
     */
    public void onProgressTick() {
        ticks++;
    }

    public void onHeartbeat() {
    }

    public void onStorageTick(String time) {
    }

    static Activity start(String channel) throws Exception {
        // English is set so the tests can match screen texts like "Favorites" and "Channel list".
        System.setProperty("app.channel", channel);
        Device.boot("tv");
        PrefsManager.getInstance().putString("sp_language", "en");
        return Device.launchApp();
    }

    static void press(String... actions) throws Exception {
        for (String action : actions) {
            // Each action is followed by settle, so the next action and any check see the screen
            // it led to.
            Device.act(action);
            Device.settle();
        }
    }

    /** Sends the login form that shows; its result goes to the screen that asked. */
    static void logIn(Activity caller, String email, String password) throws Exception {
        ((EditText) Device.current.findViewById(R.id.et_email)).setText(email);
        ((EditText) Device.current.findViewById(R.id.et_password)).setText(password);
        // After the login, the form must close and hand the caller back.
        Device.current.findViewById(R.id.btn_login).performClick();
        Device.settle();
        back(caller);
    }

    /** The current screen has ended: its caller, handed the result, shows again. */
    static void back(Activity caller) throws Exception {
        Device.settle();
        // Same instance: the caller came back, not a new copy of it.
        assertSame(caller, Device.current);
    }

    /** From the plain build's home: the live page's channel list. */
    static void channelList() throws Exception {
        press("click:Live TV");
        // At most eight DOWN presses to bring "Channel list" on screen; the click then finds it by
        // text.
        for (int i = 0; i < 8 && !Device.text().contains("Channel list"); i++) {
            press("DPAD_DOWN");
        }
        press("click:Channel list");
    }

    /** Runs the looper (and real time) for 3 s, or until a new home view model's hot channels arrive. */
    static List<String> run(boolean hot) throws Exception {
        List<String> names = new ArrayList<>();
        // A new view model, so each call fetches again and never reuses an earlier result.
        RecommendViewModel vm = new RecommendViewModel();
        if (hot) {
            vm.loadHotChannels();
            vm.hotChannelData.observeForever(list -> list.forEach(c -> names.add(c.getTvgName())));
        }
        // Up to 20 rounds of 150 ms real sleep and 200 ms of looper time, about 3 s real; it ends
        // once names arrive, which only a hot fetch can cause.
        for (int i = 0; i < 20 && names.isEmpty(); i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return names;
    }

    static String playing(Activity player) {
        return ((TextView) player.findViewById(R.id.channel_name)).getText().toString();
    }

    static String focus(int id) {
        // Reads the TextView with this id inside the focused view, so the view model's row for the
        // focus decides the text.
        return ((TextView) Device.current.getWindow().getDecorView().findFocus().findViewById(id)).getText().toString();
    }

    static String get(String path) throws Exception {
        // A GET on the app's server path, decoded as UTF-8.
        return new String(new URL(System.getProperty("app.server") + path).openStream().readAllBytes(), "UTF-8");
    }

    /** The title on air now in a guide ({start hour, title} pairs). */
    static String onAir(Object... guide) {
        // Scans the pairs from the last back while the start hour is after the current hour; at 3
        // o'clock on NEWS_24 it steps 21, 18, 12, 9 and 6, stops at 0 and returns "Night Desk".
        int i = guide.length - 2;
        while ((Integer) guide[i] > Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            i -= 2;
        }
        return (String) guide[i + 1];
    }
}
