package jobs.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.*;
import com.syvenor.MainActivity;
import com.syvenor.data.db.*;
import com.syvenor.utils.*;

import event.*;

import io.flutter.plugin.common.*;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import liveplayer.LivePlayerPlugin;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import pigeon.*;
import server.ContentServer;
import start.Device;

/** The phone build from its start; the test plays the Dart program at the engine's other end. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    final List<Object> heard = new CopyOnWriteArrayList<>();
    MainActivity main;

    @Before
    public void fresh() throws Exception {
        Device.serve();
        ActivityTracker.getInstance().activities.clear();
        // singletons that would keep the previous test's context and content database
        app.bridge.VideoCloudPlugin.instance = null;
        DatabaseManager.instance = null;
        EncryptedDatabase.instance = null;
        DataUpdateManager.instance = null;
        app.download.db.DownloadStore.instance = null;
    }

    @Test
    public void mainActivityStartsWithBothDialogsItsPluginsAndTheNetworkReceiver() throws Exception {
        // a countdown message already on the bus when the bridge registers, before the Dart end listens:
        // no subscriber fault (the bus catches it); once it listens, later messages reach it
        Device.boot("phone");
        EventBus.getDefault().register(this);
        EventBus.getDefault().postSticky(new MessageEvent("x"));
        main = (MainActivity) Device.launchApp();
        assertFalse(heard.toString(), heard.toString().contains("fault"));
        List<Object> messages = listen("com.syvenor/message");
        EventBus.getDefault().post(new MessageEvent("y"));
        until(() -> !messages.isEmpty());
        assertEquals(List.of("y"), messages);
        EventBus.getDefault().unregister(this);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                main.getWindow().getDecorView().getSystemUiVisibility());
        var downloads = app.download.db.DownloadStore.instance;
        assertTrue(downloads.loaded && downloads.enabled);
        var system = shadowOf(main.getApplication());
        Intent wifi = new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        assertTrue(system.getReceiversForIntent(wifi).contains(main.networkReceiver));
        List<Object> status = listen("com.syvenor/playerStatus");
        // the server's update JSON: Update opens its link, Later closes the dialog; the video dialog
        click("Update");
        assertEquals(System.getProperty("app.server") + "file/app/netfly-2.1.9.apk",
                system.getNextStartedActivity().getDataString());
        click("Later");
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || main.isFinishing());
        Dialog video = ShadowDialog.getShownDialogs().get(0);
        assertTrue(new File(main.getFilesDir(), "SmaliHelper.mp4").length() > 0);
        Device.find(video.getWindow().getDecorView(), "SAIR").performClick();
        assertFalse(video.isShowing());
        // each resume makes the repository again; destroying unregisters the receiver
        var instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        app.bridge.VideoCloudPlugin.instance.repository = null;
        instrumentation.callActivityOnResume(main);
        assertNotNull(app.bridge.VideoCloudPlugin.instance.repository);
        idle(100);
        assertEquals(List.of("resumed", "paused", "resumed"), status);
        instrumentation.callActivityOnDestroy(main);
        assertFalse(system.getReceiversForIntent(wifi).contains(main.networkReceiver));
    }

    @Test
    public void whereTheUpdateJsonSaysSoLaterClosesTheApp() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.json"))
                .replace("\"cancelClosesApp\": false", "\"cancelClosesApp\": true"));
        System.setProperty("server.data", data.toString());
        ContentServer other = ContentServer.start(0);
        String server = System.getProperty("app.server");
        System.setProperty("app.server", other.url());
        try {
            phone();
            click("Later");
            assertTrue(main.isFinishing());
        } finally {
            System.setProperty("app.server", server);
            System.clearProperty("server.data");
            other.stop();
        }
    }

    @Test
    public void videoCloudAnswersAtOnceLaterAndOnItsStreams() throws Exception {
        phone();
        // a stream message waits for its listener
        call("common", "initSdk", null, 1000);
        List<Object> stream = listen("com.syvenor/method");
        assertEquals(System.getProperty("app.server"), event(stream, "initSdk").getAsString());
        // the content database answers nothing until VideoInit (a later answer) has opened it
        assertTrue(((String) common("getTotalNumber", null)).contains("database not ready"));
        assertEquals("true", data(common("VideoInit", "{\"language\":\"en\"}")).toString());
        assertEquals("{\"movies\":4,\"series\":2,\"live\":4}", data(common("getTotalNumber", null)).toString());
        call("common", "getSeriesListCount", Map.of("params", "{}"), 0);
        assertEquals("2", event(stream, "getSeriesListCount").toString());
        // an audio filter counts what it lists: only one series has Arabic audio
        stream.clear();
        call("common", "getSeriesList", Map.of("params", "{\"audio\":\"ara\"}"), 0);
        call("common", "getSeriesListCount", Map.of("params", "{\"audio\":\"ara\"}"), 0);
        assertEquals(event(stream, "getSeriesList").getAsJsonObject().get("list").getAsJsonArray().size(),
                event(stream, "getSeriesListCount").getAsInt());
        // the database's addresses go to the server the app is set to
        assertTrue(data(common("getVideoSource", "{\"video_id\":101}")).toString()
                .contains("\"video_source\":\"" + System.getProperty("app.server") + "file/media/movie_101_1080.mp4\""));
        call("common", "getKidsList", Map.of("params", "[101,201]"), 0);
        assertTrue(event(stream, "getKidsList").toString().matches(".*Quiet Harbor.*Northern Station.*"));
        call("common", "videoSearch", Map.of("params", "{\"title\":\"harbor\"}"), 0);
        assertTrue(event(stream, "videoSearch").toString().matches(".*movies\",\"videoList\":\\[\\{[^]]*Quiet Harbor.*"));
        call("common", "reportPage", Map.of("params", "home"), 0);
        var logged = FirebaseAnalytics.getInstance(main).loggedEvents;
        assertEquals("home", logged.get(logged.size() - 1).second.getString("screen_name"));
        // a data update: its progress on its own stream, then the new content in the database
        List<Object> update = listen("com.syvenor/updateDataVersion");
        assertEquals("1.1", data(common("checkVersionUpdate", null)).getAsJsonObject().get("newVersion").getAsString());
        common("updateDataVersion", "{\"isDiffUpdate\":true}");
        until(() -> update.contains("success"));
        assertEquals(List.of(100, "success"), update.subList(update.size() - 2, update.size()));
        common("VideoInit", "{\"language\":\"en\"}");
        assertEquals("{\"movies\":10,\"series\":5,\"live\":5}", data(common("getTotalNumber", null)).toString());
    }

    @Test
    public void audioConfigAndBluetoothAnswerOnce() throws Exception {
        phone();
        common("VideoInit", "{\"language\":\"en\"}");
        assertEquals("[\"eng\", \"ara\", \"fra\", \"spa\"]", data(common("getAudioConfig", null)).getAsString());
        assertEquals(true, common("go_bluetooth", null));
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
                shadowOf(main.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void theLivePlayerPlaysAChannelOnATextureAndFollowsTheControls() throws Exception {
        phone();
        var firestore = FirebaseFirestore.getInstance().documents;
        firestore.clear();
        List<Object> events = listen("com.syvenor/player");
        assertEquals(0L, call("Player", "createPlayer", null));
        assertEquals(1L, call("Player", "setPlayer", Map.of("url", "turbo://live/channel_301.m3u8", "channelId", 301,
                "channelName", "News 24", "mute", true)));
        // idle, prepared, buffered, playing; the first frame is recorded
        until(() -> events.contains(3));
        assertEquals(List.of(0, 2, 702, 3), events);
        assertTrue(firestore.toString().contains("channelName=News 24"));
        call("Player", "setVideoRatio", Map.of("ratio", 3));
        assertEquals(3, call("Player", "getVideoRatio", null));
        // unmuted, the player sends its download speed every second
        call("Player", "setPlayerMute", Map.of("mute", false));
        until(() -> events.stream().anyMatch(event -> event instanceof Map));
        var player = ((LivePlayerPlugin) ((Map<?, ?>) field(field(main.getFlutterEngine(), "plugins"), "attached"))
                .get(LivePlayerPlugin.class)).playerView;
        call("Player", "setPlayerSeekTo", Map.of("seek_to", 50_000));
        call("Player", "pausePlayer", null);
        assertEquals("4 true", player.getPlaybackState() + " " + (player.getCurrentPosition() >= 50_000));
        call("Player", "resumePlayer", null);
        assertEquals(3, player.getPlaybackState());
        call("Player", "closePlayer", null);
        assertEquals(0, player.getPlaybackState());
        assertEquals(Map.of(), com.syvenor.data.ApiProxy.getInstance(main).openStreams);
        // a stream the server does not have is tried five times more, then reported
        events.clear();
        call("Player", "setPlayer", Map.of("url", "turbo://live/channel_999.m3u8", "channelId", 999, "channelName", "-",
                "mute", true));
        until(() -> events.contains(10000));
        assertEquals("[0, 701, 0, 701, 0, 701, 0, 701, 0, 701, 0, 701, 10000]", events.toString());
        // a served source with two audio tracks: the chosen one is reported, and the picture's size read
        events.clear();
        call("Player", "setPlayer", Map.of("url", System.getProperty("app.server") + "file/media/movie_101_1080.mp4",
                "channelId", 101, "channelName", "-", "mute", true));
        until(() -> events.contains(3));
        call("Player", "selectAudioTrack", Map.of("groupIndex", 0, "trackIndex", 1));
        assertEquals("{\"groupIndex\":0,\"trackIndex\":1}", call("Player", "getSelectAudioTrack", null));
        until(() -> events.contains(456));
        assertEquals("{\"width\":1920,\"height\":1080}", call("Player", "getVideoSize", null));
        // one video track, so no automatic entry: a stored choice points at the track itself
        PrefsManager.getInstance().putInt("sp_live_bitrate", 0);
        call("Player", "selectVideoTrack", Map.of("groupIndex", 0, "trackIndex", 0));
        assertEquals(1, JsonParser.parseString((String) call("Player", "getVideoTrack", null)).getAsJsonArray().size());
        assertEquals(0, call("Player", "getSelectVideoTrack", null));
        // switching channels releases the previous setPlayer texture; createPlayer's belongs to Dart
        var renderer = (io.flutter.embedding.engine.renderer.FlutterRenderer) field(main.getFlutterEngine(), "renderer");
        assertEquals(Set.of(0L, 3L), renderer.entries.keySet());
        // a method the player does not have: Dart gets a MissingPluginException
        assertEquals("MissingPluginException", call("Player", "setPlayerSpeed", Map.of("speed", 2)));
        // two plays recorded back to back keep a document each
        firestore.clear();
        FirestoreLogger.recordPlayEvent("101", "user", "phone", "0", "tt9000101");
        FirestoreLogger.recordPlayEvent("101", "user", "phone", "0", "tt9000101");
        idle(300);
        assertEquals(2L, firestore.keySet().stream().filter(path -> path.startsWith("play/")).count());
    }

    @Test
    public void pigeonOptionsGoThroughTheEnginesStandardCodecAndOtherValuesPassToIt() {
        StandardMethodCodec codec = new StandardMethodCodec(PigeonCodec.INSTANCE);
        List<Object> values = Arrays.asList(new SharedPreferencesOptions("prefs"), Map.of("n", 3L), "text", null, 1.5);
        assertEquals(values, codec.decodeEnvelope(codec.encodeSuccessEnvelope(values)));
    }

    @Subscribe
    public void on(PushMessageEvent event) {
        heard.add("push " + event.action);
    }

    @Subscribe
    public void on(CheckResultEvent event) {
        heard.add("check " + event.result.getExpiredAt());
    }

    @Subscribe
    public void on(SubscriberExceptionEvent event) {
        heard.add("fault " + event.throwable);
    }

    @Test
    public void pushTypesPostTheirEventAndResyncTheEntitlementOrTheConfig() throws Exception {
        File config = new File(phone().getFilesDir(), "cms_config.json");
        EventBus.getDefault().register(this);
        try {
            config.delete();
            for (String type : new String[]{null, "3", "2"}) {
                Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", type);
                Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
            }
            until(() -> heard.size() == 3 && config.exists());
            // "3" fetched the server's config again; "2" checked the entitlement: signed out, nothing granted
            assertTrue(Files.readString(config.toPath()).contains("netfly-subtitles"));
            assertEquals(List.of("push 3", "push 2", "check 0"), heard);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    static void click(String text) {
        Device.act("click:" + text);
        idle(300);
    }

    MainActivity phone() throws Exception {
        Device.boot("phone");
        return main = (MainActivity) Device.launchApp();
    }

    /**
     * A method call from the engine's Dart end; its answer (null when none came), "MissingPluginException"
     * for the empty reply of notImplemented. Without a wait the answer must come.
     */
    Object call(String channel, String method, Object args, long... wait) {
        List<Object> answer = new CopyOnWriteArrayList<>();
        main.getFlutterEngine().getDartExecutor().getDartMessenger().send(channel,
                CODEC.encodeMethodCall(new MethodCall(method, args)),
                reply -> answer.add(reply == null ? "MissingPluginException" : CODEC.decodeEnvelope(reply)));
        if (wait.length > 0) {
            idle(Math.max(20, wait[0])); // no answer awaited: the looper runs that long
        } else {
            until(() -> !answer.isEmpty());
            assertFalse(method + " unanswered", answer.isEmpty());
        }
        return answer.isEmpty() ? null : answer.get(0);
    }

    Object common(String method, Object params) {
        return call("common", method, Collections.singletonMap("params", params));
    }

    /** Listens on an event channel; the events in order. */
    List<Object> listen(String channel) {
        List<Object> events = new CopyOnWriteArrayList<>();
        BinaryMessenger dart = main.getFlutterEngine().getDartExecutor().getDartMessenger();
        dart.setMessageHandler(channel, (message, reply) -> events.add(CODEC.decodeEnvelope(message)));
        dart.send(channel, CODEC.encodeMethodCall(new MethodCall("listen", null)), null);
        idle(100);
        return events;
    }

    static JsonElement data(Object baseResult) {
        return JsonParser.parseString((String) baseResult).getAsJsonObject().get("data");
    }

    /** The data of the method stream's event ({method, data}) for the method. */
    static JsonElement event(List<Object> events, String method) {
        Map<?, ?>[] found = {null};
        until(() -> events.stream().anyMatch(e -> method.equals((found[0] = (Map<?, ?>) e).get("method"))));
        return data(found[0].get("data"));
    }

    static Object field(Object owner, String name) throws Exception {
        var field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper at 10x real time until the condition holds (at most a minute of real time). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        do {
            idle(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    static void idle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
        }
    }
}
