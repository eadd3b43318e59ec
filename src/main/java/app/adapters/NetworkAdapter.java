/*
 * Binds VideoCategory.NetworkDTO items into tiles. The first tile is a text entry, and each later
 * tile shows an icon chosen by matching the item's value against six fixed names. Clicking any
 * tile, the first included, opens the video list for that item's id.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.data.db.bean.VideoCategory;
import com.syvenor.utils.CommonUtils;

import databinding.TileBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class NetworkAdapter extends BaseItemAdapter<VideoCategory.NetworkDTO, TileBinding> {
    public NetworkAdapter(List<VideoCategory.NetworkDTO> dataList, Activity activity) {
        super(dataList,activity);
    }

    @Override
    public void bind(TileBinding binding, VideoCategory.NetworkDTO item, int position) {
        bindNetwork(binding,item,position);
    }

    @Override
    public TileBinding createViewHolder(ViewGroup parent) {
        return TileBinding.inflate(LayoutInflater.from(activity),parent,false);
    }
    public void bindNetwork(TileBinding binding, VideoCategory.NetworkDTO item,  int position) {
        binding.getRoot().setBackgroundResource(R.drawable.selector_network);

        // Position 0 is always the text entry, whatever its item holds, and its label comes from
        // the All_Network string resource.
        if (position == 0) {
            binding.icon.setVisibility(View.GONE);
            binding.label.setVisibility(View.VISIBLE);
            binding.label.setText(activity.getApplicationContext().getString(R.string.All_Network));
        } else {
            binding.icon.setVisibility(View.VISIBLE);
            binding.label.setVisibility(View.GONE);

            // Set the appropriate icon based on category value
            if (item.getValue().equalsIgnoreCase("Netflix")) {
                // Names are compared ignoring case, so any casing of a listed name matches, and
                // any other value reaches the final branch.
                binding.icon.setImageResource(R.mipmap.network_netflix);
            } else if (item.getValue().equalsIgnoreCase("Prime Video")) {
                binding.icon.setImageResource(R.mipmap.network_prime);
            } else if (item.getValue().equalsIgnoreCase("Disney+")) {
                binding.icon.setImageResource(R.mipmap.network_disney);
            } else if (item.getValue().equalsIgnoreCase("Apple TV+")) {
                binding.icon.setImageResource(R.mipmap.network_apple);
            } else if (item.getValue().equalsIgnoreCase("Hulu")) {
                binding.icon.setImageResource(R.mipmap.network_hulu);
            } else if (item.getValue().equalsIgnoreCase("HBOMAX")) {
                binding.icon.setImageResource(R.mipmap.network_hbo);
            } else {
                // Clearing the drawable stops a recycled tile from keeping the icon of the item it
                // showed before.
                binding.icon.setImageDrawable(null);
            }
        }

        binding.getRoot().setOnClickListener(v -> onItemClick(item, v));
    }
    /**
     * The network id goes in the fourth argument with -1 in the third, the reverse of TagAdapter,
     * which passes its tag id third.
     */
    public final void onItemClick(VideoCategory.NetworkDTO item, View view) {
        // 3 表示按 network 检索
        CommonUtils.openVideoList(activity, 3, -1, item.getId(), null);
    }
}
