/*
 * Lists LiveHistory entries as cards, each with a channel logo, a name and an optional badge. The
 * showBadge flag chooses between two modes. With it set, the badge is shown and clicks are only
 * passed to the base listener. Without it, a click rebuilds a CmsLiveChannel from the entry and
 * opens the live player. On a focus change, the card gets a white background and is scaled up, and
 * the badge is scaled too when it is shown.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.utils.ChannelImageLoader;
import com.syvenor.utils.CommonUtils;

import databinding.LiveHistoryBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class LiveHistoryAdapter extends BaseItemAdapter {
    /**
     * Badge visibility reads this flag only at bind time, but focus and click read it when the
     * event fires. After changing it, rows must be rebound for the badge to match.
     */
    public boolean showBadge = false;

    public LiveHistoryAdapter(List<LiveHistory> dataList, Activity activity) {
        super(dataList, activity);
    }

    @Override
    public LiveHistoryBinding createViewHolder(@NonNull ViewGroup parent) {
        return LiveHistoryBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(ViewBinding holder, Object item, int position) {
        bindItem((LiveHistoryBinding) holder, (LiveHistory) item, position);
    }

    /**
     * Gaining focus also calls listener.onItemFocus. The badge is scaled together with the card
     * only while showBadge is set.
     */
    public final void applyItemFocus(int position, LiveHistoryBinding holder, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            // The name text is selected only while its card has focus and deselected when focus
            // leaves.
            holder.nameText.setSelected(true);
            holder.card.setBackgroundResource(R.drawable.shape_radius_white_4_12);
            CommonUtils.postAnimateScale(holder.card, 1.07f);

            if (showBadge) {
                CommonUtils.postAnimateScale(holder.badge, 1.07f);
            }

        } else {
            holder.nameText.setSelected(false);
            holder.card.setBackgroundResource(R.color.transparent);
            CommonUtils.postResetScale(holder.card);

            if (showBadge) {
                CommonUtils.postResetScale(holder.badge);
            }
        }
    }

    /**
     * With showBadge, a click only reports onItemClick. Otherwise a CmsLiveChannel is rebuilt
     * from the history entry and the live player is opened with it.
     */
    public final void onItemClicked(int position, LiveHistory item, View v) {
        if (showBadge) {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        } else {
            // Only the nine fields copied below are filled; any other field of the new channel
            // keeps its default value.
            CmsLiveChannel liveChannel = new CmsLiveChannel();
            liveChannel.setId(item.getChannelId());
            liveChannel.setGroupId(item.getGroupId());
            liveChannel.setTvgName(item.getTvgName());
            liveChannel.setTvgLogo(item.getTvgLogo());
            liveChannel.setUrl(item.getUrl());
            liveChannel.setRegion(item.getRegion());
            liveChannel.setExtra(item.getExtra());
            liveChannel.setGroupTitle(item.getGroupTitle());
            liveChannel.setUpdatedAt(item.getUpdatedAt());
            CommonUtils.openLivePlayer(activity, liveChannel);
        }
    }

    public void bindItem(LiveHistoryBinding holder, LiveHistory item, int position) {
        holder.badge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        // The loader is given both the logo view and the placeholder view, along with the logo URL
        // from the entry.
        ChannelImageLoader.loadChannelImage(item.getTvgLogo(), holder.logo, holder.placeholder);
        holder.nameText.setText(item.getTvgName());

        holder.getRoot().setOnFocusChangeListener((v, hasFocus) -> {
            applyItemFocus(position, holder, v, hasFocus);
        });

        // The click listener captures this bind's item and position, so it is replaced on each
        // rebind to stay in step with the row.
        holder.getRoot().setOnClickListener(v -> {
            onItemClicked(position, item, v);
        });
    }
}
