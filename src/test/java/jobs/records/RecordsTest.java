/*
 * Checks play records, live favourites and history, downloads, My List and Watch Next, driving the
 * app through its own entry points on a booted phone or TV. phone() registers handlers on the
 * Flutter engine's messenger for two event channels and opens a "common" MethodChannel, so the
 * test plays the Dart side: call sends methods, while events and downloads collect what the app
 * streams back. tv() boots the TV build on a fixed channel. fresh resets the shared Device state
 * and the singletons that would otherwise carry a former test's context, database and receivers.
 * Waits come in two forms, idle for a fixed real time and await for a condition; await never fails
 * on its own, so the assertions that follow it do.
 */
package jobs.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvContract.WatchNextPrograms;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.syvenor.MainActivity;
import com.syvenor.SplashActivity;
import com.syvenor.bean.MyListBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.db.DatabaseFileManager;
import com.syvenor.data.db.DownloadReceiverManager;
import com.syvenor.download.DownloadFile;
import com.syvenor.record.PlayRecordDatabase;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.WatchNextManager;

import app.bridge.VideoCloudPlugin;
import app.download.db.DownloadStore;
import app.playrecord.PlayRecordRepository;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import okhttp3.Request;
import record.DownloadRecordManager;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import start.Device;

/** Records, downloads, My List, Watch Next; on the phone the test is the engine's Dart side. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * The latest data string per method from the method event channel; call removes the method's
     * entry first, so event waits for a new one.
     */
    static final Map<String, String> events = new ConcurrentHashMap<>();
    static final List<Object> downloads = new CopyOnWriteArrayList<>();
    static MethodChannel dart;
    /**
     * The application, taken again in each fresh.
     */
    Context app;

    @Before
    public void fresh() throws Exception {
        Device.serve();
        ActivityTracker.getInstance().activities.clear();
        Device.visited.clear();
        // else they keep the last test's context, database and receiver
        PlayRecordDatabase.instance = null;
        PlayRecordRepository.instance = null;
        DownloadStore.instance = null;
        DownloadReceiverManager.instance = null;
        DownloadRecordManager.instance = null;
        WatchNextManager.instance = null;
        VideoCloudPlugin.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void channel() {
        System.clearProperty("app.channel");
    }

    static void tv() throws Exception {
        System.setProperty("app.channel", "9998");
        Device.boot("tv");
        Device.launchApp();
    }

    static void phone() throws Exception {
        Device.boot("phone");
        // launchApp's return is cast to MainActivity to reach the engine's messenger.
        var end = ((MainActivity) Device.launchApp()).getFlutterEngine().getDartExecutor().getDartMessenger();
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        end.setMessageHandler("com.syvenor/method", (message, reply) -> {
            Map<?, ?> event = (Map<?, ?>) codec.decodeEnvelope(message);
            events.put((String) event.get("method"), (String) event.get("data"));
        });
        // An EventChannel starts streaming only after it receives a "listen" call, so this is sent
        // once each handler is set, keeping early events from being dropped.
        end.send("com.syvenor/method", codec.encodeMethodCall(new MethodCall("listen", null)), null);
        downloads.clear();
        end.setMessageHandler("com.syvenor/download", (message, reply) -> downloads.add(codec.decodeEnvelope(message)));
        end.send("com.syvenor/download", codec.encodeMethodCall(new MethodCall("listen", null)), null);
        dart = new MethodChannel(end, "common");
    }

    /** Calls the engine's "common" method; the direct answer, if any. */
    static Object call(String method, Object params) throws Exception {
        // A one-element array lets the anonymous Result store the answer; it stays null when no
        // success arrives within the 500 ms idle, or on error.
        Object[] answer = {null};
        events.remove(method);
        // Map.of rejects null values, so a missing parameter is sent as an empty string.
        dart.invokeMethod(method, Map.of("params", params == null ? "" : params), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {}

            public void notImplemented() {}
        });
        idle(500);
        return answer[0];
    }

    static String event(String method) throws Exception {
        await(() -> events.containsKey(method));
        return events.get(method);
    }

    static JsonArray list(Object json) {
        // Reads data.list from a JSON event string; it throws if the event is null, for instance
        // after an await that timed out.
        return JsonParser.parseString((String) json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
    }

    static void detail(int id) throws Exception {
        dart.invokeMethod("play_mobile", Map.of("id", id, "sourceType", 2, "canDownload", true));
        Device.settle();
        Device.settle();
    }

    static void idle(long millis) throws Exception {
        // Each 20 ms of real time runs 100 ms of looper time, so looper time moves about five
        // times faster than the wall clock.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void await(BooleanSupplier condition) throws Exception {
        // No assertion on timeout; callers assert the condition afterwards.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(50);
        }
    }

    @Test
    public void leavingThePhonePlayerSavesARecordTheEngineListsFindsAndRemoves() throws Exception {
        phone();
        detail(101);
        var player = Device.current;
        idle(1000);
        Device.act("click:Close");
        // The activity's destroy path is run directly so the record saved on leaving is written
        // before the engine asks for it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        call("getAllRecord", null);
        var record = list(event("getAllRecord")).get(0).getAsJsonObject();
        assertEquals("101 The Quiet Harbor", record.get("videoId") + " " + record.get("title").getAsString());
        call("getRecordByVideoId", "{\"id\":101}");
        // The lookup by video id must return the record whose id came from the full list.
        assertTrue(event("getRecordByVideoId").contains("\"id\":" + record.get("id")));
        call("removeRecord", record.get("id").getAsInt());
        call("getAllRecordForChannel", null);
        assertEquals(0, list(event("getAllRecordForChannel")).size());
    }

    @Test
    public void onePlayRecordPerVideoAndRoleAndTheListHoldsTheTwentyNewestOfTheRole() throws Exception {
        phone();
        VideoCloudPlugin player = VideoCloudPlugin.getInstance(app);
        // Episodes 2001 to 2022 are saved 3 ms apart so that each gets a distinct timestamp for
        // the newest-first ordering.
        for (int episode = 1; episode <= 22; episode++) {
            player.saveRecord("Northern Station", 2000 + episode, 201, 1000, 60000, "p", 3, "tt201", 0.0, 1, episode, 1);
            Thread.sleep(3);
        }
        // Saving 2001 again replaces its row: it keeps id 1, takes play time 4321 and becomes the
        // newest.
        player.saveRecord("Northern Station", 2001, 201, 4321, 60000, "p", 3, "tt201", 0.0, 1, 1, 1);
        PrefsManager.getInstance().putString("flutter.selectRoles", "kid");
        // Saved under role "kid", so the role's list holds only this record.
        player.saveRecord("Moon Garden", 104, 0, 50, 90000, "m", 2, "tt104", 0.0, -1, -1, 1);
        call("getAllRecord", null);
        assertEquals(1, list(event("getAllRecord")).size());
        PrefsManager.getInstance().putString("flutter.selectRoles", "");

        call("getAllRecord", null);
        var list = list(event("getAllRecord"));
        assertEquals(20, list.size());
        var newest = list.get(0).getAsJsonObject();
        assertEquals("2001 1 4321", newest.get("videoId") + " " + newest.get("id") + " " + newest.get("playTime"));
        // Twenty newest: 2001 first, then 2022 down to 2004, which is 19 more, so the oldest two,
        // 2002 and 2003, drop out.
        assertEquals(2004, list.get(19).getAsJsonObject().get("videoId").getAsInt());
        // The series query is not capped and returns all 22 episodes.
        assertEquals(22, list(call("getRecordBySeriesId", "{\"id\":201}")).size());
    }

    static LiveHistory played(int channel, String name, int at) {
        return new LiveHistory(null, channel, name, null, 2, "News", null, null, "u", at, "", "d");
    }

    @Test
    public void liveFavouritesAndLiveHistoryKeepOneRowPerChannel() throws Exception {
        phone();
        String news = "{\"id\":7,\"tvg_name\":\"News 24\"}";
        // Adding channel 7 twice leaves one row for it, so two channels in all.
        call("setLiveLikeList", news);
        call("setLiveLikeList", news);
        call("setLiveLikeList", "{\"id\":8,\"tvg_name\":\"Sports One\"}");
        assertEquals(2, JsonParser.parseString((String) call("getLiveLikeList", null)).getAsJsonArray().size());
        PlayRecordRepository records = PlayRecordRepository.getInstance(app);
        assertTrue(records.isFavorite(7, ""));
        call("removeLiveLikeList", news);
        assertFalse(records.isFavorite(7, ""));

        // as the live player files each channel it plays
        records.saveLiveHistory(played(7, "News 24", 1));
        records.saveLiveHistory(played(8, "Sports One", 2));
        // A second entry for channel 7 replaces the first, so two channels remain, with the newest
        // name first.
        records.saveLiveHistory(played(7, "News 24 HD", 3));
        assertEquals(2, records.getHistoryChannels().size());
        assertEquals("News 24 HD", records.getHistoryChannels().get(0).getTvgName());
        records.removeHistoryAsync(records.getHistories().get(0).getId());
        assertEquals("Sports One", records.getHistoryChannels().get(0).getTvgName());
        records.importHistories();
        assertEquals(0, records.getHistories().size());
    }

    List<DownloadFile> rows() {
        return PlayRecordDatabase.getInstance(app).downloadFileDao().loadAll();
    }

    DownloadFile awaitStatus(int status) throws Exception {
        await(() -> rows().size() == 1 && rows().get(0).getStatus() == status);
        assertEquals(status, (int) rows().get(0).getStatus());
        return rows().get(0);
    }

    void wifi(NetworkInfo.State state) throws Exception {
        // Type 1 is ConnectivityManager.TYPE_WIFI; the broadcast carries the chosen state of the
        // Wi-Fi connection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, 1, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle(200);
    }

    @Test
    public void theDetailButtonDownloadsOnWifiAndTheEnginePausesResumesListsDeletes() throws Exception {
        phone();
        detail(101);
        wifi(NetworkInfo.State.DISCONNECTED);
        Device.act("click:download");
        // With Wi-Fi down the row reaches status 42 while its file does not exist yet.
        assertFalse(new File(awaitStatus(42).getFilePath()).exists());
        call("pauseDownload", rows().get(0).getId());
        awaitStatus(45);
        // Pause, resume and the page's two controls must each move the single row between 42 and
        // 45.
        Device.current.findViewById(xyz.abelardo.R.id.download_progress_layout).performClick(); // its row, paused, goes on
        awaitStatus(42);
        call("pauseDownload", rows().get(0).getId());
        awaitStatus(45);
        call("resumeDownload", rows().get(0).getId());
        awaitStatus(42);
        call("pauseDownload", rows().get(0).getId());
        awaitStatus(45);
        Device.act("click:pause"); // the download button, too, sends its paused row on
        awaitStatus(42);
        wifi(NetworkInfo.State.CONNECTED);

        // Only after Wi-Fi connects does the row reach 46, with full progress and a file as long
        // as its total bytes.
        DownloadFile row = awaitStatus(46);
        idle(200);
        assertTrue(Device.find(Device.current.getWindow().getDecorView(), "done") != null);
        File file = new File(row.getFilePath());
        assertEquals(100, (int) row.getProgress());
        assertTrue(file.length() > 0 && file.length() == row.getTotalBytes());
        assertTrue(((String) call("getDownloadList", null)).contains("The Quiet Harbor_101.mp4"));
        call("deleteDownload", row.getId());
        // Deleting removes both the row and the file.
        await(() -> rows().isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void theSeriesButtonDownloadsTheSeasonAndTheEngineHearsEachEpisodeEnd() throws Exception {
        phone();
        dart.invokeMethod("play_mobile", Map.of("id", 201, "sourceType", 3, "canDownload", true));
        Device.settle();
        Device.settle();
        Device.act("click:download");
        // The download button opens a popup whose download_all entry queues every episode of the
        // season.
        Device.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "download_all").performClick();
        // A row counts as heard only when the download channel has sent exactly this final map for
        // it.
        Predicate<DownloadFile> heard = row -> row.getTotalBytes() > 0 && downloads.contains(Map.of("id", row.getId(), "progress", 100,
                "status", 46, "currentBytes", row.getTotalBytes(), "totalBytes", row.getTotalBytes()));
        await(() -> rows().size() == 2 && rows().stream().allMatch(heard));
        assertEquals("[1004, 1005]", rows().stream().map(DownloadFile::getEpisodeId).toList().toString());
        assertTrue(rows().stream().allMatch(heard));
    }

    /**
     * Records each listener callback as a string; a non-empty new.db on success becomes "done".
     */
    static class Heard extends CopyOnWriteArrayList<String> implements HttpClientHelper.DownloadListener {
        public void onSuccess(String path) {
            add(path.endsWith("new.db") && new File(path).length() > 0 ? "done" : path);
        }

        public void onFailure2(Request request, Exception e) {
            add(e.getMessage());
        }

        public void onProgress(int progress) {
            add("progress " + progress);
        }
    }

    @Test
    public void theReceiverFromTheSplashGivesEachFileItsOwnProgressAndEnd() throws Exception {
        tv();
        Heard got = new Heard();
        Heard missing = new Heard();
        String bad = ApiProxy.getInstance(app).buildRequestUrl("b", "db/video_9.9.db");
        // Two downloads run at once; each listener must get only its own callbacks.
        DatabaseFileManager.downloadWithListener(app, ApiProxy.getInstance(app).buildRequestUrl("a", "db/video_1.1.db"),
                new File(app.getFilesDir(), "new.db"), got);
        DatabaseFileManager.downloadWithListener(app, bad, new File(app.getFilesDir(), "old.db"), missing);
        await(() -> got.size() == 2 && missing.size() == 1);
        assertEquals("[progress 0, done]", got.toString());
        // The missing file gets a single failure naming its own URL, and no progress.
        assertEquals("[download fail: " + bad + "]", missing.toString());
        // Both ends must also remove the receiver's callbacks.
        assertTrue(DownloadReceiverManager.getInstance(app).callbacks.isEmpty());
    }

    @Test
    public void theTvDetailScreenTogglesItsVideoInMyList() throws Exception {
        // Set before boot so the screens start in English.
        PrefsManager.getInstance().putString("sp_language", "en-US");
        tv();
        // Movies tab, the first video of its banner (the seeded top list)
        for (String key : "click:Later,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_DOWN,DPAD_CENTER".split(",")) {
            Device.act(key);
            // The last key opens a screen and needs settle; the others get a fixed idle.
            if (key.endsWith("CENTER")) Device.settle(); else idle(800);
        }
        Device.act("click:My List");
        List<MyListBean> list = CommonUtils.getMyList();
        assertEquals(1, list.size());
        // The stored item carries the screen's video: id, source type and title.
        assertEquals("104 2 Moon Garden", list.get(0).getId() + " " + list.get(0).getSourceType() + " " + list.get(0).getTitle());
        Device.act("click:My List");
        assertEquals(0, CommonUtils.getMyList().size());
        // kept again, then BACK past the list: home, stopped meanwhile, shows its My List item
        Device.act("click:My List");
        for (String key : "BACK,BACK".split(",")) {
            Device.act(key);
            // Each BACK is settled before the next, so the home screen resumes and reloads its My
            // List item.
            Device.settle();
        }
        assertEquals("HomeActivity", Device.current.getClass().getSimpleName());
        assertTrue(Device.find(Device.current.getWindow().getDecorView(), "My List") != null);
    }

    @Test
    public void leavingThePlayerPutsTheVideoInWatchNextAndFinishingItTakesItOut() throws Exception {
        tv();
        VideoInfoBean movie = new Gson().fromJson("{\"id\":101,\"title\":\"The Quiet Harbor\",\"video_pic\":\"/p.jpg\","
                + "\"backdrop_path\":\"/b.jpg\"}", VideoInfoBean.class);
        var provider = shadowOf(app.getContentResolver());
        // as PlayerActivity on leaving at 50 s of 112 min
        WatchNextManager.getInstance(app).addToWatchNext(movie, 101, 50000, 6720000, SplashActivity.class);
        // The provider's first insert is the Watch Next row; its fields come from the movie and
        // the position and duration passed.
        var row = provider.getInsertStatements().get(0).getContentValues();
        assertEquals(WatchNextPrograms.CONTENT_URI, provider.getInsertStatements().get(0).getUri());
        assertEquals("50000 6720000 The Quiet Harbor https://image.tmdb.org/t/p/w780/b.jpg",
                row.get(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS) + " " + row.get(WatchNextPrograms.COLUMN_DURATION_MILLIS)
                        + " " + row.get(WatchNextPrograms.COLUMN_TITLE) + " " + row.get(WatchNextPrograms.COLUMN_POSTER_ART_URI));
        String intent = row.getAsString(WatchNextPrograms.COLUMN_INTENT_URI);
        // The intent opens the given splash activity carrying the video id, so the launcher can
        // resume that video.
        assertTrue(intent, intent.contains("SplashActivity") && intent.contains("i.videoId=101"));
        WatchNextManager.getInstance(app).removeFromWatchNext(101);
        // Removing deletes by the program URI built from id 101.
        assertEquals(TvContract.buildWatchNextProgramUri(101), provider.getDeleteStatements().get(0).getUri());
    }
}
