/*
 * Binds LiveEpgBean programs into timeline rows. Each row shows the formatted start time and the
 * title. The program whose start-to-end range covers the adapter's `now` is highlighted with the
 * main color and the live icon. Every bind also installs a focus listener. That listener forwards
 * focus to the base adapter's item listener and swaps the row background between the focus shape
 * and transparent. setNow replaces the reference time and rebinds all rows.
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

import databinding.ItemEpgTimelineBinding;

import base.BaseItemAdapter;

import java.util.Date;
import java.util.List;

import xyz.abelardo.R;

/**
 * EPG 时间线适配器
 */
public class EpgTimelineAdapter extends BaseItemAdapter<Object, BaseBinding> {

    private int selectedPosition = -1;
    /**
     * Reference time for choosing the current program. It is fixed at construction until setNow
     * replaces it.
     */
    private Date now;

    public EpgTimelineAdapter(List list, Activity activity) {
        super(list, activity);
        this.now = new Date();
    }

    @Override
    public ItemEpgTimelineBinding createViewHolder(ViewGroup parent) {
        return ItemEpgTimelineBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    @Override
    public void bind(BaseBinding binding, Object item, int position) {
        bindEpgItem((ItemEpgTimelineBinding) binding, (LiveEpgBean) item, position);
    }

    /**
     * 绑定 EPG 项
     */
    public void bindEpgItem(ItemEpgTimelineBinding binding, LiveEpgBean item, final int position) {
        binding.timeText.setText(CommonUtils.formatEpgTime(item.getStartTime()));
        binding.titleText.setText(item.getTitle());
        // The listener is set again on each bind, so a recycled view reports the position it was
        // last bound to.
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> {
            onFocusChanged(position, binding, v, hasFocus);
        });
        // Both branches set color, icon and visibility so a recycled row never keeps a highlight
        // from the program it showed before.
        if (CommonUtils.isTimeInRange(item.getStartTime(), item.getEndTime(), now)) {  // 当前节目
            binding.timeText.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
            binding.titleText.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
            binding.iconImage.setVisibility(View.VISIBLE);
            binding.iconImage.setImageResource(R.mipmap.epg_live);
        } else {
            binding.timeText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            binding.titleText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            binding.iconImage.setImageResource(0);
            binding.iconImage.setVisibility(View.GONE);
        }
    }

    /**
     * 焦点变化处理
     */
    protected void onFocusChanged(int position, ItemEpgTimelineBinding binding, View view, boolean hasFocus) {
        // Focus gained first reports the position to the item listener, which the controller uses
        // to load EPG, and then draws the focus background. Focus lost only clears the background.
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(view, position);
            }
            binding.getRoot().setBackgroundResource(R.drawable.shape_group_new_focus);
        } else {
            binding.getRoot().setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * 设置当前时间
     */
    public void setNow(Date now) {
        // A full rebind is needed because any row may gain or lose the current-program highlight.
        this.now = now;
        notifyDataSetChanged();
    }
}
