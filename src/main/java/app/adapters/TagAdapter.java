/*
 * Binds CmsTags into the same tile layout as the network list, always as a text label with the
 * icon hidden. A click opens the video list for that tag.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.utils.CommonUtils;

import databinding.TileBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class TagAdapter extends BaseItemAdapter<CmsTags, TileBinding> {
    public TagAdapter(List<CmsTags> dataList, Activity activity) {
        super(dataList,activity);
    }
    @Override
    public void bind(TileBinding binding, CmsTags item, int position) {
        bindTag(binding,item,position);
    }

    @Override
    public TileBinding createViewHolder(ViewGroup parent) {
        return TileBinding.inflate(LayoutInflater.from(activity),parent,false);
    }
    public void bindTag(TileBinding binding, CmsTags item,  int position) {
        binding.getRoot().setBackgroundResource(R.drawable.selector_network);
        binding.icon.setVisibility(View.GONE);
        binding.label.setVisibility(View.VISIBLE);
        binding.label.setText(item.getTitle());

        binding.getRoot().setOnClickListener(v -> onItemClick(item, v));
    }

    /**
     * The tag id goes in the third argument with -1 in the fourth, the reverse of NetworkAdapter's
     * call.
     */
    public final void onItemClick(CmsTags item, View view) {
        // 2 表示按标签检索
        CommonUtils.openVideoList(activity, 2, item.getId(), -1, null);
    }
}
