/*
 * Robolectric tests for the search page on the plain channel "9998", run against the local server
 * that Home starts. Keys are pressed by their labels through type(), and the tests read the page's
 * videos, tag names and suggestion list, the stored search history, and the server's count of
 * search reports. Two tests call onInputTextChanged and performSearch directly and hold back an
 * earlier answer until a newer request has been made, then check that the newest request's data is
 * what remains.
 */
package jobs.search;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvenor.data.db.VideoJoin;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.PrefsManager;

import app.history.SearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Home {

    /** Keyboard keys or history/hot words; a search waits for the grid. */
    static void type(SearchFragment page, String keys) throws Exception {
        // Labels are separated by commas, for example "E,R,Search" presses E, then R, then Search.
        for (String key : keys.split(",")) {
            // A copy is taken, so the wait below sees a change even if the page refills the same
            // list object.
            List<VideoJoin> before = new ArrayList<>(page.videos);
            click(page, key);
            // Only the Search key and lowercase words (history or hot words) start a search;
            // single keyboard letters such as "E" and keys like "CLR" or "SPACE" do not, so they
            // are not waited on.
            if (key.equals("Search") || key.matches("[a-z]+")) {
                // A search is done when the results differ from the copy or when the no-result
                // layout shows.
                await(() -> !page.videos.equals(before) || page.binding.emptyResultLayout.getVisibility() == View.VISIBLE);
            }
        }
    }

    static String titles(SearchFragment page) {
        StringBuilder titles = new StringBuilder();
        // Every title is followed by ';', so one result reads "Moon Garden;" and no results read
        // "".
        page.videos.forEach(v -> titles.append(v.getTitle()).append(';'));
        return titles.toString();
    }

    static List<String> history() {
        return PrefsManager.getInstance().getList("sp_search_history", String.class);
    }

    static int reports() throws Exception {
        // With limit -1, the split keeps trailing empty pieces, so the count is the number of
        // reports for this title and type plus one; the tests only compare counts, so the extra
        // one cancels out.
        return server("debug/reports?kind=search").split("\"tmdb_id\":\"500103\",\"type\":\"2\"", -1).length;
    }

    static SearchFragment openSearch() throws Exception {
        // The page is ready only once the trending list has loaded, hence the wait.
        SearchFragment page = open("9998", "Search", "search"); // trending loaded
        await(() -> !page.videos.isEmpty());
        return page;
    }

    @Test
    public void typedKeywordSearchesTheServerAndAResultClickPostsTheReport() throws Exception {
        SearchFragment page = openSearch();
        // trending: the server's list by search count, in its order, under the one Trending label
        String sorted = server("api/v1/video/list?page=1&page_size=20&sort=search");
        assertEquals(Arrays.asList("Trending"), page.tagNames);
        int at = 0;
        for (VideoJoin video : page.videos) {
            // The left operand reads the old value of at before the assignment replaces it, so
            // each title must appear further into the server's list than the previous one; a title
            // missing from the list gives -1 and fails.
            assertTrue(at < (at = sorted.indexOf("\"title\":\"" + video.getTitle() + "\"")));
        }
        int before = reports();
        click(page, "Desert Lines"); // a trending tile opens the detail and reports nothing
        Intent detail = started();
        assertEquals("com.syvenor.ui.main.VideoInfoActivity", detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("videoId", 0));

        // The keyword is stored in lowercase, "er", as the history check below shows.
        type(page, "E,R,Search");
        assertEquals(Arrays.asList("All", "TV Shows", "Movies"), page.tagNames);
        assertEquals(Arrays.asList("er"), history());
        click(page, "TV Shows");
        // Each tag filters the same results: two shows under TV Shows and three movies under
        // Movies, in the order given.
        assertEquals("Northern Station;Little Builders;", titles(page));
        click(page, "Movies");
        assertEquals("Desert Lines;The Quiet Harbor;Paper Kites;", titles(page));

        Device.find(page.binding.videoGridView, "Desert Lines").performClick(); // not its suggestion
        // This loop runs no looper, so it ends only when the report reaches the server by itself;
        // it polls every 30 ms for up to a minute.
        for (long end = System.currentTimeMillis() + 60_000; reports() == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
        }
        // Exactly one report came from the grid click, and none from the trending click earlier.
        assertEquals(before + 1, reports());
    }

    @Test
    public void keysTypedWithTheDpadSuggestMatchingTitlesAndASuggestionSearchesIt() throws Exception {
        SearchFragment page = openSearch();
        View sidebarSearch = Device.find(Device.current.getWindow().getDecorView(), "Search");
        await(sidebarSearch::requestFocus); // the sidebar takes focus a while after home shows
        // From the sidebar item, RIGHT moves focus into the page's input.
        Device.act("DPAD_RIGHT");
        await(() -> page.inputView.hasFocus());
        // from A: M, O, O, N
        for (String key : "DPAD_DOWN,DPAD_DOWN,DPAD_CENTER,DPAD_RIGHT,DPAD_RIGHT,DPAD_CENTER,DPAD_CENTER,DPAD_LEFT,DPAD_CENTER".split(",")) {
            Device.act(key);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // laid out too: RIGHT off the edge focuses the list's first item only once it stands there
        await(() -> page.hotList.equals(Arrays.asList("Moon Garden")) && !page.binding.suggestionRecyclerView.isLayoutRequested());
        // While there are suggestions, they replace the history block.
        assertEquals(View.VISIBLE, page.binding.suggestionLayout.getVisibility());
        assertEquals(View.GONE, page.binding.historyLayout.getVisibility());

        // right off the keyboard's edge to the suggestion, which searches its title
        for (String key : "DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_CENTER".split(",")) {
            Device.act(key);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> !page.tags.isEmpty());
        // Only the Movies tag joins All, because the one match is a movie.
        assertEquals(Arrays.asList("All", "Movies"), page.tagNames);
        assertEquals("Moon Garden;", titles(page));
        // A suggestion search stores the title as the history keyword.
        assertEquals(Arrays.asList("Moon Garden"), history());

        type(page, "Z"); // "moonz" matches nothing: no suggestions
        await(() -> page.hotList.isEmpty());
        assertEquals(View.GONE, page.binding.suggestionLayout.getVisibility());
    }

    @Test
    public void aLateAnswerForEarlierKeysLeavesTheNewestKeysSuggestions() throws Exception {
        SearchFragment page = openSearch();
        page.onInputTextChanged("m");
        // The loop waits until the main looper has work queued, that is, until the answer for "m"
        // is waiting to be delivered.
        for (long end = System.currentTimeMillis() + 60_000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the answer for "m" waits in the main queue while "moon" is typed
        }
        // "moon" is typed while the answer for "m" is still undelivered, so the list must end up
        // with the newer key's matches.
        page.onInputTextChanged("moon");
        await(() -> page.hotList.equals(Arrays.asList("Moon Garden")));
        assertEquals(Arrays.asList("Moon Garden"), page.hotList);
    }

    @Test
    public void aLateAnswerForAnEarlierSearchLeavesTheNewestSearchsResults() throws Exception {
        SearchFragment page = openSearch();
        page.performSearch("kites");
        // The loop waits until the HTTP client has no calls running, so the answer for "kites" is
        // already in and waiting when "harbor" is searched.
        for (long end = System.currentTimeMillis() + 60_000; HttpClientHelper.client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the answer for "kites" comes in and waits in the main queue while "harbor" is searched
        }
        page.performSearch("harbor");
        await(() -> titles(page).equals("The Quiet Harbor;"));
        assertEquals("The Quiet Harbor;", titles(page));
    }

    @Test
    public void historyKeywordsSearchAndClearEmptiesTheHistory() throws Exception {
        // The history is seeded before the page opens, so the page shows these words as history
        // keys.
        PrefsManager.getInstance().putList("sp_search_history", Arrays.asList("kites", "harbor"));
        SearchFragment page = openSearch();
        type(page, "harbor");
        assertEquals("The Quiet Harbor;", titles(page));
        // Searching a word already in the history moves it to the front and does not add it twice.
        assertEquals(Arrays.asList("harbor", "kites"), history());

        // CLR empties the input, so the history block is shown again and its Clear button can be
        // clicked.
        type(page, "CLR");
        click(page, "Clear");
        assertTrue(history().isEmpty());
        // With the history empty, its title is hidden as well.
        assertEquals(View.GONE, page.binding.historyTitle.getVisibility());
    }

    @Test
    public void aBlankKeywordDoesNotSearchAndNoMatchShowsTheEmptyHint() throws Exception {
        PrefsManager.getInstance().putList("sp_search_history", Arrays.asList("kites"));
        SearchFragment page = openSearch();
        // An empty keyword neither searches nor changes the history.
        click(page, "Search");
        assertEquals(Arrays.asList("kites"), history());
        type(page, "SPACE"); // a lone space counts as empty: history and trending come back
        assertEquals(View.VISIBLE, page.binding.historyLayout.getVisibility());
        assertEquals(View.GONE, page.binding.suggestionLayout.getVisibility());
        click(page, "Search");
        assertEquals(Arrays.asList("kites"), history());

        // A search with no match is still stored in the history, at the front.
        type(page, "CLR,Z,Z,Q,Search");
        assertTrue(page.tagNames.isEmpty());
        assertEquals(View.VISIBLE, page.binding.emptyResultLayout.getVisibility());
        assertEquals(Arrays.asList("zzq", "kites"), history());
    }
}
