/*
 * Robolectric tests for the three history tabs (live, series, movies) and for My List, built on
 * the helpers in Home. Watch records are written straight into the play-record store, either
 * before the history page opens or between visits, and the tests then switch tabs, click or
 * menu-press an entry, and check the started intent, the rows shown and what the store still
 * holds. My List entries go in through CommonUtils.addToMyList, and the tests read the raw
 * "sp_my_list" preference to see what was kept. The store singleton is cleared in Home's @Before,
 * so each test starts with no records.
 */
package jobs.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.PrefsManager;

import app.history.HistoryFragment;
import app.history.HistoryPage;
import app.history.MyListFragment;
import app.playrecord.PlayRecordRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Device;

/** History (live, series, movie) and My List: the lists of what was watched or kept. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndMyListTest extends Home {

    /** As the players store them: a movie today, an episode last year, a channel today. */
    static PlayRecordRepository played() {
        // This is the same singleton the history page reads, and Home clears it before every test
        // so it is rebuilt on this test's application; init runs before the first save.
        PlayRecordRepository store = PlayRecordRepository.getInstance(RuntimeEnvironment.getApplication());
        store.init();
        // The movie and the channel carry the current time, so they fall under "Today"; the
        // episode below uses a fixed time long past, so it falls under "Earlier".
        String now = DeviceInfo.getCurrentTimestampMillis();
        // 104 is the id and 600000 the position that the Movies tab later hands to the player as
        // "id" and "seekAtStart".
        store.saveRecord(RecordEntity.make("Moon Garden", 104, 0, 600000, now, 5280000, "p", "", 2, "tt9000104", 0.5, -1, -1, 1));
        store.saveRecord(RecordEntity.make("Northern Station", 1001, 201, 300000, "2024-01-01 10:00:00.000", 2520000, "p", "", 3,
                "tt8000201", 0.0, 1, 1, 0));
        // Channel 301 is the one the Live tab's click must pass on in the "channel" extra.
        store.saveLiveHistory(new LiveHistory(null, 301, "News 24", "", 11, "News", "", "US", "turbo://live/301.m3u8", 1, "", now));
        return store;
    }

    /**
     * The tab fragment is looked up by the page's currentTab after the click, so this relies on
     * click() idling the looper until the tab switch has committed.
     */
    static HistoryFragment tab(HistoryPage page, String tab) {
        click(page, tab);
        return (HistoryFragment) page.getChildFragmentManager().findFragmentByTag(page.currentTab);
    }

    @Test
    public void historyShowsTodayAndEarlierAndAClickResumesThePlayer() throws Exception {
        // The records are stored before the page opens, so its first load already sees them.
        played();
        HistoryPage page = open("zoku", "History", "history");
        HistoryFragment live = tab(page, "Live");
        // Only the channel is live history, and its time is now, so the Live tab has a Today group
        // and no Earlier group.
        assertTrue(shows(live, "Today") && !shows(live, "Earlier"));
        click(live, "News 24");
        // started() takes the next started intent off the queue, so each call sees a different
        // launch.
        assertEquals(301, ((CmsLiveChannel) started().getParcelableExtra("channel")).getId().intValue());

        HistoryFragment series = tab(page, "Series");
        // The Series tab lists only the episode, under Earlier because of its old timestamp.
        assertTrue(shows(series, "Earlier") && shows(series, "Northern Station") && !shows(series, "Today"));

        HistoryFragment movies = tab(page, "Movies");
        // The Movies tab leaves the episode out, and the movie stored a moment ago sits under
        // Today.
        assertTrue(shows(movies, "Today") && !shows(movies, "Northern Station"));
        click(movies, "Moon Garden");
        Intent player = started();
        assertEquals("com.syvenor.ui.player.PlayerActivity", player.getComponent().getClassName());
        assertEquals(104, player.getIntExtra("id", 0));
        // The player resumes from the stored position, 600000, rather than from zero.
        assertEquals(600000, player.getIntExtra("seekAtStart", 0));
    }

    @Test
    public void aTitleWatchedAfterTheFirstOpeningIsListedOnTheNextVisit() throws Exception {
        // The store is still empty, so the tab shows its empty text.
        HistoryPage page = open("zoku", "History", "history");
        HistoryFragment movies = tab(page, "Movies");
        assertTrue(shows(movies, "No history"));
        go("Home", "home");
        played();
        go("History", "history");
        click(page, "Movies");
        // The list reloads on return, possibly off the main thread, hence the wait rather than a
        // single check.
        await(() -> shows(movies, "Moon Garden"));
        click(movies, "Moon Garden");
        assertEquals(600000, started().getIntExtra("seekAtStart", 0));
    }

    @Test
    public void theMenuKeyRemovesAnEntryAfterConfirmingAndTheEmptyViewFollows() throws Exception {
        // The store is kept so that the removals can be checked at its source and not only on
        // screen.
        PlayRecordRepository store = played();
        HistoryFragment movies = tab(open("zoku", "History", "history"), "Movies");
        menu(movies, "Moon Garden");
        assertTrue(Device.text().contains("Remove this from your history?"));
        Device.act("click:OK");
        // Two records were stored; after removing the movie, one is left (the episode).
        assertEquals(1, store.getAllRecords().size());
        assertFalse(shows(movies, "Moon Garden") || shows(movies, "Today"));
        // With its only row gone the Movies tab has nothing left, so the empty view takes over.
        assertEquals(View.VISIBLE, movies.binding.emptyView.getVisibility());

        // The history page is looked up again by its tag, because the test never held it in a
        // variable.
        HistoryFragment live = tab(page("history"), "Live");
        menu(live, "News 24");
        Device.act("click:OK");
        assertTrue(store.getHistories().isEmpty());
        assertEquals(View.VISIBLE, live.binding.emptyView.getVisibility());
    }

    @Test
    public void onAPlainChannelHistoryAsksForALoginFirst() throws Exception {
        // "9998" is the plain channel, where the History item asks for a login instead of opening
        // the page.
        System.setProperty("app.channel", "9998");
        Device.launchApp();
        Device.act("click:History");
        assertEquals("com.syvenor.ui.LoginActivity", started().getComponent().getClassName());
        // Idling first means that any pending fragment transaction would have run, so the null
        // below shows that no page was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page("history"));
    }

    static String stored() {
        // This is the raw stored string; "" means nothing was ever written, while "[]" (checked at
        // the end) means the list was emptied.
        return PrefsManager.getInstance().getString("sp_my_list", "");
    }

    static boolean sidebar() {
        // The whole window is searched because the My List item sits in the sidebar, outside any
        // page.
        return Device.find(Device.current.getWindow().getDecorView(), "My List") != null;
    }

    @Test
    public void theGridOpensTheDetailAndDeletingTheLastItemLeavesMyList() throws Exception {
        System.setProperty("app.channel", "9998");
        Device.launchApp();
        assertFalse(sidebar()); // nothing stored: no My List
        CommonUtils.addToMyList(104, "p", "b", 2, "Moon Garden", "w", "8.1");
        // Keeps the two additions a few milliseconds apart, so the newest-first order checked
        // below does not rest on equal times.
        Thread.sleep(5);
        CommonUtils.addToMyList(201, "p", "b", 3, "Northern Station", "w", "8.3");
        // The sidebar item appears only once something is stored, and not right away, so the test
        // waits for it.
        await(HistoryAndMyListTest::sidebar);
        MyListFragment page = go("My List", "my_list");
        assertTrue(Device.text().indexOf("Northern Station") < Device.text().indexOf("Moon Garden")); // newest first
        click(page, "Moon Garden");
        Intent detail = started();
        assertEquals("com.syvenor.ui.main.VideoInfoActivity", detail.getComponent().getClassName());
        assertEquals(104, detail.getIntExtra("videoId", 0));
        // The source type is the fourth argument given to addToMyList for this title (2).
        assertEquals(2, detail.getIntExtra("sourceType", 0));

        menu(page, "Moon Garden");
        assertTrue(Device.text().contains("Remove this from My List?"));
        // Cancel leaves the entry both on screen and in the stored list.
        Device.act("click:Cancel");
        assertTrue(stored().contains("Moon Garden"));
        menu(page, "Moon Garden");
        Device.act("click:OK");
        await(() -> !shows(page, "Moon Garden"));
        assertFalse(stored().contains("Moon Garden"));
        assertTrue(shows(page, "Northern Station") && sidebar());

        // After this removal the stored list is "[]" and not "", the sidebar item disappears and
        // the home page is shown again.
        menu(page, "Northern Station"); // the last one: My List goes and home returns
        Device.act("click:OK");
        await(() -> page("home").isVisible());
        assertEquals("[]", stored());
        assertFalse(sidebar() || page.isVisible());
    }
}
