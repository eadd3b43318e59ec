/*
 * Shared base for the search-package tests. Its @Before brings up a TV device with English chosen,
 * clears the activity tracker and the play-record singletons, and its @After drops the channel
 * property. The static helpers open a channel's home and pick a sidebar item, find pages by
 * fragment tag, act on views by the text they show, and read the local server's responses. Most
 * helpers end by idling the main looper, so the work they post has run before the caller asserts.
 */
package jobs.search;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvenor.record.PlayRecordDatabase;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.PrefsManager;

import app.playrecord.PlayRecordRepository;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import start.Device;

/** A TV with a language chosen; tests open the plain home (or zoku's) and its sidebar items. */
public abstract class Home {

    @Before
    public void device() throws Exception {
        Device.serve();
        ActivityTracker.getInstance().activities.clear();
        Device.visited.clear();
        // Both singletons are cleared before boot, so they are rebuilt on this test's application
        // and not the one from the previous test.
        PlayRecordRepository.instance = null; // singletons over the previous test's app
        PlayRecordDatabase.instance = null;
        Device.boot("tv");
        // The language is set after boot, once the prefs manager exists for this device.
        PrefsManager.getInstance().putString("sp_language", "en");
    }

    @After
    public void channel() {
        // Without this, a channel chosen in one test would carry over to the next launch.
        System.clearProperty("app.channel");
    }

    static <T extends Fragment> T open(String channel, String item, String tag) throws Exception {
        // The channel property is set before launchApp, so the launch starts on the chosen
        // channel.
        System.setProperty("app.channel", channel);
        Device.launchApp();
        return go(item, tag);
    }

    static <T extends Fragment> T go(String item, String tag) throws Exception {
        Device.act("click:" + item);
        // A page counts as open only when it exists and is resumed, because the click commits it
        // asynchronously.
        await(() -> page(tag) != null && page(tag).isResumed());
        return page(tag);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(String tag) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
        // assignment.
        return (T) ((FragmentActivity) Device.current).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main looper, with real time for background work, until done (at most a minute). */
    static void await(BooleanSupplier done) throws Exception {
        // Each turn sleeps 20 ms of real time for background threads and then advances the main
        // looper by 100 ms. The loop gives up after a minute of wall time without failing, so
        // callers assert on their own afterwards.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started() {
        // This pops the queue: each call returns the next launch, or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the view showing this text inside the page (the sidebar may show the same words). */
    static void click(Fragment page, String text) {
        View view = Device.find(page.getView(), text);
        if (view == null) {
            // The message includes the whole screen text, so a failed lookup shows what was
            // actually visible.
            throw new AssertionError("no " + text + " in\n" + Device.text());
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Fragment page, String text) {
        // Focus moves to the matched row first, because the MENU key acts on the focused item; if
        // no view shows the text, this throws.
        Device.find(page.getView(), text).requestFocus();
        Device.act("MENU");
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Fragment page, String text) {
        return Device.find(page.getView(), text) != null;
    }

    static String server(String path) throws Exception {
        // The path is appended as given, so it is relative to the base URL in the "app.server"
        // property.
        try (InputStream in = new URL(System.getProperty("app.server") + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
