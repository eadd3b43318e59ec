/*
 * Fills dashboard cards from DashboardBean items with a title, icon, background, a count label
 * chosen by source type, and an optional last-update time. Full binds go through bind and
 * bindItem. onBindViewHolder with payloads is routed to bindPayload, which redraws only the
 * update-time block when a payload is present. refreshUpdateTime starts that partial path by
 * posting an "updateTime" payload. Focus shows an overlay, scales the card and reports the
 * position to the listener.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.DashboardBean;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;

import databinding.DashboardItemBinding;

import base.BaseAdapter2;
import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class DashboardAdapter extends BaseItemAdapter<DashboardBean, DashboardItemBinding> {
    public DashboardAdapter(List<DashboardBean> data, Activity activity) {
        super(data, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter2.RecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        // The holder is cast to its typed form so bindPayload can reach the DashboardItemBinding
        // that createViewHolder inflates.
        bindPayload((BaseAdapter2.RecyclerHolder<DashboardItemBinding>) holder, position, payloads);
    }

    @Override
    public void bind(DashboardItemBinding binding, DashboardBean item, int position) {
        bindItem(binding, item, position);
    }

    @Override
    public DashboardItemBinding createViewHolder(ViewGroup parent) {
        return DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    /**
     * Focus gain and focus loss undo each other: the overlay appears and the card scales to 1.1,
     * then the overlay hides and the scale resets.
     */
    public final void onFocusChanged(DashboardItemBinding binding, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(binding.getRoot(), position);
            }
            binding.overlay.setVisibility(View.VISIBLE);
            CommonUtils.postAnimateScale(binding.getRoot(), 1.1f);
        } else {
            binding.overlay.setVisibility(View.GONE);
            CommonUtils.postResetScale(binding.getRoot());
        }
    }

    public void bindItem(DashboardItemBinding binding, DashboardBean item, int position) {
        binding.titleText.setText(item.getTitle());
        binding.iconImage.setImageResource(item.getIconResId());
        binding.backgroundView.setBackgroundResource(item.getBackgroundResId());

        // 设置圆角
        binding.cardView.setCornerRadius(5f);
        // A new provider is attached on every bind. It reads the view's size when the outline is
        // computed, so the 32px rounded rect follows the card's size, and clipToOutline makes the
        // content follow that shape.
        binding.cardView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 32);
            }
        });
        binding.cardView.setClipToOutline(true);

        // Only source types 6, 2, 3 and 5 set the count label. Any other type leaves countText
        // with whatever it already held.
        if (item.getSourceType() == 6) {
            binding.countText.setText("3000+ " + (activity.getString(R.string.channels)));
        } else if (item.getSourceType() == 2) {
            binding.countText.setText("1000+ " + (activity.getString(R.string.search_movie)));
        } else if (item.getSourceType() == 3) {
            binding.countText.setText("800+ " + (activity.getString(R.string.series)));
        } else if (item.getSourceType() == 5) {
            binding.countText.setText("900+ " + (activity.getString(R.string.children_series)));
        }
        
        // 设置更新时间显示
        if (item.getLastUpdateTime() > 0) {
            // The same show/hide logic is repeated in bindPayload so that a partial update gives
            // the same result as a full bind.
            binding.updateTimeContainer.setVisibility(View.VISIBLE);
            // The stored time is divided by 1000 before formatting, so 90,000 becomes 90.
            // Math.toIntExact throws ArithmeticException if the quotient does not fit in an int.
            String formattedTime = ScreenUtils2.formatTimestamp(activity, Math.toIntExact(item.getLastUpdateTime() / 1000));
            binding.updateTimeText.setText(activity.getString(R.string.last_update) + " " + formattedTime);
        } else {
            binding.updateTimeContainer.setVisibility(View.GONE);
        }

        // The position captured here is the one passed to onFocusChanged and reported to the
        // listener.
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, position, v, hasFocus));
    }

    public void bindPayload(BaseAdapter2.RecyclerHolder<DashboardItemBinding> holder, int position, @NonNull List<Object> payloads) {
        // With no payloads this falls back to the base class for a full bind. Payload contents are
        // never inspected, so any non-empty payload list updates only the time block.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // 处理部分更新，例如只更新更新时间
            DashboardBean item = getItem(position);
            DashboardItemBinding binding = holder.binding;
            
            if (item.getLastUpdateTime() > 0) {
                binding.updateTimeContainer.setVisibility(View.VISIBLE);
                String formattedTime = ScreenUtils2.formatTimestamp(activity, Math.toIntExact(item.getLastUpdateTime() / 1000));
                binding.updateTimeText.setText(activity.getString(R.string.last_update) + " " + formattedTime);
            } else {
                binding.updateTimeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新指定位置的更新时间显示
     * @param position 要刷新的位置
     */
    public void refreshUpdateTime(int position) {
        // Indexes outside 0 to count-1 are skipped, as are positions whose item is null, so -1 or
        // getItemCount() causes no notification.
        if (position >= 0 && position < getItemCount() && getItem(position) != null) {
            // The "updateTime" payload sends the rebind through bindPayload's partial branch
            // instead of a full bindItem.
            notifyItemChanged(position, "updateTime");
        }
    }
}
