/*
 * Shows a history screen whose three HistoryFragment children share one container, and switches
 * between them by showing one and hiding the other two. initViews creates the fragments and gives
 * each a "type" argument. bindListeners wires the tab listeners and loadData places fresh copies
 * of the fragments in the container; both use the three fragment fields, so they rely on initViews
 * having run first. currentTab is the shared state: selectTab writes it, the key handlers use it
 * to find the child to focus, and onReachTop uses it to send focus back to the matching tab.
 */
package app.history;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.SettingsManager;
import com.syvenor.viewmodel.UserListViewModel;

import databinding.HistoryPageBinding;

import base.BaseFragment;

import listener.ScrollListener;
import listener.FocusListener;

import xyz.abelardo.R;

/**
 * Three-tab history screen (live, series, movie), each tab backed by its own HistoryFragment.
 * The same strings serve as the fragment tags, the "type" arguments and the values of currentTab,
 * so all of them must stay in step.
 */
public class HistoryPage extends BaseFragment<UserListViewModel, HistoryPageBinding> implements ScrollListener {
    /**
     * Created in initViews and null before then; selectTab, loadData and bindListeners all
     * dereference these without checks.
     */
    public HistoryFragment liveFragment;
    public HistoryFragment seriesFragment;
    public HistoryFragment movieFragment;
    /**
     * Starts as live, which matches loadData leaving the live fragment unhidden in the default
     * layout; in the netfly non-tablet layout it keeps this value until a series or movie tab is
     * selected, even though no live fragment is added there.
     */
    public String currentTab = "history_live";

    /**
     * selectTab runs on every click, but the highlight is set here only when isTablet is true; on
     * other devices the focus-change handlers restyle the tabs.
     */
    private void onLiveTabClick(View view) {
        selectTab("history_live");

        if (SettingsManager.getInstance().isTablet) {
            binding.liveTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.liveTab.setTypeface(null, Typeface.BOLD);
            binding.movieTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.movieTab.setTypeface(null, Typeface.NORMAL);
            binding.seriesTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.seriesTab.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Gaining focus both highlights and selects, so moving the D-pad across the tabs switches
     * content without a click; losing focus only greys the tab and leaves currentTab as it was.
     */
    private void onSeriesFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            binding.seriesTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.seriesTab.setTypeface(null, Typeface.BOLD);
            selectTab("history_series");
        } else {
            binding.seriesTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.seriesTab.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void onSeriesTabClick(View view) {
        selectTab("history_series");

        if (SettingsManager.getInstance().isTablet) {
            binding.seriesTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.seriesTab.setTypeface(null, Typeface.BOLD);
            binding.movieTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.movieTab.setTypeface(null, Typeface.NORMAL);
            binding.liveTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.liveTab.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Only ACTION_DOWN events are handled, and returning true consumes them; the matching
     * ACTION_UP and every other key return false, so the view's default handling still sees those.
     */
    private boolean onLiveKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Move focus down into the visible tab's list
            BaseFragment<?, ?> currentFragment = (BaseFragment<?, ?>) getChildFragmentManager().findFragmentByTag(currentTab);

            // findFragmentByTag returns null when no fragment with that tag was added, as with
            // "history_live" in the netfly non-tablet layout; the key is still consumed, but focus
            // does not move.
            if (currentFragment != null) {
                currentFragment.restoreDefaultFocus();
            }

            return true;
        } else if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // focusListener comes from BaseFragment and may be unset, so the page notification is
            // skipped rather than failing.
            if (focusListener != null) {
                focusListener.onPageReady();
            }
            return true;
        }
        return false;
    }

    private void onMovieTabClick(View view) {
        selectTab("history_movie");

        if (SettingsManager.getInstance().isTablet) {
            binding.movieTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.movieTab.setTypeface(null, Typeface.BOLD);
            binding.liveTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.liveTab.setTypeface(null, Typeface.NORMAL);
            binding.seriesTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.seriesTab.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public boolean handleBack() {
        return super.handleBack();
    }

    @Override
    public Class getViewModelClass() {
        return UserListViewModel.class;
    }

    /**
     * The focus request is posted to the tab's message queue, so it runs after the work already
     * queued on the main thread instead of right away.
     */
    @Override
    public void restoreDefaultFocus() {
        super.restoreDefaultFocus();

        View tab;
        // The live tab is hidden in this case, so focus starts on series
        if (!SettingsManager.getInstance().isTablet && (ScreenUtils2.getLayoutStyle()).equals("netfly")) {
            tab = binding.seriesTab;
            tab.post(() -> focusSeriesTab());
        } else {
            tab = binding.liveTab;
            tab.post(() -> focusLiveTab());
        }

    }

    public final void focusSeriesTab() {
        binding.seriesTab.requestFocus();
    }

    public final void focusLiveTab() {
        binding.liveTab.requestFocus();
    }

    @Override
    public void loadData() {
        super.loadData();

        // loadData always leaves the live fragment in front in this branch, so the tablet styling
        // is reset to live selected to match; the header is hidden on tablets as well.
        if (SettingsManager.getInstance().isTablet) {
            binding.liveTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.liveTab.setTypeface(null, Typeface.BOLD);
            binding.movieTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.movieTab.setTypeface(null, Typeface.NORMAL);
            binding.seriesTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.seriesTab.setTypeface(null, Typeface.NORMAL);
            binding.header.setVisibility(View.GONE);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Drop the tab fragments added at an earlier showing, at once, so the ones added below
        // get new views and load the records again
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof HistoryFragment) {
                transaction.remove(fragment);
            }
        }
        // This is committed synchronously and on its own, so the removals have finished before the
        // second transaction adds fragments to the same container.
        transaction.commitNowAllowingStateLoss();
        transaction = fragmentManager.beginTransaction();

        // In the netfly layout on non-tablets no live fragment is added, so only series and movie
        // are placed in the container.
        if ((ScreenUtils2.getLayoutStyle()).equals("netfly") && !SettingsManager.getInstance().isTablet) {
            transaction.add(binding.container.getId(), seriesFragment, "history_series");
            transaction.add(binding.container.getId(), movieFragment, "history_movie");
        } else {
            transaction.add(binding.container.getId(), liveFragment, "history_live");
            transaction.add(binding.container.getId(), seriesFragment, "history_series");
            transaction.add(binding.container.getId(), movieFragment, "history_movie");
            // Only the live fragment stays visible here, because the movie fragment is also hidden
            // below; in the netfly branch the series fragment is the one left visible.
            transaction.hide(seriesFragment);
        }

        transaction.hide(movieFragment);
        // This commit is not synchronous, and it goes ahead even after the fragment state has been
        // saved; any such change can be lost if the state is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // The children report scrolling back to this page; onScrolled ignores it, while onReachTop
        // moves focus back to the current tab.
        liveFragment.setScrollListener(this);
        seriesFragment.setScrollListener(this);
        movieFragment.setScrollListener(this);

        binding.liveTab.setOnFocusChangeListener((view, hasFocus) -> onLiveFocusChange(view, hasFocus));
        binding.liveTab.setOnClickListener(view -> onLiveTabClick(view));
        binding.seriesTab.setOnFocusChangeListener((view, hasFocus) -> onSeriesFocusChange(view, hasFocus));
        binding.seriesTab.setOnClickListener(view -> onSeriesTabClick(view));
        binding.movieTab.setOnFocusChangeListener((view, hasFocus) -> onMovieFocusChange(view, hasFocus));
        // Each tab has its own key handler because the edges differ: the live tab and, in the
        // netfly layout, the series tab hand the previous key to focusListener, while the movie
        // tab swallows the next key.
        binding.liveTab.setOnKeyListener((v, keyCode, event) -> onLiveKey(v, keyCode, event));
        binding.seriesTab.setOnKeyListener((v, keyCode, event) -> onSeriesKey(v, keyCode, event));
        binding.movieTab.setOnKeyListener((v, keyCode, event) -> onMovieKey(v, keyCode, event));
        binding.movieTab.setOnClickListener(view -> onMovieTabClick(view));
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("HistoryPage");

        // On tablets the tabs and the header are passed to CommonUtils.disableFocus, and the click
        // handlers do the selection and styling.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.liveTab);
            CommonUtils.disableFocus(binding.movieTab);
            CommonUtils.disableFocus(binding.seriesTab);
            CommonUtils.disableFocus(binding.header);
        }

        // Hides the live tab in the netfly non-tablet layout; loadData then adds no live fragment,
        // and restoreDefaultFocus starts on the series tab.
        if (!SettingsManager.getInstance().isTablet && (ScreenUtils2.getLayoutStyle()).equals("netfly")) {
            binding.liveTab.setVisibility(View.GONE);
        } else {
            binding.liveTab.setVisibility(View.VISIBLE);
        }
        
        // The "type" value of each fragment is the same string as its tag in loadData and the
        // matching currentTab value.
        this.liveFragment = new HistoryFragment();
        Bundle liveBundle = new Bundle();
        liveBundle.putString("type", "history_live");
        this.liveFragment.setArguments(liveBundle);
        this.seriesFragment = new HistoryFragment();
        Bundle seriesBundle = new Bundle();
        seriesBundle.putString("type", "history_series");
        this.seriesFragment.setArguments(seriesBundle);
        this.movieFragment = new HistoryFragment();
        Bundle movieBundle = new Bundle();
        movieBundle.putString("type", "history_movie");
        this.movieFragment.setArguments(movieBundle);
    }

    @Override
    public HistoryPageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return HistoryPageBinding.inflate(inflater, container, false);
    }

    /**
     * Scroll offsets are ignored; only onReachTop causes this page to react.
     */
    @Override
    public void onScrolled(int dy) {
    }

    public final void onLiveFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            binding.liveTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.liveTab.setTypeface(null, Typeface.BOLD);
            selectTab("history_live");
        } else {
            binding.liveTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.liveTab.setTypeface(null, Typeface.NORMAL);
        }
    }

    public final void onMovieFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            binding.movieTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.movieTab.setTypeface(null, Typeface.BOLD);
            selectTab("history_movie");
        } else {
            binding.movieTab.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.movieTab.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Unlike the live tab, the previous key is handled here only in the netfly layout, where the
     * series tab is the first one shown; in other layouts it returns false and the key is not
     * consumed.
     */
    public final boolean onSeriesKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseFragment<?, ?> currentFragment = (BaseFragment<?, ?>) getChildFragmentManager().findFragmentByTag(currentTab);

            if (currentFragment != null) {
                currentFragment.restoreDefaultFocus();
            }

            return true;
        } else if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && (ScreenUtils2.getLayoutStyle()).equals("netfly")) {
            if (focusListener != null) {
                focusListener.onPageReady();
            }
            return true;
        }
        return false;
    }

    /**
     * There is no previous-key branch here, so that key falls through unconsumed.
     */
    public final boolean onMovieKey(View v, int keyCode, KeyEvent event) {
        // The movie tab is the last one; swallow the next key
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseFragment<?, ?> currentFragment = (BaseFragment<?, ?>) getChildFragmentManager().findFragmentByTag(currentTab);

            if (currentFragment != null) {
                currentFragment.restoreDefaultFocus();
            }

            return true;
        }
        return false;
    }

    /**
     * currentTab is written before the commit, so the key handlers and onReachTop see the new tab
     * at once, even though the show and hide run later; a tag not in the switch still sets
     * currentTab and commits an empty transaction.
     */
    public final void selectTab(String tab) {
        this.currentTab = tab;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        switch (tab) {
            case "history_live":
                 transaction.show(liveFragment);
                transaction.hide(seriesFragment);
                transaction.hide(movieFragment);
                break;
            case "history_series":
                 transaction.show(seriesFragment);
                transaction.hide(liveFragment);
                transaction.hide(movieFragment);
                break;
            case "history_movie":
                 transaction.show(movieFragment);
                transaction.hide(liveFragment);
                transaction.hide(seriesFragment);
                break;
        }

        // This commit is asynchronous, like the one at the end of loadData.
        transaction.commitAllowingStateLoss();
    }

    /**
     * When the visible list reports it has reached its top, focus goes back to the tab for
     * currentTab; for example, after the series list scrolls up, seriesTab requests focus.
     */
    @Override
    public void onReachTop() {
        View tab;
        switch (this.currentTab) {
            case "history_live":
                 tab = binding.liveTab;
                break;
            case "history_series":
                 tab = binding.seriesTab;
                break;
            case "history_movie":
                 tab = binding.movieTab;
                break;
            // Any other value of currentTab leaves focus where it is.
            default:
                return;
        }

        tab.requestFocus();
    }

    @Override
    public void onListReady() {
    }

}
