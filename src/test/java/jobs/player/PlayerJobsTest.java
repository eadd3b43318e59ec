/*
 * Drives the app end to end under Robolectric: each test boots a phone or TV device through the
 * start.Device helpers, then clicks, taps and sends keys the way a user would. It checks what the
 * screens, player, subtitle controller, stored preferences and play records end up holding. The
 * helpers share static state: the current activity, the visited list, the log of calls the app
 * makes to the Flutter side, the preferences and the TV info screen. fresh resets that state and
 * the app's singletons before each test. until is the waiting loop used throughout. It advances
 * the main looper and real time and builds each activity the app starts, until a condition holds
 * or sixty seconds pass.
 */
package jobs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Device.*;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import app.playrecord.PlayRecordRepository;

import com.syvenor.MainActivity;
import com.syvenor.mobile.*;
import com.syvenor.ui.player.PlayerActivity;
import com.syvenor.ui.player.view.CustomSeekView;
import com.syvenor.ui.player.controller.SubtitleController;
import com.syvenor.utils.*;

import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import xyz.abelardo.R;

/** From the launcher: the phone video page and its pickers; the TV player, its controller and subtitles. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Each call the app makes back on the "common" channel, as "method arguments", in arrival
     * order; phoneDetail empties it and the first test asserts its order.
     */
    static final List<String> dart = new ArrayList<>();
    static PrefsManager prefs;
    /**
     * The TV title's info screen opened by play; the settings test returns to it to start the same
     * title a second time.
     */
    static Activity info;

    @Before
    public void fresh() throws Exception {
        serve();
        // The recreated picker is later found as the tracker's last activity, so activities a
        // former test left in the tracker must not be there.
        ActivityTracker.getInstance().activities.clear();
        visited.clear();
        prefs = PrefsManager.getInstance();
        // else they keep a former test's application, database, player, subtitles or design size
        app.bridge.VideoCloudPlugin.instance = null;
        com.syvenor.record.PlayRecordDatabase.instance = null;
        PlayRecordRepository.instance = null;
        app.download.db.DownloadStore.instance = null;
        WatchNextManager.instance = null;
        com.syvenor.data.ApiProxy.instance = null;
        app.api.VideoApiClient.instance = null;
        PreVideoLoadUtils.instance = null;
        SubtitleUtils.instance = null;
        SubtitleController.instance = null;
        // The field is private, so it is reached by reflection; set(null, null) works because the
        // field is static.
        Field design = com.syvenor.library_view.autosize.AutoSizeConfig.class.getDeclaredField("instance");
        design.setAccessible(true);
        design.set(null, null);
    }

    @After
    public void channel() {
        // tvHome sets this property, and clearing it keeps a following phone test from booting
        // with the TV channel.
        System.clearProperty("app.channel");
    }

    @Test
    public void playMobileOpensTheVideoPageThatPlaysActsAndHandsPickersChoicesOn() throws Exception {
        VideoController c = phoneDetail(101, 2);
        Activity detail = current;
        // the app language's subtitle first
        until(() -> c.videoView.getPlaybackState() == 3 && shows("2019") && shows("Desert Lines") && "English".equals(subtitle(c.subtitleController)));
        // The subtitle button is clicked again for each choice because pick asserts the picker
        // finishes after a single click.
        c.fullControl.getSubtitle().performClick();
        pick(R.id.lv_subtitle, "Arabic");
        c.fullControl.getSubtitle().performClick();
        pick(R.id.lv_audio, "Arabic");
        // The audio choice reaches the player only later, so the test waits for the track
        // selection to change before it reads the subtitle and the stored language.
        until(() -> c.videoView.getSelectedTrack(1) == 1);
        assertEquals("Arabic Arabic", subtitle(c.subtitleController) + " " + prefs.getString("flutter.spSubtitleLanguage", ""));
        // pick left current on the finished picker, so current goes back to the page before its
        // buttons are used.
        current = detail;
        // Two clicks on the same control must produce two calls, asserted below as an add followed
        // by a remove for id 101.
        c.binding.w.performClick();
        c.binding.w.performClick();
        c.binding.downloadButton.performClick();
        // The download row is written by a worker, so the wait covers both the channel log and the
        // store.
        until(() -> dart.size() == 2 && !app.download.db.DownloadStore.instance.getDownloads(false).isEmpty());
        assertTrue(dart.get(0).startsWith("addMyList") && dart.get(0).contains("id=101") && dart.get(1).equals("removeMyList {id=101}"));
        c.binding.z.performClick();
        c.binding.m.performClick();
        c.binding.h.performClick();
        // started() pops the next started intent, so these three pops match, in order, the three
        // clicks just above: the cast guide, the feedback screen carrying the id, then a chooser.
        Intent cast = started();
        Intent feedback = started();
        assertEquals(AirplayGuideActivity.class.getName() + FeedbackPopActivity.class.getName() + "101" + Intent.ACTION_CHOOSER,
                cast.getComponent().getClassName() + feedback.getComponent().getClassName() + feedback.getStringExtra("id") + started().getAction());
        tap("Lina Haddad");
        tap("Cold Front");
        // back hands the result of the screen opened last to the page, which is what makes the
        // page switch to video 105.
        back(detail);
        // the related titles of the new video only
        until(() -> c.videoId == 105 && shows("A weather pilot flies into the storm of the decade.") && shows("Desert Lines") && !shows("The Quiet Harbor"));
        c.binding.W.performLongClick();
        until(() -> on("MobileLogActivity"));
    }

    @Test
    public void backClosesLayersInOrderAndTheEpisodesPickerSwitchesSeason() throws Exception {
        // Id 201 with source type 3 opens a series page, whose first episode comes from the play
        // record or, as here, from the highest season.
        VideoController c = phoneDetail(201, 3);
        Activity detail = current;
        // no play record: the first episode of the highest season
        until(() -> c.videoId == 1004 && c.videoView.getPlaybackState() == 3);
        // Each BACK must close only the top layer: first the speed popup, then nothing while
        // locked, as the assertion after the second BACK shows.
        c.portraitControl.getBtnFullScreen().performClick();
        c.fullControl.getSpeed().performClick();
        act("BACK");
        c.fullControl.getLock().performClick();
        act("BACK");
        assertTrue(!c.speedPopupOpen && c.locked && c.isFullScreen);
        // Once the page is unlocked, BACK leaves full screen but must not finish the page.
        c.binding.c.performClick();
        act("BACK");
        assertTrue(!c.locked && !c.isFullScreen && !detail.isFinishing());
        c.fullControl.getNext().performClick();
        // The position past 3 s gives the episode being left a play time, checked later in its own
        // record.
        until(() -> c.videoId == 1005 && c.videoView.getCurrentPosition() > 3000);
        // the episode to come has its own decoding and delay; the one left keeps its own
        PlayRecordRepository.getInstance(app()).saveRecord(com.syvenor.record.entity.RecordEntity.make("Northern Station", 1002, 201, 0,
                DeviceInfo.getCurrentTimestampMillis(), 2_520_000, "p", "", 3, "tt9000201", 0.7, 1, 2, 0));
        // saveRecord completes on a worker, so the record is polled for before the picker is
        // opened.
        until(() -> PlayRecordRepository.instance.findRecord(1002, "") != null);
        c.fullControl.getEpisode().performClick();
        until(() -> on("EpisodesActivity"));
        // the server down: the season does not load, and its loading dialog goes
        String server = System.getProperty("app.server");
        // Port 0 binds a free port; the socket closes when the try block ends, so the property
        // points at a port nothing listens on and the season request fails to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            current.findViewById(R.id.btn_season).performClick();
            until(() -> find(shadowOf(app()).getLatestPopupWindow().getContentView(), "season 1") != null);
            find(shadowOf(app()).getLatestPopupWindow().getContentView(), "season 1").performClick();
            // Idling first lets the loading dialog be created, so getLatestDialog returns it and
            // not an older one.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            until(() -> loading.findViewById(R.id.progress_message) != null && !loading.isShowing());
        } finally {
            // Restored in finally, so later steps and tests reach the server even when a wait
            // above fails.
            System.setProperty("app.server", server);
        }
        // rotated: the new picker still hands the chosen episode on
        current.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity instance, so the reference is taken again from the
        // tracker's last entry.
        current = (Activity) ActivityTracker.getInstance().activities.get(ActivityTracker.getInstance().activities.size() - 1);
        current.findViewById(R.id.btn_season).performClick();
        until(() -> find(shadowOf(app()).getLatestPopupWindow().getContentView(), "season 1") != null);
        find(shadowOf(app()).getLatestPopupWindow().getContentView(), "season 1").performClick();
        until(() -> shows("3"));
        tap("2");
        current = detail;
        // an episode of the other season: the page takes that season's list
        until(() -> c.videoId == 1002 && c.videoView.getPlaybackState() == 3);
        // An index of 1 with the title S1.E2 shows the index counts from zero; 3 is the size of
        // season 1's list.
        assertEquals("1 3 S1.E2 · Northern Station", c.episodeIndex + " " + c.episodes.size() + " " + c.fullControl.getTitle().getText());
        com.syvenor.record.entity.RecordEntity left = PlayRecordRepository.instance.findRecord(1005, "");
        assertTrue(left.getPlayTime() > 3000);
        // The record saved for 1002 must not change the record of 1005, the episode that was left.
        assertEquals("null 1", left.getSubtitleDelay() + " " + left.getHardwareDecode());
        // the page's own season list: the other season's episode at the playing place plays too
        c.binding.seasonSelector.performClick();
        // Choosing season 2 in the page's own popup, then its episode "2", must switch playback to
        // 1005.
        shadowOf((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.season_list)).clickFirstItemContainingText("season 2");
        find(c.binding.episodeList, "2").performClick();
        until(() -> c.videoId == 1005);
    }

    @Test
    public void playerAnswersKeysAndLogoutGoesOnToEpisodesAndSavesWhereItLeft() throws Exception {
        PlayerActivity p = play("Northern Station", "Play S1 E1");
        CustomSeekView panel = p.binding.controllerView;
        // DPAD_CENTER shows the panel and BACK hides it; DPAD_RIGHT on a hidden panel shows it
        // with the time bar focused, and only the next DPAD_RIGHT seeks.
        act("DPAD_CENTER");
        assertTrue(panel.isShown());
        act("BACK");
        act("DPAD_RIGHT");
        assertTrue(panel.isShown() && panel.getTimeBar().isFocused());
        // The bar's progress before seeking is the base: one right step must move at least 10 s
        // past it, and one left step back below that.
        int before = ((SeekBar) panel.getTimeBar()).getProgress();
        act("DPAD_RIGHT");
        assertTrue(p.videoView.getCurrentPosition() >= before + 10_000);
        act("DPAD_LEFT");
        assertTrue(p.videoView.getCurrentPosition() < before + 10_000);
        org.greenrobot.eventbus.EventBus.getDefault().post(new event.LogoutEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // The logout event is handled through the main looper, hence the idle before checking the
        // dialog.
        assertTrue(shows("Login Expired") && p.videoView.getPlaybackState() == 4);
        // the home screen behind asks for a login too: not followed here
        shadowOf(app()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().dismiss();
        panel.getBtnNext().performClick();
        // The series list must be loaded before the panel's series button is used further down.
        until(() -> p.episodeId == 1002 && p.videoView.getPlaybackState() == 3 && p.controlPanel.getSeriesList() != null);
        assertEquals("S1.E2 · Episode 2", panel.getSecondTitleView().getText().toString());
        // the next episode's own record: its subtitle delay stays with it
        PlayRecordRepository.getInstance(app()).saveRecord(com.syvenor.record.entity.RecordEntity.make("Northern Station", 1003, 0, 0,
                DeviceInfo.getCurrentTimestampMillis(), 2_520_000, "p", "", 3, "tt", 0.5, 1, 3, 1));
        until(() -> PlayRecordRepository.instance.findRecord(1003, "") != null);
        panel.getBtnSeries().performClick();
        tap("E3: Episode 3");
        // The panel must be hidden when BACK is sent, so that the first BACK reaches the exit hint
        // instead of closing the panel.
        until(() -> p.episodeId == 1003 && p.videoView.getCurrentPosition() > 20_000 && !panel.isShown());
        // no tablet: the first BACK only warns
        act("BACK");
        // Both the saved play time and the Watch Next position are compared with this value.
        int left = p.videoView.getCurrentPosition();
        assertTrue(p.binding.exitHint.getRoot().isShown() && !p.isFinishing());
        act("BACK");
        until(() -> p.isFinishing() && PlayRecordRepository.instance.findRecord(1003, "").getPlayTime() > 0);
        assertEquals(left + " 0.5 true", PlayRecordRepository.instance.findRecord(1003, "").getPlayTime() + " "
                + PlayRecordRepository.instance.findRecord(1003, "").getSubtitleDelay() + " "
                + (PlayRecordRepository.instance.findRecord(1002, "") != null));
        // The third insert into the content provider (index 2) is the one checked: position equal
        // to left, and duration 2,520,000 ms, the same duration as in the saved 1003 record.
        ContentValues next = shadowOf(app().getContentResolver()).getInsertStatements().get(2).getContentValues();
        assertEquals(left + " 2520000", next.get("last_playback_position_millis") + " " + next.get("duration_millis"));
    }

    @Test
    public void aMovieResumedFromHistoryPlaysFromItsRecord() throws Exception {
        Activity home = tvHome();
        act("click:User");
        // The movie's record is saved only after login, and its 60,000 ms position is where
        // playback must resume.
        logIn("alice@example.com", "alice123", home, 1);
        PlayRecordRepository.getInstance(app()).saveRecord(com.syvenor.record.entity.RecordEntity.make("The Quiet Harbor", 101, 0,
                60_000, DeviceInfo.getCurrentTimestampMillis(), 600_000, "p", "", 2, "tt9000101", 0.0, -1, -1, 1));
        act("click:History");
        var pages = ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager();
        // The fragment must be resumed, not only added, before its view is searched.
        until(() -> pages.findFragmentByTag("history") != null && pages.findFragmentByTag("history").isResumed());
        View page = pages.findFragmentByTag("history").getView();
        // the page's own tab and entry: the sidebar and the home behind show the same words
        find(page, "Movies").performClick();
        until(() -> find(page, "The Quiet Harbor") != null);
        find(page, "The Quiet Harbor").performClick();
        tap("Keep Watching");
        until(() -> on("PlayerActivity") && ((PlayerActivity) current).videoView.getPlaybackState() == 3);
        // A position of at least 60,000 ms shows playback started from the record instead of from
        // zero.
        assertTrue(((PlayerActivity) current).videoView.getCurrentPosition() >= 60_000);
    }

    @Test
    public void entitlementGateAsksForLoginThenStopsAnExpiredAccount() throws Exception {
        // The first Play asks for login; logIn then waits until the stored entitlement reads
        // active 0.
        tvHome();
        tile("The Quiet Harbor");
        until(() -> on("VideoInfoActivity") && shows("Play"));
        Activity info = current;
        act("click:Play");
        logIn("bob@example.com", "bob123", info, 0);
        act("click:Play");
        until(info::isFinishing);
        // The info screen finished without ever starting the player.
        assertTrue(!visited.contains(PlayerActivity.class.getName()));
    }

    @Test
    public void subtitlesAndControllerSettingsAreStoredWhereTheyAreReadBack() throws Exception {
        PlayerActivity p = play("The Quiet Harbor", "Play");
        SubtitleController s = p.subtitleController;
        CustomSeekView panel = p.binding.controllerView;
        // the app language's subtitle from the server; its first cue (2 s to 6.5 s) is the title
        until(() -> "English".equals(subtitle(s)) && shows("The Quiet Harbor"));
        panel.getBtnSubtitle().performClick();
        // Picking Español and confirming starts an AI subtitle load, whose message the next wait
        // expects.
        tap("Español");
        tap("OK");
        until(() -> shows("Loading AI subtitles from Español This may take a moment.") && p.videoView.getPlaybackState() == 4);
        // Waiting for no pending subtitles and no scheduler means the load has completed, not only
        // started.
        until(() -> "Español(AI)".equals(subtitle(s)) && s.pendingSubtitles.isEmpty() && s.scheduler == null);
        assertTrue(s.subtitleBeans.get(s.getSelectedIndex()).getInnerSubtitleBean().getUrl().endsWith(".ai.srt"));
        panel.getBtnQuality().performClick();
        tap("720P");
        panel.getBtnRatio().performClick();
        tap("4 : 3");
        panel.getBtnFeedback().performClick();
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qr_image) != null);
        ShadowDialog.getLatestDialog().dismiss();
        panel.getBtnTvSetting().performClick();
        until(() -> shows("Subtitle Delay"));
        // delay +0.2; size, background and decoding one step down each: Large, On, Off
        for (String key : "UP UP RIGHT DOWN RIGHT DOWN RIGHT DOWN CENTER".split(" ")) {
            dialogKey(key);
        }
        // Each value is read where the app keeps it: language, bitrate, ratio, size and background
        // from preferences, the delay from the control panel, the decoding from PreVideoLoadUtils.
        assertEquals("Español 720P 2 53 1 0.2 0", prefs.getString("flutter.spSubtitleLanguage", "") + " " + prefs.getString("sp_vod_bitrate", "")
                + " " + prefs.getInt("sp_vod_video_ratio", 0) + " " + prefs.getInt("sp_subtitle_size", 0) + " "
                + prefs.getInt("sp_subtitle_bg_enable", 0) + " " + p.controlPanel.subtitleDelay + " " + PreVideoLoadUtils.instance.decodeType);
        // Playing past 3 s gives the record a play time; the hidden panel lets the first BACK warn
        // and the second finish the player.
        until(() -> p.videoView.getCurrentPosition() > 3000 && !panel.isShown());
        act("BACK");
        act("BACK");
        // the next start reads them back: the record's delay and decoding, the stored quality and size
        current = info;
        info.findViewById(R.id.play_button).performClick();
        tap("Keep Watching");
        PlayerActivity again = (PlayerActivity) current;
        until(() -> again.videoView.getPlaybackState() == 3);
        // The subtitle text size is converted back to sp by dividing by scaledDensity and
        // rounding, then compared with the stored size.
        assertEquals("0.2 0 53 true", again.getIntent().getDoubleExtra("subtitleDelay", 0) + " " + again.getIntent().getIntExtra("isHardwareDecode", 1)
                + " " + Math.round(again.binding.tvSubtitle.getTextSize() / again.getResources().getDisplayMetrics().scaledDensity)
                + " " + again.playingUrl.endsWith("_720.mp4"));
    }

    /** Runs the looper (and real time for worker threads), following started activities, until done. */
    static void until(BooleanSupplier done) throws Exception {
        // Capped at sixty seconds of wall time; each pass sleeps 20 ms so worker threads progress,
        // then runs 100 ms of looper time.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At most one started intent is launched per pass. Intents without a component, such
            // as a chooser, are popped but not built, so tests that read started() themselves must
            // do so before calling until again.
            Intent next = started();
            if (next != null && next.getComponent() != null) {
                // setup runs the activity up to resumed; window focus is given so key events reach
                // it.
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().windowFocusChanged(true).get();
                visited.add(next.getComponent().getClassName());
            }
        }
        // On timeout the message shows the current screen, every screen visited and the screen's
        // text.
        assertTrue("not reached on " + current + " after " + visited + ":\n" + text(), done.getAsBoolean());
    }

    static boolean on(String name) {
        return current.getClass().getSimpleName().equals(name);
    }

    static boolean shows(String text) {
        return text().contains(text);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String subtitle(SubtitleController s) {
        // Empty when the controller has no titles yet, so a wait comparing with a language name
        // simply keeps polling.
        return s.getTitles().isEmpty() ? "" : s.getTitles().get(s.getSelectedIndex());
    }

    static void tap(String text) throws Exception {
        until(() -> shows(text));
        // act clicks by visible text, so the wait first ensures that text is on screen.
        act("click:" + text);
    }

    /** A title's tile in the home's tag rows (the hero above may show the same title). */
    static void tile(String title) throws Exception {
        until(() -> find(current.findViewById(R.id.recommend_list), title) != null);
        find(current.findViewById(R.id.recommend_list), title).performClick();
    }

    static void pick(int list, String text) throws Exception {
        until(() -> on("AudioAndSubtitleActivity") && !current.isFinishing());
        // Exactly one click must finish the picker, which is how its choice is handed back.
        shadowOf((ListView) current.findViewById(list)).clickFirstItemContainingText(text);
        assertTrue(current.isFinishing());
    }

    /** A D-pad key to the dialog's focused window, as Device.act sends one to the screen. */
    static void dialogKey(String key) {
        // Keys go to the dialog's own view root, since the activity's window does not have the
        // dialog's focus.
        ViewRootImpl root = ShadowDialog.getLatestDialog().getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        // Action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP, so each call sends one full key
        // press with the looper idled in between.
        for (int action = 0; action < 2; action++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.dispatchInputEvent(new KeyEvent(action, KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + key)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(Activity to) {
        // The result code and data set by current are delivered to the asker as the answer to
        // current's intent, then the asker becomes current.
        shadowOf(to).receiveResult(current.getIntent(), shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
        current = to;
    }

    /** Phone: the embedded UI's play_mobile call; its Dart end keeps what the app sends it. */
    static VideoController phoneDetail(int id, int sourceType) throws Exception {
        boot("phone");
        launchApp();
        until(() -> on("MainActivity"));
        // Opened on the engine's messenger, so calls from this channel reach the app as calls from
        // the embedded UI, and the app's calls on "common" come back to the handler below.
        MethodChannel channel = new MethodChannel(((MainActivity) current).getFlutterEngine().getDartExecutor().getDartMessenger(), "common");
        dart.clear();
        channel.setMethodCallHandler((call, result) -> dart.add(call.method + " " + call.arguments));
        channel.invokeMethod("play_mobile", new HashMap<>(Map.of("id", id, "sourceType", sourceType, "lastPlayId", 0,
                "isMyList", false, "canDownload", true)));
        until(() -> on("VideoDetailActivity"));
        // The controller is a private field of the page, read by reflection.
        Field field = VideoDetailActivity.class.getDeclaredField("videoController");
        field.setAccessible(true);
        return (VideoController) field.get(current);
    }

    /** TV, plain channel: the home screen after the first run's language choice. */
    static Activity tvHome() throws Exception {
        System.setProperty("app.channel", "9998");
        boot("tv");
        launchApp();
        // The first run shows a language choice before the home screen; English is picked so the
        // expected texts match.
        act("click:English");
        until(() -> on("HomeActivity") && shows("The Quiet Harbor"));
        return current;
    }

    /** The email login the asker opened, its result back, then the entitlement (active 1 or 0) stored. */
    static void logIn(String email, String password, Activity asker, int active) throws Exception {
        until(() -> on("LoginActivity"));
        ((EditText) current.findViewById(R.id.et_email)).setText(email);
        ((EditText) current.findViewById(R.id.et_password)).setText(password);
        current.findViewById(R.id.btn_login).performClick();
        // current::isFinishing binds the login screen now, so the wait keeps checking that screen
        // even if until moves current elsewhere.
        until(current::isFinishing);
        back(asker);
        // a late answer of a former test may come first
        until(() -> prefs.getString("sp_check_result", "").contains("\"active\":" + active));
    }

    /** TV: alice logs in from home's User item; the title's info screen plays it. */
    static PlayerActivity play(String title, String button) throws Exception {
        // Every call logs in again from a fresh TV home, with an entitlement of active 1.
        Activity home = tvHome();
        act("click:User");
        logIn("alice@example.com", "alice123", home, 1);
        tile(title);
        until(() -> on("VideoInfoActivity") && shows(button));
        info = current;
        info.findViewById(R.id.play_button).performClick();
        until(() -> on("PlayerActivity") && ((PlayerActivity) current).videoView.getPlaybackState() == 3);
        return (PlayerActivity) current;
    }
}
