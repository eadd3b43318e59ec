/*
 * Drives a remote-control search screen: an InputEnView reports typing and submits through
 * SearchInputListener. Empty text reloads a recommended video list, other text asks the view model
 * for suggestions, and a submit or a suggestion or history click runs performSearch. Each
 * view-model LiveData observer is removed once it delivers. The results fill the shared lists
 * tags, tagNames, videos, hotList and historyList, which the adapters read directly, so every
 * change is followed by notifyDataSetChanged. History is kept under "sp_search_history" newest
 * first and shown up to ten entries, and focus is steered by pendingFocusView and onNavigateFocus.
 */
package app.history;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.syvenor.data.ApiRepository;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.FirestoreLogger;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.view.VerticalSpacingDecoration;
import com.syvenor.view.input.InputEnView;
import com.syvenor.viewmodel.SearchResultViewModel;

import hc.SearchResultBinding;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jd.SearchInputListener;

import listener.OnItemClickListener;

import xyz.abelardo.R;

import app.adapters.ButtonTextAdapter;
import app.adapters.TextSelectAdapter;
import app.adapters.VideoAdapter;

public class SearchFragment
        extends BaseFragment<SearchResultViewModel, SearchResultBinding>
        implements SearchInputListener
{
    /**
     * Text entry view built in initViews; this fragment is its listener, so changes and submits
     * land in onInputTextChanged and onInputSubmit.
     */
    public InputEnView inputView;
    public VideoAdapter videoAdapter;
    public TextSelectAdapter tagAdapter;

    /**
     * Index into tags and tagNames of the tag whose videos fill videos; it stays -1 until search
     * results set it to 0, and it lets tag callbacks skip a repeat selection.
     */
    public int selectedTagIndex = -1;
    /**
     * Parallel to tagNames after a search, so tagNames.get(i) labels tags.get(i); it is empty in
     * recommendation mode.
     */
    public final List<TagVideo> tags = new ArrayList<>();
    /**
     * Backing list of videoAdapter; it is replaced from recommendations, the selected tag or the
     * first tag of a search.
     */
    public final List<VideoJoin> videos = new ArrayList<>();
    /**
     * In recommendation mode this holds only the trending label, which the video click handler
     * checks to ignore clicks.
     */
    public final List<String> tagNames = new ArrayList<>();

    public ButtonTextAdapter historyAdapter;
    /**
     * Displayed history, at most ten entries, always a prefix of the persisted list.
     */
    public final List<String> historyList = new ArrayList<>();

    public ButtonTextAdapter hotAdapter;
    /**
     * Suggestion keywords from the last showSuggestions call; onNavigateFocus prefers this list
     * when it is non-empty.
     */
    public final List<String> hotList = new ArrayList<>();

    /**
     * View to focus on the next resume, set by onFocusRequested and cleared after one use in
     * focusPendingView.
     */
    public View pendingFocusView;

    @Override
    public Class<SearchResultViewModel> getViewModelClass() {
        return SearchResultViewModel.class;
    }

    @Override
    public SearchResultBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return SearchResultBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("SearchPage");

        // The QR image is always shown, but its picture is set only when the brand string is not
        // "rogue".
        binding.qrCodeImage.setVisibility(View.VISIBLE);
        if (!ScreenUtils2.getBrand().equals("rogue"))
            binding.qrCodeImage.setImageResource(R.mipmap.qrcode);

        // Clears the container first, so running initViews again does not stack a second input
        // view.
        binding.inputContainer.removeAllViews();

        inputView = new InputEnView(context);
        inputView.setOnInputListener(this);
        binding.inputContainer.addView(inputView);

        // The setup calls create the adapters that bindListeners and the result callbacks use, so
        // they must run before those.
        setupTagAndVideoLists();
        setupHistoryList();
        setupEmptyHint();
        setupHotWordList();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Posting defers the focus request until after the pending layout; without a pending view
        // the input is reset instead.
        if (pendingFocusView != null)
            pendingFocusView.post(this::focusPendingView);
        else
            inputView.reset();
    }

    @Override
    public void restoreDefaultFocus() {
        (pendingFocusView != null ? pendingFocusView : inputView).requestFocus();
    }

    /**
     * Nulling the field makes later resumes fall back to inputView.reset.
     */
    private void focusPendingView() {
        pendingFocusView.requestFocus();
        pendingFocusView = null;
    }

    @Override
    public void loadData() {
        // Hides the no-result panel, then starts loading recommendations, which
        // showRecommendations handles once.
        binding.emptyResultLayout.setVisibility(View.GONE);
        viewModel.loadVideoList();
        viewModel.listResultsData.observe(this, this::showRecommendations);
    }

    private void showRecommendations(List<VideoJoin> recommendations)
    {
        // Removes the observer on first delivery, so repeated loadData calls do not pile up
        // observers.
        viewModel.listResultsData.removeObservers(this);
        // A null or empty list leaves the current lists as they are. Otherwise tags is cleared, so
        // tag callbacks return early, and at most 20 videos are shown: 35 recommendations give 20,
        // and 8 give 8.
        if (recommendations != null && !recommendations.isEmpty()) {
            tags.clear();
            tagNames.clear();
            tagNames.add(getString(R.string.trending));
            tagAdapter.notifyDataSetChanged();

            videos.clear();
            videos.addAll(recommendations.subList(0, Math.min(20, recommendations.size())));
            videoAdapter.notifyDataSetChanged();

            Collections.shuffle(new ArrayList<>(recommendations));
        }
    }

    private void clearHistory(View view)
    {
        // Deletes the persisted key, then empties the list and hides the history title, button and
        // list.
        PrefsManager.getInstance().remove2("sp_search_history");
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        binding.historyTitle.setVisibility(View.GONE);
        binding.clearHistoryButton.setVisibility(View.GONE);
        binding.historyRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        videoAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position) {
                // While the trending label is present, meaning recommendations are showing, clicks
                // do nothing; only search-result videos start searchInBackground with their id and
                // source type.
                if (tagNames.contains(getString(R.string.trending)))
                    return;

                ApiRepository.getInstance().searchInBackground(videos.get(position).getVideoId(), videos.get(position).getSourceType());
            }

            @Override
            public void onItemFocus(View view, int position) {
                // Keeps the focused card centred in the grid as focus moves.
                CommonUtils.scrollToPositionCentered(requireActivity(), binding.videoGridView, position);
            }

            @Override
            public boolean onItemKey(View view, int position, KeyEvent event, int totalItemCount) {
                // On key down, when the position argument equals KEYCODE_DPAD_UP and
                // totalItemCount is below 4, the tag list is reselected at selectedTagIndex and
                // the event is consumed.
                if (position == KeyEvent.KEYCODE_DPAD_UP && totalItemCount < 4 && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    binding.tagListView.setSelection(selectedTagIndex);
                    return true;
                }

                // For a previous key on key down with totalItemCount a multiple of 4, the result
                // view scrolls to the top after 50 ms; the event is not consumed.
                if (CommonUtils.isPreviousKey(position) && event.getAction() == KeyEvent.ACTION_DOWN && totalItemCount % 4 == 0) {
                    binding.resultScrollView.postDelayed(this::scrollToTop, 50);
                }

                // Consumes DPAD_DOWN on key down when totalItemCount exceeds videos.size() minus
                // 4. With 10 videos the threshold is 6, so counts of 7 or more are consumed.
                return position == KeyEvent.KEYCODE_DPAD_DOWN && totalItemCount > videos.size() - 4
                        && event.getAction() == KeyEvent.ACTION_DOWN;
            }

            public final void scrollToTop() {
                binding.resultScrollView.smoothScrollTo(0, 0);
            }
        });

        tagAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position) {
                // Click and focus below run the same switch, so moving the D-pad across tags
                // previews each tag's videos.
                OnItemClickListener.super.onItemClick(view, position);

                // A repeat of the current tag is ignored, and an empty tags list in recommendation
                // mode makes the trending label inert.
                if (selectedTagIndex == position)
                    return;

                if (tags.isEmpty())
                    return;

                videos.clear();
                selectedTagIndex = position;
                videos.addAll(tags.get(position).getVideoList());
                videoAdapter.notifyDataSetChanged();

                // On tablets the adapter is also told which tag to mark as selected.
                if (SettingsManager.getInstance().isTablet)
                    tagAdapter.setSelectedPosition(position);
            }

            @Override
            public void onItemFocus(View view, int position) {
                if (selectedTagIndex == position)
                    return;

                if (tags.isEmpty())
                    return;

                videos.clear();
                selectedTagIndex = position;
                videos.addAll(tags.get(position).getVideoList());
                videoAdapter.notifyDataSetChanged();

                if (SettingsManager.getInstance().isTablet)
                    tagAdapter.setSelectedPosition(position);
            }
        });
        hotAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position) {
                // A suggestion click runs a full search for that keyword, and the keyword is saved
                // to history.
                performSearch(hotList.get(position));
            }
        });
        historyAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position) {
                // A history click searches again, and saveSearchHistory moves that entry to the
                // front.
                performSearch(historyList.get(position));
            }
        });

        binding.clearHistoryButton.setOnClickListener(view -> clearHistory(view));
    }

    @Override
    public boolean onNavigateFocus(View previousFocus)
    {
        // Returning false while history is visible leaves focus to default handling. Otherwise
        // suggestions are preferred, then videos, and true means the focus move was handled.
        if (binding.historyLayout.getVisibility() == View.VISIBLE)
            return false;

        if (!hotList.isEmpty()) {
            binding.suggestionRecyclerView.post(this::focusSuggestionItem);
            return true;
        }
        else if (!videos.isEmpty())
        {
            binding.videoGridView.post(this::focusVideoList);
            // set focus to other items
            return true;
        }

        return false;
    }

    /**
     * Focuses item 0 only if it is currently laid out; nothing happens when it has been recycled
     * away. showSuggestions uses this method.
     */
    public final void focusSuggestionList()
    {
        View firstItem = binding.suggestionRecyclerView.getLayoutManager().findViewByPosition(0);
        if (firstItem != null)
            firstItem.requestFocus();
    }

    /**
     * Same lookup as focusSuggestionList; onNavigateFocus uses this one.
     */
    public final void focusSuggestionItem()
    {
        View firstItem = binding.suggestionRecyclerView.getLayoutManager().findViewByPosition(0);
        if (firstItem != null)
            firstItem.requestFocus();
    }

    /**
     * Focuses the first card if it is laid out, then scrolls the result view to its end on the
     * next frame.
     */
    public final void focusVideoList()
    {
        View firstItem = binding.videoGridView.getLayoutManager().findViewByPosition(0);
        if (firstItem != null)
            firstItem.requestFocus();

        binding.resultScrollView.post(this::scrollResultsToEnd);
    }

    public final void scrollResultsToEnd() {
        // Horizontal scroll limit is the content width minus the viewport width; for example 1800
        // − 1200 gives 600 px.
        int maxScroll = binding.resultScrollView.getChildAt(0).getWidth() - binding.resultScrollView.getWidth();
        binding.resultScrollView.smoothScrollTo(maxScroll, 0);
    }

    public final void scrollTagBarToEnd() {
        int maxScroll = binding.resultScrollView.getChildAt(0).getWidth() - binding.resultScrollView.getWidth();
        binding.resultScrollView.smoothScrollTo(maxScroll, 0);
    }

    /**
     * Moves the grid selection back to the first card after new results, then scrolls the result
     * view to its end.
     */
    public final void resetVideoListSelection()
    {
        binding.videoGridView.setSelection(0);
        binding.resultScrollView.post(this::scrollTagBarToEnd);
    }

    @Override
    public void onInputTextChanged(String text)
    {
        // Empty text or a single space counts as cleared. The history is shown, the suggestion
        // observer is dropped so a late reply cannot reopen suggestions, and recommendations are
        // reloaded.
        if (text.isEmpty() || text.equals(" ")) {
            binding.suggestionLayout.setVisibility(View.GONE);
            binding.historyLayout.setVisibility(View.VISIBLE);

            if (viewModel.suggestionStateData != null)
                viewModel.suggestionStateData.removeObservers(this);

            loadData();
            return;
        }

        // Each change starts a suggestion request; showSuggestions removes the observer after one
        // delivery, so observers do not stack per keystroke.
        viewModel.loadSuggestions(text);
        viewModel.suggestionStateData.observe(this, this::showSuggestions);
    }

    @Override
    public void onInputSubmit(String text) {
        // A lone space and empty text are both ignored on submit.
        if (text.equals(" "))
            return;

        if (!text.isEmpty())
            performSearch(text);
    }

    public final void performSearch(String keyWord)
    {
        // History is saved before the request, so the keyword is recorded whatever the search
        // returns.
        saveSearchHistory(keyWord);

        // Hides the soft keyboard using the focused view's window token; this is skipped when
        // nothing has focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity() != null && getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        // The loading indicator stays up until showSearchResults dismisses it.
        CommonUtils.showLoading(context);
        binding.emptyResultLayout.setVisibility(View.GONE);

        viewModel.searchVideos(keyWord);

        // Dropping pending suggestion and recommendation observers stops late replies from
        // overwriting the results of this search.
        if (viewModel.suggestionStateData != null)
            viewModel.suggestionStateData.removeObservers(this);

        if (viewModel.listResultsData != null)
            viewModel.listResultsData.removeObservers(this);

        viewModel.searchResultsData.observe(this, this::showSearchResults);
        FirestoreLogger.recordSearch(keyWord);
    }

    public final void showSuggestions(List<String> keywords)
    {
        // One-shot observer; a null list leaves the panels unchanged.
        viewModel.suggestionStateData.removeObservers(this);
        if (keywords == null)
            return;

        // Checks whether a suggestion item holds focus before the list is replaced, so focus can
        // go back to the first item after the rebuild.
        boolean isFocusSuggestion = false;
        for (String word : hotList)
        {
            View view = binding.suggestionRecyclerView.getLayoutManager().findViewByPosition(hotList.indexOf(word));
            if (view != null && view.hasFocus()){
                isFocusSuggestion = true;
                break;
            }
        }

        binding.suggestionLayout.setVisibility(View.VISIBLE);
        binding.historyLayout.setVisibility(View.GONE);

        hotList.clear();
        hotList.addAll(keywords);
        hotAdapter.notifyDataSetChanged();

        // An empty keyword list hides the panel just shown, and history stays hidden.
        if (keywords.isEmpty())
            binding.suggestionLayout.setVisibility(View.GONE);
        else if (isFocusSuggestion)
            binding.suggestionLayout.post(this::focusSuggestionList);
    }

    public final void showSearchResults(List<TagVideo> videoTags)
    {
        // Clears the lists and notifies before refilling, so a null or empty result shows empty
        // lists.
        CommonUtils.dismissLoading();

        tags.clear();
        videos.clear();

        tagNames.clear();
        tagAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();

        if (videoTags != null && !videoTags.isEmpty())
        {
            tags.addAll(videoTags);
            for (TagVideo tag : tags)
            {
                // Tag id 1 is labelled as all, 3 as TV, 2 as movie, and any other id as maybe; one
                // label is added per tag, keeping the two lists parallel.
                if (tag.getTagId() == 1)
                    tagNames.add(getString(R.string.all));
                else if (tag.getTagId() == 3)
                    tagNames.add(getString(R.string.search_tv));
                else if (tag.getTagId() == 2)
                    tagNames.add(getString(R.string.search_movie));
                else
                    tagNames.add(getString(R.string.search_maybe));
            }
            tagAdapter.notifyDataSetChanged();

            // The first tag is selected by default and its videos fill the grid.
            selectedTagIndex = 0;

            if (SettingsManager.getInstance().isTablet)
                tagAdapter.setSelectedPosition(0);

            videos.addAll(tags.get(0).getVideoList());
            videoAdapter.notifyDataSetChanged();

            binding.videoGridView.post(this::resetVideoListSelection);
        }

        // The no-result panel shows exactly when no tags arrived, including a null result.
        binding.emptyResultLayout.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
        viewModel.searchResultsData.removeObservers(this);
    }

    /**
     * Builds a three-part hint: the outer strings in colour b1 and the middle string padded with
     * spaces in white, each span covering its whole part.
     */
    public final void setupEmptyHint()
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString part1 = new SpannableString(getString(R.string.search_empty_2));
        part1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.b1)), 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(part1);

        SpannableString part2 = new SpannableString(" "+getString(R.string.search_empty_3)+" ");

        part2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(part2);

        SpannableString part3 = new SpannableString(getString(R.string.search_empty_4));
        part3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.b1)), 0, part3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(part3);

        binding.emptyHintText.setText(builder);
    }

    public final void setupHotWordList()
    {
        binding.suggestionRecyclerView.setAnimation(null);
        binding.suggestionRecyclerView.setSelectedItemAtCentered(true);

        binding.suggestionRecyclerView.addItemDecoration(new VerticalSpacingDecoration(ScreenUtils2.dpToPx(10), 0, 0));

        // The adapter holds hotList itself, so showSuggestions updates it by changing the list and
        // notifying.
        hotAdapter = new ButtonTextAdapter(requireActivity(), hotList);
        binding.suggestionRecyclerView.setAdapter(hotAdapter);
    }

    public final void setupHistoryList()
    {
        // Loads persisted history and shows at most the first ten entries; if there are none, the
        // whole history section is hidden.
        List<String> savedList = PrefsManager.getInstance().getList("sp_search_history", String.class);
        if (savedList != null && !savedList.isEmpty()) {
            historyList.addAll(savedList.subList(0, Math.min(savedList.size(), 10))); //save 10 items
            binding.historyTitle.setVisibility(View.VISIBLE);
            binding.clearHistoryButton.setVisibility(View.VISIBLE);
            binding.historyRecyclerView.setVisibility(View.VISIBLE);
            binding.historyLayout.setVisibility(View.VISIBLE);
        }
        else {
            binding.historyTitle.setVisibility(View.GONE);
            binding.clearHistoryButton.setVisibility(View.GONE);
            binding.historyRecyclerView.setVisibility(View.GONE);
            binding.historyLayout.setVisibility(View.GONE);
        }

        binding.historyRecyclerView.setAnimation(null);
        binding.historyRecyclerView.addItemDecoration(new VerticalSpacingDecoration(ScreenUtils2.dpToPx(10), 0, 0));

        historyAdapter = new ButtonTextAdapter(requireActivity(), historyList);
        binding.historyRecyclerView.setAdapter(historyAdapter);
    }

    public final void setupTagAndVideoLists()
    {
        binding.videoGridView.setAnimation(null);

        // Four-column grid with 30 dp spacing; the key handler's checks also use 4.
        GridLayoutManager canvasLayoutManager = new GridLayoutManager(context, 4);
        int spacingDp = 30;
        binding.videoGridView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtils2.dpToPx(spacingDp), true));
        binding.videoGridView.setSelectedItemAtCentered(true);
        binding.videoGridView.setLayoutManager(canvasLayoutManager);

        // Cards are sized with a 250 dp value, and the adapter reads videos directly.
        videoAdapter = new VideoAdapter(requireActivity(), videos, ScreenUtils2.dpToPx(250));
        binding.videoGridView.setAdapter(videoAdapter);

        binding.tagListView.setAnimation(null);
        tagAdapter = new TextSelectAdapter(requireActivity(), tagNames);
        binding.tagListView.setAdapter(tagAdapter);
    }

    public final void saveSearchHistory(String keyword)
    {
        List<String> savedList = PrefsManager.getInstance().getList("sp_search_history", String.class);
        // A repeated keyword is removed and reinserted at the front: history [a, b, c] searching b
        // becomes [b, a, c].
        if (savedList == null) {
            savedList = new ArrayList<>();
        }
        else {
            savedList.remove(keyword);
        }

        savedList.add(0, keyword); //add to the start

        //save a list at a time
        PrefsManager.getInstance().putList("sp_search_history", savedList);

        // Shows the history title, button and list again if they were hidden, as after a clear or
        // when no history existed.
        if (binding.historyTitle.getVisibility() == View.GONE) {
            binding.historyTitle.setVisibility(View.VISIBLE);
            binding.clearHistoryButton.setVisibility(View.VISIBLE);
            binding.historyRecyclerView.setVisibility(View.VISIBLE);
        }

        historyList.clear();
        historyList.addAll(savedList.subList(0, Math.min(savedList.size(), 10)));
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFocusRequested(View containerView)
    {
        // Stores the container for onResume to focus, then tells the focus listener the page is
        // ready.
        pendingFocusView = containerView;
        if (focusListener != null)
            focusListener.onPageReady();
    }
}
