/*
 * Robolectric tests that drive the TV home screen through the `Device` helper. Each test gets a
 * freshly booted app, may seed play records or live visits, launches the home shell, and presses
 * keys or clicks text. It then checks the `HomeFragment`'s tabs, the selected tab's page fragment,
 * the flattened screen text, or the extras of the activity started. `start()` has to run first,
 * because the repository, database and cache singletons would otherwise still hold the previous
 * test's application. The helpers `shell()`, `page()`, `extra()` and `screen()` all read
 * `Device.current`, so they reflect whatever activity is on top after the last settle.
 */
package jobs.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.*;

import app.history.HomeFragment;
import app.page.*;
import app.playrecord.PlayRecordRepository;

import com.syvenor.bean.MainRecordBean;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.PlayRecordDatabase;
import com.syvenor.record.entity.*;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.ui.main.VideoListActivity;
import com.syvenor.utils.*;
import com.syvenor.viewmodel.RecommendViewModel;

import hc.RecommendPageBinding;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Function;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Device;

import xyz.abelardo.R;

/** Home tabs, pages, TV detail and list from the launcher: plain TV home (9998), server data. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    @Before
    public void start() throws Exception {
        Device.serve();
        // Emptying the tracked activities and the visited list means `on()`, `backTo()` and the
        // `visited` checks only see activities this test started.
        ActivityTracker.getInstance().activities.clear();
        Device.visited.clear();
        // Nulling these statics makes the next `getInstance` build a new repository and database
        // over the current application.
        PlayRecordRepository.instance = null;
        PlayRecordDatabase.instance = null;
        // Reflection is needed here because the cache's `instance` field is not reachable
        // directly.
        Field cache = ApiDataCacheUtils.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null); // singletons over the previous test's app
        // The channel and language are set before `Device.boot`, so the boot already sees channel
        // 9998 and English texts such as "For You".
        System.setProperty("app.channel", "9998");
        PrefsManager.getInstance().putString("sp_language", "en-US");
        Device.boot("tv");
    }

    @After
    public void channel() {
        // System properties live for the whole JVM, so a test's channel change would otherwise
        // outlast its class.
        System.clearProperty("app.channel");
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs `init()` on the instance `getInstance` created, then returns the same object through
     * the static field.
     */
    static PlayRecordRepository records() {
        PlayRecordRepository.getInstance(app()).init();
        return PlayRecordRepository.instance;
    }

    static HomeFragment home() throws Exception {
        Device.launchApp();
        return shell();
    }

    /**
     * The home shell is found by the tag "home" in the current activity, so this only works while
     * a `FragmentActivity` holding it is on top.
     */
    static HomeFragment shell() {
        return (HomeFragment) ((FragmentActivity) Device.current).getSupportFragmentManager().findFragmentByTag("home");
    }

    /**
     * Gives 0 when the current intent has no such extra.
     */
    static int extra(String key) {
        return Device.current.getIntent().getIntExtra(key, 0);
    }

    /**
     * The page's tag is "fragment" plus the selected category's source type: with categories [1,
     * 6, 3, 2, 5] and `selectedIndex` 1, it looks up "fragment6". The unchecked cast lets the
     * caller's variable pick the type, and a wrong one fails at that assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page() {
        HomeFragment home = shell();
        return (T) home.getChildFragmentManager().findFragmentByTag("fragment" + home.categories.get(home.selectedIndex).getSourceType());
    }

    /**
     * Settling after every action makes each key act on the screen the previous one left behind.
     */
    static void keys(String... actions) throws Exception {
        for (String action : actions) {
            Device.act(action);
            Device.settle();
        }
    }

    /** The finished screen is gone; its caller, handed the result, shows again. */
    static void backTo(Activity caller) throws Exception {
        // `assertSame` checks the very instance, so a newly created activity of the same class
        // would fail.
        Device.settle();
        assertSame(caller, Device.current);
    }

    /**
     * Drops indentation after line breaks and squeezes runs of spaces, so "A\n   B  C" becomes
     * "A\nB C", which is the form the expected texts use.
     */
    static String screen() {
        return Device.text().replaceAll("\n +", "\n").replaceAll(" +", " ");
    }

    static void on(String screen) {
        // Only the simple class name is compared, so callers pass names like "LoginActivity"
        // without a package.
        assertEquals(screen, Device.current.getClass().getSimpleName());
    }

    static void shows(String text) {
        // The failure message is the whole screen text, so a miss shows what was actually there.
        assertTrue(screen(), screen().contains(text));
    }

    /**
     * Keeps the input order, which lets the results be compared with `List.of` lists.
     */
    static <T> List<Object> map(List<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        items.forEach(item -> out.add(f.apply(item)));
        return out;
    }

    /**
     * Only the title, id, position, date and total vary between records; every other argument is
     * fixed for all played records.
     */
    static RecordEntity played(String title, int id, int at, String date, int total) {
        return RecordEntity.make(title, id, 0, at, date, total, null, "", 2, null, null, null, null, 1);
    }

    /** A movie stopped at 10 min, a later channel visit. */
    static PlayRecordRepository watched() {
        // Desert Lines stops at 600000 of 7680000 ms, 10 of 128 minutes. The channel visit's date
        // sorts after it, so News 24 comes first in the recent row.
        PlayRecordRepository records = records();
        records.saveRecord(played("Desert Lines", 103, 600000, "2026-12-01 10:00", 7680000));
        records.saveLiveHistory(new LiveHistory(null, 301, "News 24", null, 11, "News", null, "US", "u", 0, "", "2026-12-02 10:00"));
        return records;
    }

    @Test
    public void tabRowKeysBackUpdateOverlayAndBadge() throws Exception {
        HomeFragment home = home();
        // Source types follow tab order. Channel 9998 has five tabs including 6, which the netfly
        // test expects to be missing.
        assertEquals(List.of(1, 6, 3, 2, 5), map(home.categories, c -> c.getSourceType()));
        shows("For You\nLive TV\nSeries\nMovies\n");
        // The first DOWN leaves the tab row and lands on the hero's play button.
        keys("DPAD_DOWN");
        assertEquals(R.id.play_button, Device.current.getWindow().getDecorView().findFocus().getId());
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        assertTrue(home.scrollY > 0);
        RecommendPageBinding page = (RecommendPageBinding) ((RecommendPage) page()).getBinding();
        int down = page.scrollView.getScrollY();
        // BACK scrolls the page up and puts focus back in the tab row.
        keys("BACK");
        assertTrue(page.scrollView.getScrollY() < down);
        assertNotNull(home.binding.tabList.getFocusedChild());

        // A progress of 40 shows the overlay with its percentage, and 100 hides it again.
        UpdateChecker.getInstance().onProgress(40);
        Device.settle();
        assertEquals(View.VISIBLE, home.binding.updateLayout.getVisibility());
        assertEquals("Updating 40%", home.binding.updateText.getText().toString());
        UpdateChecker.getInstance().onProgress(100);
        Device.settle();
        assertEquals(View.GONE, home.binding.updateLayout.getVisibility());
        // no entitlement (an earlier test's late check may have stored one): 0 days
        PrefsManager.getInstance().remove2("sp_check_result");
        CountdownManager.getInstance().refreshExpiry(app());
        Device.settle();
        assertEquals("0 day", home.binding.messageIcon.getText().toString());
    }

    @Test
    public void premiumHasNoLiveTabAndStartsOnTheTilesTab() throws Exception {
        // Set after `start()` has booted with 9998 but before `launchApp`, so only the launch sees
        // netfly.
        System.setProperty("app.channel", "netfly");
        Device.launchApp();
        keys("DPAD_RIGHT", "DPAD_CENTER");
        HomeFragment home = shell();
        assertEquals(List.of(1, 3, 2, 5), map(home.categories, c -> c.getSourceType()));
        assertTrue(page() instanceof MoviePageFragment);
    }

    @Test
    public void forYouHeroRecentRowsPagedTagRowsAndPlay() throws Exception {
        PlayRecordRepository records = watched();
        home();
        // Series and Movies refresh the top lists the hero picks from; For You then comes anew
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        RecommendPage page = page();
        // Newest first: the live visit, dated a day after the movie, heads the row.
        assertEquals(List.of("News 24", "Desert Lines"), map(page.recentRecords, r -> ((MainRecordBean) r).getTitle()));
        shows("Live history\nNews 24\nWorld Report\nKids Fun\nSports One\nScience Sprouts\n");
        shows("Drama\n>\n8.3\nNorthern Station\n7.9\nDesert Lines\n");
        shows(page.videoInfo.getDescription());
        // the hero shows the year of the release date, and a bare year as it is
        TextView year = page.binding.releaseDateText;
        assertEquals(page.videoInfo.getReleaseDate().substring(0, 4), year.getText().toString());
        CommonUtils.setYearText(year, "2024");
        assertEquals("2024", year.getText().toString());
        // the last tag row asks for the next page of three, until a page comes back empty
        while (!page.reachedEnd) {
            // Selecting the last row's index is what asks for the next page, and each round
            // re-reads the list's size.
            int last = page.videoList.size() - 1;
            page.onVideoItemSelected(last, null, 0,
                    ((RecommendPageBinding) page.getBinding()).recommendList.getLayoutManager().findViewByPosition(last));
            Device.settle();
        }
        // The loop stopped at page 2 with four rows loaded.
        assertEquals(4, page.videoList.size());
        assertEquals(2, page.page);

        // The long click opens a confirm dialog, and confirming removes the movie from the row and
        // from the repository.
        Device.find(Device.current.getWindow().getDecorView(), "Desert Lines").performLongClick(); // recent row
        keys("click:" + app().getString(R.string.confirm));
        assertEquals(List.of("News 24"), map(page.recentRecords, r -> ((MainRecordBean) r).getTitle()));
        assertTrue(records.getAllRecords().isEmpty());
        // Without a login, clicking a live channel leads to LoginActivity.
        keys("click:News 24");
        on("LoginActivity");
        page.binding.playButton.performClick();
        Device.settle();
        on("VideoInfoActivity");
        // The hero's Play opens the detail with the hero's own id and source type as extras.
        assertEquals((int) page.videoInfo.getId(), extra("videoId"));
        assertEquals((int) page.videoInfo.getSourceType(), extra("sourceType"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFirstStartShowsTheSeededHeroAndTagRowsAndDownPagesOn() throws Exception {
        home();
        RecommendPage page = page();
        // before any refresh: hero and rows come from the bundled seeds, every seeded tag is the server's
        assertNotNull(page.videoInfo);
        shows(page.videoInfo.getDescription());
        shows("Drama\n>\n8.3\nNorthern Station\n7.9\nDesert Lines\n");
        // Capped at 8 presses, so the test fails on the assert below rather than looping forever
        // if the end never comes.
        for (int i = 0; i < 8 && !page.reachedEnd; i++) {
            keys("DPAD_DOWN");
        }
        assertTrue(page.reachedEnd);
        List<TagVideo> rows = page.videoList;
        assertEquals(List.of("Drama", "Adventure", "Family", "Animation"), map(rows, row -> row.getTagTitle()));
        // Every loaded tag row holds at least one video.
        rows.forEach(row -> assertFalse(row.getVideoList().isEmpty()));
    }

    /**
     * Waits up to 60 s for the model's records. Each round idles the main looper so a posted value
     * can reach `mainRecordData`. The records are returned as "type:title" strings.
     */
    static List<Object> recent() throws Exception {
        RecommendViewModel model = new RecommendViewModel();
        model.loadMainRecords(app());
        for (long end = System.currentTimeMillis() + 60_000; model.mainRecordData.getValue() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map(model.mainRecordData.getValue(), record -> record.getType() + ":" + record.getTitle());
    }

    @Test
    public void recentRowNewestTwentyUnfinishedNoVisitsOnPremiumTv() throws Exception {
        SettingsManager.getInstance().init(app());
        PlayRecordRepository records = records();
        // Saves 21 records, m10 to m30, whose date strings "10:10" to "10:30" sort in that order.
        for (int i = 10; i <= 30; i++) {
            records.saveRecord(played("m" + i, i, 0, "10:" + i, 600000));
        }
        // The date "11" sorts after every "10:..." string, so this finished record is the newest.
        records.saveRecord(played("done", 99, 590000, "11", 600000)); // under 90 s left
        // "10:255" sorts between "10:26" and "10:25", and "10:155" sorts between "10:16" and
        // "10:15".
        records.saveLiveHistory(new LiveHistory(null, 301, "c1", null, 11, "News", null, "US", "u", 0, "", "10:255"));
        records.saveLiveHistory(new LiveHistory(null, 302, "c2", null, 11, "News", null, "US", "u", 0, "", "10:155"));
        // the store hands over its newest 20 play records, the finished one among them
        List<Object> plays = new ArrayList<>();
        // Nineteen records, m30 down to m12, because "done" takes one of the 20 slots and is then
        // dropped as finished.
        for (int i = 30; i >= 12; i--) {
            plays.add("2:m" + i);
        }
        List<Object> expected = new ArrayList<>(plays);
        // c1 falls after m30 to m26, at index 5. Once it is in, m16 moves to index 15, so c2 goes
        // to 16.
        expected.add(5, "1:c1");
        expected.add(16, "1:c2");
        // The merged 21 entries are cut to 20, which drops m12.
        assertEquals(expected.subList(0, 20), recent());
        System.setProperty("app.channel", "netfly");
        // With netfly, visits are left out and only the 19 play records remain.
        assertEquals(plays, recent());
    }

    @Test
    public void seriesGenresBannerRowsAndAGenreTileList() throws Exception {
        home();
        keys("DPAD_RIGHT", "DPAD_RIGHT");
        // Three networks are loaded for the Series page.
        assertEquals(3, ((SeriesPage) page()).viewHelper.networks.size());
        shows("All Networks\nDrama\nAdventure\nFamily\nAnimation\n");
        // the first visit refreshed the cached top list and collections: the next one shows them
        keys("DPAD_LEFT", "DPAD_RIGHT");
        shows("8.3\nNorthern Station\n7.2\nLittle Builders\n6.3\nPuppy Rescue Squad\n");
        shows("New releases\n>\n7.2\nLittle Builders\n8.3\nNorthern Station\n");
        keys("click:Adventure");
        // Clicking a genre opens the tile list in tag mode with that genre's id, which is 2 for
        // Adventure.
        assertEquals(VideoListActivity.MODE_TAG, extra("mode"));
        assertEquals(2, extra("tagId"));
        shows("Adventure\nAdventure\nAll Networks\n7.1\nCold Front\n8.3\nNorthern Station\n7.9\nDesert Lines\n");
    }

    @Test
    public void movieNetworkTileListAndAGenreChoice() throws Exception {
        // Keeps the home activity, so the second network tile can be clicked without leaving the
        // first list.
        Activity shell = home().requireActivity();
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        ((MoviePageFragment) page()).movieController.networkList.getLayoutManager().findViewByPosition(0).performClick();
        Device.settle();
        assertEquals(0, extra("networkId")); // the first tile: every network's titles
        shows("All Networks\nAll\nAll Networks\n7.1\nCold Front\n8.3\nNorthern Station\n7.2\nLittle Builders\n");
        // Points `Device.current` back at home without BACK, so `page()` and `shell()` read the
        // home's fragments again.
        Device.current = shell;
        ((MoviePageFragment) page()).movieController.networkList.getLayoutManager().findViewByPosition(2).performClick();
        Device.settle();
        VideoListActivity list = (VideoListActivity) Device.current;
        assertEquals(VideoListActivity.MODE_NETWORK, extra("mode"));
        assertEquals(2, extra("networkId"));
        shows("Harbor Films\nAll\nHarbor Films\n7.2\nLittle Builders\n8.1\nMoon Garden\n6.9\nPaper Kites\n");
        // Choosing Animation in the genre picker returns to the same list instance, now filtered,
        // and Paper Kites no longer shows.
        keys("click:All", "click:Animation");
        backTo(list);
        shows("Harbor Films\nAnimation\nHarbor Films\n7.2\nLittle Builders\n8.1\nMoon Garden\n");
        assertFalse(screen().contains("Paper Kites"));
    }

    @Test
    public void kidsBannerTopicsRowsAndATopicsSearchList() throws Exception {
        home();
        // each visit refreshes what the next shows: top list 5, then the kids collections
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_RIGHT");
        KidsPageFragment kids = page();
        // Eight topics are loaded for the Kids page.
        assertEquals(8, kids.kidTopics.size());
        shows(kids.bannerVideos.get(0).getDescription() + "\n");
        // Compared as a set, so the banner's order is not checked.
        assertEquals(Set.of("Little Builders", "Moon Garden", "Paper Kites", "Tin Toy Town", "Racing Cars Cup", "Robot Cat Pocket",
                "The Gadget Gang", "Snow Castle Song", "Puppy Rescue Squad", "Piglet Puddles"), new HashSet<>(map(kids.bannerItems, v -> v.getTitle())));
        shows("Family\n>\n8.1\nMoon Garden\n7.2\nLittle Builders\n");

        // D-pad into the topics (a focused topic opens its detail): the first, back, the next row's second
        keys("DPAD_DOWN", "DPAD_DOWN", "BACK", "DPAD_DOWN", "BACK", "DPAD_RIGHT");
        on("VideoInfoActivity");
        assertEquals(1173348, extra("videoId"));
        // The detail receives the topic's list of 12 video ids along with the chosen one.
        assertEquals(12, Device.current.getIntent().getIntegerArrayListExtra("searchVideoList").size());
        shows("Snow Castle Song\n");
        // a refused info request (no such video) closes the loading dialog
        CommonUtils.openVideoInfo(Device.current, 999, 2);
        Device.settle();
        on("VideoInfoActivity");
        assertFalse(screen().contains(app().getString(R.string.loading)));
    }

    @Test
    public void liveTagRowsFavouriteRecentAndChannelList() throws Exception {
        PlayRecordRepository records = records();
        CmsLiveChannel sports = new CmsLiveChannel();
        sports.setId(304);
        sports.setTvgName("Sports One");
        // The favourite and the GB visit are stored before `home()`, so the Live page builds its
        // Favorite and Recent rows from them.
        records.favoriteChannel(sports);
        records.saveLiveHistory(new LiveHistory(null, 302, "World Report", null, 11, "News", null, "GB", "u", 0, "", "2026-12-02 10:00"));
        home();
        keys("DPAD_RIGHT");
        LivePageFragment live = page();
        assertEquals(1, shell().getChildFragmentManager().getFragments().size()); // one page per tab
        // The Favorite and Recent rows come second and third, after News.
        assertEquals(List.of("News", "Favorite", "Recent", "Kids", "Sports"), map(live.tagItems, tag -> tag.getTagTitle()));
        shows("News\nNews 24\nWorld Report\nFavorite\nSports One\nRecent\nWorld Report\n");
        live.binding.b.performClick();
        Device.settle();
        on("ChannelListActivity");
    }

    /**
     * Holds the series detail's screen text captured before Play. Each `playLoggedInAs` call
     * overwrites it, and `seriesDetailAndPlayAfterTheLogin` reads it.
     */
    static String detail;

    /** Series page banner to a series' detail; Play, the login, back, and Play again. */
    static Activity playLoggedInAs(String email, String password) throws Exception {
        home();
        // Series, back and Series again, so the refreshed banner offers Northern Station to click.
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_RIGHT", "click:Northern Station");
        Activity info = Device.current;
        detail = screen();
        keys("click:Play S1 E1");
        on("LoginActivity");
        ((TextView) Device.current.findViewById(R.id.et_email)).setText(email);
        ((TextView) Device.current.findViewById(R.id.et_password)).setText(password);
        Device.current.findViewById(R.id.btn_login).performClick();
        Device.settle();
        // After the login, the same detail instance is shown again.
        backTo(info);
        keys("click:Play S1 E1");
        return info;
    }

    @Test
    public void anExpiredAccountDoesNotReachThePlayer() throws Exception {
        Activity info = playLoggedInAs("bob@example.com", "bob123");
        // For bob, the detail finishes and the player is never started.
        assertTrue(info.isFinishing());
        assertFalse(Device.visited.contains("com.syvenor.ui.player.PlayerActivity"));
        on("HomeActivity"); // back below the detail, stopped meanwhile: its Subscription tab
        // The home that shows after the detail finishes is on its subscription tab.
        assertEquals("subscription", ((HomeActivity) Device.current).currentTab);
        shows("VIP 365 days");
    }

    @Test
    public void seriesDetailAndPlayAfterTheLogin() throws Exception {
        playLoggedInAs("alice@example.com", "alice123");
        assertTrue(detail, detail.contains("Northern Station\n2020 · 42m · 8.3\nDrama Adventure\n"
                + "Scientists at a polar station face a long winter.\nPlay S1 E1\n"));
        assertTrue(detail, detail.contains("Season 1\nSeason 2\nE1: Episode 1\nE2: Episode 2\n"));
        on("PlayerActivity");
        // The player gets the series id 201 and a non-empty url.
        assertEquals(201, extra("seriesId"));
        assertTrue(Device.current.getIntent().getStringExtra("url").length() > 0);
        // home, stopped meanwhile, shows the account of that login: its avatar, no countdown for 30 days
        for (String key : "DPAD_CENTER BACK BACK BACK".split(" ")) {
            Device.act(key); // the panel shown and hidden, then BACK twice in a row: the player exits
        }
        Device.settle();
        keys("BACK");
        on("HomeActivity");
        HomeActivity home = (HomeActivity) Device.current;
        // The avatar is compared by the resource id its drawable was created from.
        assertEquals(CommonUtils.getAvatarResource(), shadowOf(home.binding.ivAvatar.getDrawable()).getCreatedFromResId());
        assertFalse(screen().contains("0 day"));
        // the session refused on a check while playing: "Log In Again" closes the player, home asks for the login
        keys("click:Northern Station", "click:Play S1 E1", "click:Keep Watching");
        // The token is replaced with "stale" before `handlePushAction`, so the check that follows
        // has a token to refuse.
        PrefsManager.getInstance().putString("sp_token", "stale");
        CommonUtils.handlePushAction(Device.current);
        Device.settle();
        keys("click:Log In Again", "BACK");
        on("LoginActivity");
    }
}
