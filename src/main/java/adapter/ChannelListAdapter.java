package adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.syvenor.data.db.entity.CmsLiveChannel;

import java.util.List;
import java.util.Objects;

import databinding.ChannelBinding;

/**
 * One page of the in-player channel list. Rows are those of ChannelAdapter plus the current
 * programme (the channel's extra, filled in later by the EPG fetch) under the name; the playing
 * channel is marked by id.
 */
public class ChannelListAdapter extends ChannelAdapter {

    public ChannelListAdapter(List<CmsLiveChannel> list, Activity activity) {
        super(list, activity);
    }

    /** Marks the row whose channel has this id; an id not on this page (e.g. -1) marks none. */
    public void setSelectedId(Integer channelId) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(((CmsLiveChannel) items.get(i)).getId(), channelId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            setSelectedPosition(index);
        } else if (selectedPosition >= 0) {
            int previous = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(previous);
        }
    }

    /** Redraws the row after its programme text arrived; out-of-range positions are ignored. */
    public void refreshEpg(int position) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void bindView(ChannelBinding binding, CmsLiveChannel item, int position) {
        super.bindView(binding, item, position);
        String epg = item.getExtra();
        if (epg == null || epg.isEmpty()) {
            return;
        }
        String name = item.getTvgName() == null ? "" : item.getTvgName();
        SpannableStringBuilder text = new SpannableStringBuilder(name).append('\n');
        int start = text.length();
        text.append(epg);
        text.setSpan(new RelativeSizeSpan(0.75f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.nameText.setText(text);
    }
}
