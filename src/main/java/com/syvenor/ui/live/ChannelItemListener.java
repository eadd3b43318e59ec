/*
 * Handles item events for one page of the search-result pager. A click hands the channel to
 * LiveTvPresenter. D-pad up or down at a page edge moves the result pager to the neighbouring page
 * and then moves focus into it. It reads and drives the presenter's package-visible detailPager,
 * searchDetailAdapters, currentChannel and searchBinding directly, so the presenter must have
 * built its search view before these keys arrive. Focus moves through two nested posts: the first
 * waits for the pager to switch pages, the second waits for that page's inner list to lay out its
 * rows.
 */
package com.syvenor.ui.live;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ChannelListAdapter;

import com.syvenor.data.db.entity.CmsLiveChannel;

import java.util.List;
import java.util.Objects;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

public class ChannelItemListener implements OnItemClickListener {
    /**
     * Position of this listener's page inside the result pager. It decides whether the down key
     * wraps to page 0 and whether the up key leaves the pages for the search box.
     */
    private final int index;
    private final LiveTvPresenter presenter;
    private final ChannelListAdapter adapter;
    private final List<CmsLiveChannel> cmsLiveChannels;

    public ChannelItemListener(LiveTvPresenter liveTvPresenter, ChannelListAdapter channelListAdapter, int pageIndex, List<CmsLiveChannel> list) {
        this.presenter = liveTvPresenter;
        this.adapter = channelListAdapter;
        this.index = pageIndex;
        this.cmsLiveChannels = list;
    }


    @Override
    public void onItemClick(View v, int p) {
        // Playback and highlighting are left to the presenter, using the list this page was built
        // from, so position p indexes that list.
        presenter.onChannelClicked(p, adapter, cmsLiveChannels);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ItemClickDefaults.onItemLongClick(this, view, position);
    }

    @Override
    public void onItemFocus(View view, int position) {
        ItemClickDefaults.onItemFocus(this, view, position);
    }


    @Override
    public boolean onItemKey(View view, int keyCode, KeyEvent event, int p) {

        // --- 最后一项按下键：翻到下一页 ---
        if (p == adapter.getItemCount() - 1 && keyCode == 20 && event.getAction() == KeyEvent.ACTION_DOWN) {
            int nextPage;
            if (index == presenter.searchDetailAdapters.size() - 1) {
                presenter.detailPager.setCurrentItem(0, false);
                nextPage = 0;
            } else {
                nextPage = index + 1;
                presenter.detailPager.setCurrentItem(nextPage, false);
            }

            // currentChannel is dereferenced here, so this path needs a current channel. Marking
            // its id on the target adapter keeps the playing channel highlighted on the page being
            // entered.
            presenter.searchDetailAdapters.get(nextPage).setSelectedId(presenter.currentChannel.getId());
            presenter.detailPager.post(() -> scrollToPosition(nextPage));
            return true;
        }
        // Key code 19 is the D-pad up key. On the first row of page 0 focus climbs to the search
        // input instead of wrapping to the last page.
        if (p == 0 && keyCode == 19 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (index == 0) {
                presenter.searchBinding.searchInput.requestFocus();
                return true;
            }
            int prevPage = index - 1;
            presenter.detailPager.setCurrentItem(prevPage, false);
            presenter.searchDetailAdapters.get(prevPage).setSelectedId(presenter.currentChannel.getId());
            presenter.detailPager.post(() -> scrollToPositionLater(prevPage));
            return true;
        }
        // Keys that are not page-edge moves go to the presenter's shared channel-key handling.
        return presenter.onChannelKey(keyCode, event);
    }

    private void scrollToPositionLater(int nextPage) {
        // The pager's child 0 is the RecyclerView holding the pages, so the page index is also its
        // adapter position. The holder is null when that page has not been laid out yet, and focus
        // then stays where it was.
        RecyclerView.ViewHolder childViewHolder = ((RecyclerView) presenter.detailPager.getChildAt(0)).findViewHolderForAdapterPosition(nextPage);
        if (childViewHolder != null) {
            RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
            itemView.post(() -> focusLastItem(nextPage, itemView));
        }
    }

    private void focusLastItem(int nextPage, RecyclerView itemView) {
        // Checked again after the post because a new search can clear the result pages in between.
        if (presenter.searchDetailAdapters.isEmpty()) return;
        if (presenter.searchDetailAdapters.get(nextPage).getItemCount() == 0) return;
        RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
        // Only a row already laid out can take focus; if the last row is off screen,
        // findViewByPosition gives null and nothing happens.
        View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(presenter.searchDetailAdapters.get(nextPage).getItemCount() - 1);
        if (viewByPosition != null) {
            viewByPosition.requestFocus();
        }
    }

    private void scrollToPosition(int nextPage) {
        RecyclerView.ViewHolder childViewHolder = ((RecyclerView) presenter.detailPager.getChildAt(0)).findViewHolderForAdapterPosition(nextPage);
        if (childViewHolder != null) {
            RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
            itemView.post(() -> focusFirstItem(itemView));
        }
    }

    private static void focusFirstItem( RecyclerView itemView) {
        RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
        View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(0);
        if (viewByPosition != null) {
            viewByPosition.requestFocus();
        }

    }
}
