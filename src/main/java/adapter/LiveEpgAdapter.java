/*
 * Binds LiveEpgBean programme entries to rows showing the formatted start time, the title and an
 * optional description. The row at selectedPosition is drawn in the main color on a red container
 * with an icon. Every other row is drawn white with a gray description, a gray container and no
 * icon. setSelectedPosition rebinds the old and new rows so these styles move with the selection.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.syvenor.bean.LiveEpgBean;
import com.syvenor.utils.CommonUtils;

import viewbinding.BaseBinding;

import databinding.LiveEpgBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class LiveEpgAdapter extends BaseItemAdapter<Object, BaseBinding> {
    /**
     * -1 means no programme is selected.
     */
    public int selectedPosition = -1;

    public LiveEpgAdapter(List<?> list, Activity activity) {
        super(list, activity);
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if(previous > -1){
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @Override
    public LiveEpgBinding createViewHolder(ViewGroup parent) {
        return LiveEpgBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(BaseBinding baseBinding, Object item, int position) {
        bindView((LiveEpgBinding) baseBinding, (LiveEpgBean) item, position);
    }

    public void bindView(LiveEpgBinding binding, LiveEpgBean item, int position) {
        binding.timeText.setText(CommonUtils.formatEpgTime(item.getStartTime()));
        binding.titleText.setText(item.getTitle());
        // Visibility is set in both branches because a recycled row may still have the description
        // hidden from an earlier item.
        if (item.getDescription() == null || item.getDescription().isEmpty()) {
            binding.descriptionText.setVisibility(View.GONE);
        } else {
            binding.descriptionText.setVisibility(View.VISIBLE);
            binding.descriptionText.setText(item.getDescription());
        }
        // Every styled view is reset in both branches, so a row that was selected before loses its
        // colors when rebound.
        if (position == selectedPosition) {
            binding.timeText.setTextColor(ContextCompat.getColor(context,R.color.main_color));
            binding.titleText.setTextColor(ContextCompat.getColor(context,R.color.main_color));
            binding.descriptionText.setTextColor(ContextCompat.getColor(context,R.color.main_color));
            binding.itemContainer.setBackgroundResource(R.drawable.shape_epg_red);
            binding.iconView.setImageResource(R.mipmap.channel_icon);
        } else {
            binding.timeText.setTextColor(ContextCompat.getColor(context,R.color.white));
            binding.titleText.setTextColor(ContextCompat.getColor(context,R.color.white));
            binding.descriptionText.setTextColor(ContextCompat.getColor(context,R.color.black_9));
            binding.itemContainer.setBackgroundResource(R.drawable.shape_epg_gray);
            // Resource id 0 clears the icon.
            binding.iconView.setImageResource(0);
        }
    }
}
