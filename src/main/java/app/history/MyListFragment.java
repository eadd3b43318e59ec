/*
 * Shows the saved list as a four-column grid, sorted so the most recently updated entries come
 * first, and hands item clicks, menu presses and key events to MyListItemListener. That listener
 * reads and changes the fragment's public myList, adapter and focusPosition fields, so these act
 * as shared state between the two classes. The fragment is registered with EventBus only between
 * onStart and onStop, and sticky message events received in that window set the title bar badge.
 * restoreDefaultFocus returns focus to the grid item whose position the listener last stored.
 */
package app.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.bean.MyListBean;
import com.syvenor.library_view.tvrecyclerview.V7GridLayoutManager;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.CountdownManager;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.FragmentMyListBinding;

import base.BaseFragment;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.adapters.MovieAdapter;

import event.MessageEvent;

import xyz.abelardo.R;

public class MyListFragment extends BaseFragment<BaseViewModel, FragmentMyListBinding> {
    public MovieAdapter adapter;
    /**
     * The same list is given to the adapter and edited by MyListItemListener, which removes
     * entries by position and casts them to MyListBean.
     */
    public List myList;
    /**
     * Set by MyListItemListener when focus leaves the first column; stays 0 until then.
     */
    public int focusPosition;

    @Override
    public void restoreDefaultFocus() {
        // Posting defers the lookup until queued layout work has run, so the item view is more
        // likely to exist.
        binding.recyclerView.post(this::focusSelectedItem);
    }

    @Override
    public Class getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void loadData() {
        V7GridLayoutManager layoutManager = new V7GridLayoutManager(requireContext(), 4);
        binding.recyclerView.setLayoutManager(layoutManager);
        int spacing = 0;
        // The span of 4 matches both the layout manager and the column count used in
        // MyListItemListener's key handling.
        binding.recyclerView.addItemDecoration(new GridSpacingDecoration(4, spacing, false));
        binding.recyclerView.setSelectedItemAtCentered(true);

        myList = CommonUtils.getMyList();
        adapter = new MovieAdapter(myList, requireActivity());
        binding.recyclerView.setAdapter(adapter);

        // Sort by updated time in descending order
        Collections.sort(myList, (MyListBean a, MyListBean b) -> Long.compare(b.getUpdateTime(), a.getUpdateTime()));

        // The listener keeps this fragment so it can reach the list, the adapter and
        // focusPosition.
        adapter.setOnItemClickListener(new MyListItemListener(this));
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("MyListPage");
        binding.titleBar.titleText.setText(getString(R.string.my_list));
    }

    @Override
    public FragmentMyListBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentMyListBinding.inflate(inflater, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky event posted before this call is delivered as soon as registration happens.
        EventBus.getDefault().register(this);
        CountdownManager.getInstance().refreshExpiry(requireActivity());
    }

    public final void focusSelectedItem() {
        V7GridLayoutManager layoutManager = (V7GridLayoutManager) binding.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Returns null when that position has no laid-out view, for example after it scrolls off
        // screen, and nothing is focused then.
        View view = layoutManager.findViewByPosition(focusPosition);
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the sticky event and binds its text into the title bar.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Removing the sticky event stops it from being delivered again when onStart registers the
        // fragment once more.
        EventBus.getDefault().removeStickyEvent(event);
        CommonUtils.bindBadge(binding.titleBar, event.message);
    }
}
