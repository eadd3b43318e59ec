/*
 * Binds each LiveEpgBean into one ItemEpgDetailBinding row through the base adapter's
 * createViewHolder and bind hooks. The row's position alone picks the icon and divider, while the
 * bean's description, start time and title fill the text.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.bean.LiveEpgBean;
import com.syvenor.utils.CommonUtils;

import viewbinding.BaseBinding;

import databinding.ItemEpgDetailBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

/**
 * EPG 详情适配器
 */
public class EpgDetailAdapter extends BaseItemAdapter<Object, BaseBinding> {

    private int currentPosition = -1;
    private boolean showDividers = true;

    public EpgDetailAdapter(List items, Activity context) {
        super(items, context);
    }

    @Override
    public ItemEpgDetailBinding createViewHolder(ViewGroup parent) {
        return ItemEpgDetailBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    @Override
    public void bind(BaseBinding binding, Object item, int position) {
        bindDetailItem((ItemEpgDetailBinding) binding, (LiveEpgBean) item, position);
    }

    /**
     * 绑定详情项
     */
    public void bindDetailItem(ItemEpgDetailBinding binding, LiveEpgBean bean, int pos) {
        // When showDividers is false, the divider's visibility is not touched here. Otherwise the
        // last row hides it and every other row shows it. For example, with 3 items only position
        // 2 hides its divider.
        if (showDividers) {
            if (pos == getItemCount() - 1) {
                binding.divider.setVisibility(View.GONE);
            } else {
                binding.divider.setVisibility(View.VISIBLE);
            }
        }

        if (bean.getDescription() != null && !bean.getDescription().isEmpty()) {
            binding.descriptionText.setVisibility(View.VISIBLE);
            binding.descriptionText.setText(bean.getDescription());
        } else {
            binding.descriptionText.setVisibility(View.GONE);
        }

        // Position 0 always gets the live icon, and every later row gets the next icon. This does
        // not depend on the program's times.
        binding.iconImage.setImageResource(pos == 0 ? R.mipmap.epg_live : R.mipmap.epg_next);
        binding.timeText.setText(CommonUtils.formatSimpleEpgTime(bean.getStartTime()));
        binding.titleText.setText(bean.getTitle());
    }

    /**
     * Changing this triggers no rebind, so rows already bound keep their divider state until they
     * are bound again.
     */
    public void setShowDividers(boolean show) {
        this.showDividers = show;
    }
}
