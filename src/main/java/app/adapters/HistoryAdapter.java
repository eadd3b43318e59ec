package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.utils.ChannelImageLoader;
import com.syvenor.utils.CommonUtils;

import java.util.List;

import base.BaseItemAdapter;
import databinding.LiveHistoryBinding;
import xyz.abelardo.R;

/**
 * A row of live channel cards (hot channels on the For You page, a tag row on the Live page), in
 * the card layout of LiveHistoryAdapter. A click reports to the listener and opens the live
 * player on that channel.
 */
public class HistoryAdapter extends BaseItemAdapter<CmsLiveChannel, LiveHistoryBinding> {

    public HistoryAdapter(List<CmsLiveChannel> channels, Activity activity) {
        super(channels, activity);
    }

    @Override
    public LiveHistoryBinding createViewHolder(ViewGroup parent) {
        return LiveHistoryBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    @Override
    public void bind(LiveHistoryBinding binding, CmsLiveChannel item, int position) {
        binding.badge.setVisibility(View.GONE);
        if (item == null) {
            // a skeleton card while the Live page's rows load (LivePageFragment's placeholders)
            binding.nameText.setText("");
            binding.placeholder.setImageDrawable(null);
            binding.logo.setBackground(null);
            binding.getRoot().setOnClickListener(null);
            return;
        }
        ChannelImageLoader.loadChannelImage(item.getTvgLogo(), binding.logo, binding.placeholder);
        binding.nameText.setText(item.getTvgName());
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, position, v, hasFocus));
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
            CommonUtils.openLivePlayer(activity, item);
        });
    }

    private void onFocusChanged(LiveHistoryBinding binding, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            binding.nameText.setSelected(true);
            binding.card.setBackgroundResource(R.drawable.shape_radius_white_4_12);
            CommonUtils.postAnimateScale(binding.card, 1.07f);
        } else {
            binding.nameText.setSelected(false);
            binding.card.setBackgroundResource(R.color.transparent);
            CommonUtils.postResetScale(binding.card);
        }
    }
}
