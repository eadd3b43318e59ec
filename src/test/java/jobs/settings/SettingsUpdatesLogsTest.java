/*
 * Robolectric tests for settings on the plain TV channel, the player settings dialog, app update
 * offers and downloads, content database updates by diff or full file, beta rollout rules, crash
 * logging with log upload, and the screens that the embedded Flutter UI opens. The class does not
 * extend Home: its own @Before resets the singletons these features keep and starts the local
 * server, which serves the offers and files and records uploads and reports on debug paths. The
 * helpers boot a TV or a phone, press keys while idling the main looper, and wait on conditions
 * with a named assertion. Database update results are observed through ClearCacheEvent types
 * collected by a subscriber registered on the default EventBus.
 */
package jobs.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import app.api.VideoApiClient;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.syvenor.MainActivity;
import com.syvenor.data.db.*;
import com.syvenor.data.db.bean.ExportVersionInfo;
import com.syvenor.utils.*;
import com.syvenor.view.SettingsDialogs;
import event.ClearCacheEvent;
import io.flutter.plugin.common.MethodChannel;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import start.Device;
import xyz.abelardo.R;

/** Settings (TV plain channel), updates and logs, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdatesLogsTest {

    /**
     * started() returns class names, so this string is compared both with started() and with the
     * current activity's class.
     */
    static final String LOG = "com.syvenor.ui.settings.LogActivity";
    final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        Device.serve();
        // singletons keep the previous test's application; start them on this one
        ActivityTracker.instance = null;
        // The tracker is set up again right after clearing, so activities launched in this test
        // are tracked on this application.
        ActivityTracker.init(ctx);
        VideoApiClient.instance = null;
        DataRepository.instance = null;
        DatabaseManager.instance = null;
        EncryptedDatabase.instance = null;
        DataUpdateManager.instance = null;
        UpdateChecker.instance = null;
        LogUploader.instance = null;
        app.bridge.VideoCloudPlugin.instance = null;
        Device.visited.clear();
        // The app language is stored as "en-US", the language whose release notes the update offer
        // shows.
        prefs().putString("sp_language", "en-US");
    }

    @After
    public void channel() {
        System.clearProperty("app.channel");
    }

    @Test
    public void settingsShowLanguagesAndDeviceAndANewLanguageRestartsTheApp() throws Exception {
        settings();
        // RIGHT moves focus from the sidebar into the language tab.
        keys("DPAD_RIGHT");
        assertEquals(R.id.tab_language, decor().findFocus().getId());
        // The three values are the app language, the subtitle language and the audio language.
        assertEquals("English English Original", text(R.id.tv_language) + " " + text(R.id.tv_subtitle_language) + " " + text(R.id.tv_audio_language));
        keys("DPAD_DOWN");
        // The device tab shows the build model and brand and the app's device id.
        assertEquals(Build.MODEL + Build.BRAND + id(), text(R.id.tv_model) + text(R.id.tv_brand) + text(R.id.tv_device_id));
        keys("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        click(popup("Others"));
        // The subtitle choice is stored under this "flutter."-prefixed key.
        assertEquals("Others", prefs().getString("flutter.spSubtitleLanguage", null));
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertNull("the app list holds the configs only", popup("Others"));
        // Choosing a new app language restarts the app through SplashActivity, which
        // Device.visited records.
        click(popup("Português"));
        Device.settle();
        assertTrue(Device.visited.contains("com.syvenor.SplashActivity"));
        Device.act("click:Settings");
        await("in Portuguese", () -> "Português".equals(text(R.id.tv_language)));
    }

    @Test
    public void settingsAboutChecksForUpdatesAndTenFastTapsOpenTheLog() throws Exception {
        settings();
        // The dialog showing before the check is kept, so the wait can tell when a new dialog has
        // opened.
        Dialog atStart = ShadowDialog.getLatestDialog();
        keys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals("2.1.8 1.1", text(R.id.tv_version) + " " + text(R.id.tv_db_version));
        keys("DPAD_DOWN", "DPAD_CENTER");
        // the offer shows the release notes of the app's language (en-US)
        await("a new offer", () -> ShadowDialog.getLatestDialog() != atStart && Device.text().contains("V2.1.9\n   Faster start"));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Once the check has run, the last-update label shows the checker's stored time.
        assertEquals(UpdateChecker.getInstance().getLastCheckTime(), text(R.id.tv_last_update));
        keys("DPAD_LEFT", "DPAD_RIGHT");
        while (started() != null) ;
        // There are 18 presses with a 1100 ms pause after the ninth (i == 8): nine taps, the
        // pause, then nine more. Neither run reaches ten, so nothing opens.
        for (int i = 0; i < 18; i++) {
            keys("DPAD_CENTER");
            ShadowLooper.idleMainLooper(i == 8 ? 1100 : 0, TimeUnit.MILLISECONDS);
        }
        assertNull("a pause of over a second starts the count again", started());
        // This is the tenth tap since the pause, which opens the log screen.
        keys("DPAD_CENTER");
        AppLogUtils.getInstance().log("Settings", "app line");
        // The logged line is given time to be written before the log screen is shown and checked.
        Thread.sleep(300);
        Device.settle();
        assertEquals(LOG, Device.current.getClass().getName());
        await("app log", () -> text(R.id.tv_log).contains("app line"));
    }

    /** The player settings dialog has no caller in the code; it is opened over the home screen. */
    @Test
    public void playerSettingsStoreChoicesAndAboutChecksUpdatesSendsLogsOpensTheLog() throws Exception {
        // home() returns the launched activity, over which the dialog is shown.
        SettingsDialogs.showPlayerSettingsDialog(home());
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        // With (?s), '.' also matches line breaks, so the defaults are checked in this order
        // across the whole screen text.
        assertTrue(Device.text().matches("(?s).*English.*English.*Original.*Medium.*Disabled.*"));
        click(settings.findViewById(R.id.subtitle_size_item));
        Device.act("click:Large");
        idle();
        assertTrue(settings.isShowing() && Device.text().contains("Large"));
        // "Large" is stored as 53 in "sp_subtitle_size", and the dialog stays open.
        assertEquals(53, prefs().getInt("sp_subtitle_size", 0));
        click(settings.findViewById(R.id.about_item));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(Device.text().contains("Device ID: " + id()));
        click(about.findViewById(R.id.check_update_button));
        await("offer", () -> ShadowDialog.getLatestDialog() != about && Device.text().contains("V2.1.9"));
        AppLogUtils.getLogger().info("player line");
        // The counts before feedback are read, so the wait below can require exactly one new
        // upload of each log.
        int sdk = uploads("sdk"), video = uploads("video");
        click(about.findViewById(R.id.feedback_button));
        await("logs sent", () -> uploads("sdk") == sdk + 1 && uploads("video") == video + 1
                && "Submitted, thank you!".equals(ShadowToast.getTextOfLatestToast()));
        while (started() != null) ;
        // The ten clicks come with no looper idling in between, so they count as fast taps and
        // open the log.
        for (int i = 0; i < 10; i++) about.findViewById(R.id.log_trigger).performClick();
        assertEquals(LOG, started());
    }

    @Test
    public void updateDownloadsTheOfferedVersionWithProgressForTheInstaller() throws Exception {
        // With install permission granted, the download goes straight to the installer.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        home();
        // The update offer is the dialog shown at home start.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(Device.text().contains("V2.1.9"));
        while (started() != null) ;
        Device.act("click:Update");
        String[] install = {null};
        // The lambda cannot assign a local, so a one-element array keeps the first non-null
        // launch; started() pops the queue, so a launch seen once would otherwise be lost.
        await("installer", () -> install[0] != null || (install[0] = started()) != null);
        // The installer intent has no component, so started() returns its action.
        assertEquals("android.intent.action.VIEW", install[0]);
        // The offer dialog's progress bar ends at 100 once the download is complete.
        assertEquals(100, ((ProgressBar) offer.findViewById(R.id.progress_bar)).getProgress());
        // The saved file has exactly the size of the file the server offers.
        assertEquals(open("file/app/netfly-2.1.9.apk").readAllBytes().length, new File(ctx.getFilesDir(), "local/latest.apk").length());
    }

    @Test
    public void anUpdateThatWaitsForInstallPermissionIsHandedOnAtTheNextStart() throws Exception {
        // No install permission is granted here, so the update detours to the permission screen.
        home();
        while (started() != null) ;
        Device.act("click:Update");
        String[] detour = {null};
        await("permission screen", () -> detour[0] != null || (detour[0] = started()) != null);
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, detour[0]);
        // The download's path is stored, so a later start can hand the file to the installer.
        assertEquals(new File(ctx.getFilesDir(), "local/latest.apk").getPath(), prefs().getString("sp_install_path", null));
        // still no permission (the file provider keeps one test's files dir for the whole JVM): the stored file
        // goes to the installer step again instead of the home screen, and the path is cleared
        Robolectric.buildActivity(com.syvenor.SplashActivity.class).setup();
        String[] next = {null};
        await("installer step, path cleared", () -> (next[0] != null || (next[0] = started()) != null)
                && prefs().getString("sp_install_path", null).isEmpty());
        assertEquals(detour[0], next[0]);
    }

    /**
     * Collects the type of each ClearCacheEvent. EventBus's default mode calls the subscriber on
     * the posting thread, so the list must allow reads from the test thread while another thread
     * adds; EventBus also requires the subscriber method to be public.
     */
    public static class Swaps {
        public final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ClearCacheEvent event) {
            seen.add(event.type);
        }
    }

    @Test
    public void laterStartsTheContentUpdateByDiffAndAFullOneSwapsTheFileIn() throws Exception {
        home();
        Swaps swaps = new Swaps();
        EventBus.getDefault().register(swaps);
        DatabaseManager db = DatabaseManager.getInstance(ctx);
        // The content database starts at version 1.0, the source version of the served diff.
        assertEquals("1.0", db.getDbVersion());
        // Choosing Later on the app offer goes on to the content update, which applies the diff to
        // 1.0 and reaches 1.1 with event type 2.
        Device.act("click:Later");
        await("diff applied", () -> swaps.seen.contains(2) && "1.1".equals(db.getDbVersion()));
        assertTrue("versions match", db.checkVersionUpdate().contains("\"update\":false"));
        // Passing false takes the full-file update, which is done when a second event arrives and
        // the downloaded file has been moved out of its download path.
        VideoApiClient.getInstance().updateDataVersion(false, null);
        await("file swapped in", () -> swaps.seen.size() == 2 && !new File(db.getDownloadedDbPath()).exists());
        EventBus.getDefault().unregister(swaps);
    }

    @Test
    public void aDiffForNewerAppsAsksThisOlderAppToUpdateFirstAndAnEmptyDiffConfigStillAnswers() throws Exception {
        home();
        Swaps swaps = new Swaps();
        EventBus.getDefault().register(swaps);
        // app 2.1.8 is older than 2.10 (though "218" > "210")
        DataUpdateManager.instance.diffConfigs = List.of(new Gson().fromJson(
                "{\"src_ver\":\"1.0\",\"dist_ver\":\"1.1\",\"min_ver\":\"2.10\",\"rows\":1,\"url\":\"diff/diff_1.0_1.1.zip\"}", DiffConfig.class));
        DatabaseManager db = DatabaseManager.getInstance(ctx);
        // Passing true takes the diff path, which here must end with the update-app-first event
        // instead of a version change.
        VideoApiClient.getInstance().updateDataVersion(true, null);
        await("an answer", () -> !swaps.seen.isEmpty() || !"1.0".equals(db.getDbVersion()));
        assertEquals("the diff is not applied", "1.0", db.getDbVersion());
        // The only event is type 3, and no diff event was posted.
        assertEquals("update the app first", List.of(3), swaps.seen);
        EventBus.getDefault().unregister(swaps);
        // a diff config archive with no entries answers, instead of leaving the reader waiting
        File empty = new File(ctx.getCacheDir(), "empty.zip");
        // Closing a zip stream with no entries writes an archive that holds nothing.
        new ZipOutputStream(new FileOutputStream(empty)).close();
        SettableFuture<String> config = SettableFuture.create();
        DatabaseFileManager.readConfigForType(empty, DatabaseFileManager.typeDiff, config);
        // The future must be complete as soon as the read returns, without any waiting.
        assertTrue("an empty archive completes the read", config.isDone());
    }

    @Test
    public void offersFollowVersionAndBetaRulesForcedOneEatsBackPathIsKept() throws Exception {
        Activity home = home();
        // An offer equal to the installed version means there is no update.
        assertTrue(DataUpdateManager.instance.checkAppUpdate("{\"cur_version\":\"2.1.9\"}").contains("\"update\":false"));
        String id = id();
        // The last character of the device id is read as a hex digit: for example, an id ending in
        // "a" gives 10, so the miss rule covers 11 to 16.
        int last = Integer.parseInt(id.substring(id.length() - 1), 16);
        String miss = "\"android_id_last_code\":[" + (last + 1) + ",16]";
        // A range from the digit to itself always includes this device.
        assertTrue(allowed("\"android_id_last_code\":[" + last + "," + last + "]"));
        assertFalse(allowed(miss));
        // Listing the device id in "android_id_includes" allows the update even when the digit
        // range misses it.
        assertTrue(allowed(miss + ",\"android_id_includes\":[\"" + id + "\"]"));
        // true makes the offer forced, so it has no Later button and ignores BACK.
        UpdateChecker.getInstance().showUpdateDialog(home, true, "2.1.9", null);
        idle();
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.later_button).getVisibility());
        // A full key press is sent, down then up, so a dialog that acts on either one would have
        // closed.
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue("BACK is eaten", forced.isShowing());
        // The install path reported by the API client is stored for the next start.
        VideoApiClient.getInstance().listener.onInstallPath("/data/latest.apk");
        assertEquals("/data/latest.apk", prefs().getString("sp_install_path", null));
    }

    @Test
    public void aCrashIsRecordedAndTheLogsGoZippedToTheServerAtMostOncePerHour() throws Exception {
        phone();
        AppLogUtils.getInstance().log("Logs", "app line");
        AppLogUtils.getLogger().info("player line");
        // Both lines are written asynchronously, so the test waits until the app line is in
        // sdk.log.
        await("written", () -> logged("app line"));
        int sdk = uploads("sdk"), video = uploads("video");
        // The default handler is called directly, so the crash path runs without the test thread
        // dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(logged("CRASH boom"));
        await("both sent", () -> uploads("sdk") == sdk + 1 && uploads("video") == video + 1);
        // The server lists all uploads, and the last two are the pair sent for this crash.
        int last = new Gson().fromJson(new InputStreamReader(open("debug/uploads")), List.class).size();
        StringBuilder sent = new StringBuilder();
        for (int i = last - 2; i < last; i++) {
            try (ZipInputStream zip = new ZipInputStream(open("debug/uploads/" + i))) {
                // Each upload is a zip; its first entry's name and contents are joined for the
                // match below.
                sent.append(zip.getNextEntry().getName()).append(new String(zip.readAllBytes(), "UTF-8"));
            }
        }
        // The lookaheads require all three pieces, in any order: the app line in sdk.log, the
        // crash line, and the player line in video.log.
        assertTrue(sent.toString(), sent.toString().matches("(?s)(?=.*sdk.log.*app line)(?=.*CRASH boom)(?=.*video.log.*player line).*"));
        // A second upload within the hour is skipped, so after half a second the count is
        // unchanged.
        LogUploader.getInstance().uploadAllLogs();
        Thread.sleep(500);
        assertEquals("once within the hour", sdk + 1, uploads("sdk"));
        // The fake clock is moved 61 minutes ahead, past the hour, so the next upload goes
        // through.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        LogUploader.getInstance().uploadLogs(0);
        await("an hour later", () -> uploads("sdk") == sdk + 2);
    }

    @Test
    public void theEmbeddedUiOpensTheLogAndFeedbackScreensAndFeedbackSendsTheLogs() throws Exception {
        // The "common" channel on the phone activity's Flutter engine receives the same calls that
        // the embedded UI makes.
        MethodChannel dart = new MethodChannel(phone().getFlutterEngine().getDartExecutor().getDartMessenger(), "common");
        while (started() != null) ;
        dart.invokeMethod("openLog", null);
        idle();
        // Opening the log from the embedded UI launches the mobile log screen, not the TV one.
        assertEquals("com.syvenor.mobile.view.MobileLogActivity", started());
        dart.invokeMethod("openFeedback", null);
        Device.settle();
        ((EditText) Device.current.findViewById(R.id.et_content)).setText("it freezes");
        int sdk = uploads("sdk");
        Device.act("click:Submit");
        // Submitting sends one sdk log upload and closes the feedback screen.
        await("sent", () -> uploads("sdk") == sdk + 1 && Device.current.isFinishing());
        // The feedback content is also written to the app log.
        assertTrue(logged("content=it freezes"));
    }

    static Activity home() throws Exception {
        System.setProperty("app.channel", "9998");
        // The property is set before boot and launch, so the TV starts on the plain channel.
        Device.boot("tv");
        return Device.launchApp();
    }

    static MainActivity phone() throws Exception {
        System.setProperty("app.channel", "netfly");
        // The phone boots on its own channel, whose main activity hosts the Flutter engine.
        Device.boot("phone");
        return (MainActivity) Device.launchApp();
    }

    static void settings() throws Exception {
        home();
        // The Settings sidebar item is focused and opened with the center key, as a remote would
        // do.
        Device.find(decor(), "Settings").requestFocus();
        keys("DPAD_CENTER");
        // Settings count as shown once the language label has text.
        await("settings", () -> !text(R.id.tv_language).isEmpty());
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static View decor() {
        return Device.current.getWindow().getDecorView();
    }

    static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    static String id() {
        return AppContextHolder.getInstance().getDeviceId();
    }

    static void keys(String... keys) {
        for (String key : keys) {
            Device.act(key);
            idle();
        }
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void await(String what, BooleanSupplier done) throws Exception {
        // Same polling as Home.await, but a timeout fails with the given name.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static String text(int id) {
        TextView view = Device.current.findViewById(id);
        // A view missing from the current screen reads as "".
        return view == null ? "" : view.getText().toString();
    }

    static String started() {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The result is the class name for explicit launches, the action for intents with no
        // component such as the installer, or null when nothing else was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    static View popup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup that is showing is searched, so a closed popup gives null.
        return popup != null && popup.isShowing() ? Device.find(popup.getContentView(), text) : null;
    }

    static boolean allowed(String rules) {
        // The rules are wrapped in a version-info JSON with an empty app object, so only the beta
        // rules decide.
        return DataUpdateManager.instance.isUpdateAllowed(new Gson().fromJson("{\"app\":{},\"beta_rules\":{" + rules + "}}", ExportVersionInfo.class));
    }

    static boolean logged(String line) {
        try {
            // The app log lives at logs/sdk.log in the cache dir; a missing or unreadable file
            // counts as not logged.
            return Files.readString(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs/sdk.log").toPath()).contains(line);
        } catch (Exception e) {
            return false;
        }
    }

    static InputStream open(String path) throws Exception {
        return new URL(System.getProperty("app.server") + path).openStream();
    }

    static int uploads(String type) {
        try (InputStream in = open("debug/uploads")) {
            String id = id();
            // Files named type_deviceid are counted: with limit -1 the pieces are the matches plus
            // one. The result is -1 when the server cannot be read.
            return new String(in.readAllBytes(), "UTF-8").split("\"filename\":\"" + type + "_" + id, -1).length - 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
