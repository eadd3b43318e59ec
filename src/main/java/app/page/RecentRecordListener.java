/*
 * Handles clicks, focus, keys and long presses on the recent-records row of RecommendPage, reading
 * and changing that fragment's public lists, bindings and view model directly. A click looks up
 * the full stored entry by id and opens the matching player. The record type decides whether the
 * lookup uses the view model's record history or its live history. A long press opens a confirm
 * dialog whose RemoveConfirmCallback calls back into confirmRemove with the position captured at
 * press time. Key handling either hands focus up out of the page or moves it down to the next row.
 */
package app.page;

import android.view.KeyEvent;
import android.view.View;

import com.syvenor.bean.MainRecordBean;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.CommonUtils;
import com.syvenor.view.DialogHelper;
import com.syvenor.viewmodel.RecommendViewModel;

import hc.RecommendPageBinding;

import listener.OnItemClickListener;

import com.annimon.stream.Stream;

import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

public class RecentRecordListener implements OnItemClickListener {
  private final RecommendPage fragment;

  public RecentRecordListener(RecommendPage fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(View v, int position) {
    // The clicked bean carries only an id and a type, so the full entry is looked up by id; when
    // nothing matches, the click does nothing.
    MainRecordBean record = (MainRecordBean) fragment.recentRecords.get(position);
    if (record.getType() == 2) {
      RecordEntity entity = (RecordEntity) Stream.of(((RecommendViewModel) fragment.viewModel).recordHistory)
          .filter(item -> matchesRecord(record, (RecordEntity) item))
          .findFirst()
          .orElse(null);
      if (entity == null) {
        return;
      }
      // The player gets the stored video and series ids, the record's saved play time, its
      // subtitle delay and its decoding flag.
      CommonUtils.openPlayer(
          fragment.requireActivity(),
          CommonUtils.selectBitrateSource(null),
          entity.getVideoId(),
          entity.getSeriesId(),
          entity.getPlayTime(),
          null,
          entity.getSubtitleDelay(),
          entity.getHardwareDecode());
      return;
    }
    LiveHistory entity = (LiveHistory) Stream.of(((RecommendViewModel) fragment.viewModel).liveHistory)
        .filter(item -> matchesLiveHistory(record, (LiveHistory) item))
        .findFirst()
        .orElse(null);
    if (entity == null) {
      return;
    }
    // The live player takes a CmsLiveChannel, so one is rebuilt field by field from the stored
    // history entry.
    CmsLiveChannel channel = new CmsLiveChannel();
    channel.setId(entity.getChannelId());
    channel.setGroupId(entity.getGroupId());
    channel.setTvgName(entity.getTvgName());
    channel.setTvgLogo(entity.getTvgLogo());
    channel.setUrl(entity.getUrl());
    channel.setRegion(entity.getRegion());
    channel.setExtra(entity.getExtra());
    channel.setGroupTitle(entity.getGroupTitle());
    channel.setUpdatedAt(entity.getUpdatedAt());
    CommonUtils.openLivePlayer(fragment.requireActivity(), channel);
  }

  @Override
  public void onItemFocus(View view, int position) {
    // Scrolls the live-history row back to its first item whenever focus lands in the recent row,
    // then scrolls the page so the focused item is visible.
    if (!fragment.liveHistory.isEmpty()) {
      fragment.binding.historyList.smoothScrollToPosition(0);
    }
    CommonUtils.postScrollToView(((RecommendPageBinding) fragment.getBinding()).scrollView, view);
  }

  @Override
  public void onItemLongClick(View v, int position) {
    // The position is stored in the dialog callback, so the removal uses the index the item had
    // when the dialog opened.
    MainRecordBean record = (MainRecordBean) fragment.recentRecords.get(position);
    DialogHelper.showConfirmDialog(
        fragment.requireActivity(),
        fragment.getString(R.string.remove_recent),
        new RemoveConfirmCallback(this, record, position));
  }

  @Override
  public boolean onItemKey(View v, int keyCode, KeyEvent event, int position) {
    // Only the key press (action 0, KeyEvent.ACTION_DOWN) is handled. Leaving from the first item
    // stores that item as the view to refocus and tells the host through the focus listener.
    if (position == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == 0) {
      fragment.focusedView = v;
      if (fragment.focusListener != null) {
        fragment.focusListener.onPageReady();
      }
      return true;
    } else if (keyCode == 20 && event.getAction() == 0) {
      if (!fragment.liveHistory.isEmpty()) {
        View view = fragment.binding.historyList.getLayoutManager().findViewByPosition(0);
        if (view != null) {
          view.requestFocus();
        }
        return true;
      }
      View view2 = ((RecommendPageBinding) fragment.getBinding()).recommendList.getLayoutManager().findViewByPosition(0);
      if (view2 != null) {
        view2.requestFocus();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Storage removal runs asynchronously and is chosen by record type, while the list and the
   * adapter are updated at once.
   */
  public final void confirmRemove(MainRecordBean record, int position) {
    if (record.getType() == 2) {
      PlayRecordRepository.getInstance(fragment.requireActivity()).removeRecordAsync(record.getId());
    } else {
      PlayRecordRepository.getInstance(fragment.requireActivity()).removeHistoryAsync(record.getId());
    }
    fragment.recentRecords.remove(position);
    fragment.recentAdapter.notifyItemRemoved(position);
    // Items after the removed one shift down, so their bound positions are refreshed. For example,
    // removing position 1 of 5 leaves size 4 and rebinds positions 1 to 3, while removing position
    // 4 (new size 4) needs no range update.
    if (position != fragment.recentRecords.size()) {
      fragment.recentAdapter.notifyItemRangeChanged(position, fragment.recentRecords.size() - position);
    }
    // With the row empty, its title and list are set GONE (8) and focus moves to the play button,
    // because the focused item no longer exists.
    if (fragment.recentRecords.isEmpty()) {
      fragment.binding.recentTitle.setVisibility(8);
      fragment.binding.recentList.setVisibility(8);
      fragment.binding.playButton.requestFocus();
    }
  }

  /**
   * Compares the entity's boxed id by value with the bean's id.
   */
  public static boolean matchesRecord(MainRecordBean record, RecordEntity item) {
    return item.getId().intValue() == record.getId();
  }

  public static boolean matchesLiveHistory(MainRecordBean record, LiveHistory item) {
    return item.getId().intValue() == record.getId();
  }
}
