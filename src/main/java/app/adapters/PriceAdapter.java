/*
 * Shows a renewal plan's price options with their name and price, and highlights the option at
 * selectedPosition, which starts at the first entry. The selected look and the focused look share
 * the same container drawable and visible indicator. bindItem applies the selected look; the focus
 * listener applies the focused look and reports focus to the inherited listener.
 * setSelectedPosition refreshes the old and new rows only when the selection changes.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.bean.RenewalBean;
import com.syvenor.utils.AppContextHolder;

import databinding.PriceItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class PriceAdapter extends BaseItemAdapter<RenewalBean.ServiceListDTO.PriceListDTO, PriceItemBinding> {
    public int selectedPosition = 0;

    public PriceAdapter(Activity context, List<RenewalBean.ServiceListDTO.PriceListDTO> data) {
        super(data, context);
    }

    @Override
    public void bind(PriceItemBinding binding, RenewalBean.ServiceListDTO.PriceListDTO data, int position) {
        bindItem(binding, data, position);
    }

    @Override
    public PriceItemBinding createViewHolder(ViewGroup parent) {
        return PriceItemBinding.inflate(activity.getLayoutInflater(), parent, false);
    }

    /**
     * Focus loss applies the unselected look whatever selectedPosition is. The selected row
     * regains its highlight only when it is rebound.
     */
    public final void onFocusChanged(PriceItemBinding binding, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(binding.getRoot(), position);
            }
            binding.container.setBackgroundResource(R.drawable.shape_radius_nf_login_24);
            binding.indicator.setVisibility(View.VISIBLE);
        } else {
            binding.container.setBackgroundResource(R.drawable.shape_radius_subs_unselect);
            binding.indicator.setVisibility(View.GONE);
        }
    }

    public void bindItem(PriceItemBinding binding, RenewalBean.ServiceListDTO.PriceListDTO item, int position) {
        binding.nameText.setText(item.getName());
        binding.priceText.setText(item.getPrice());
        // The check is a substring test on the locale string. A match sets the indicator's
        // direction to 3; any other locale leaves the indicator's direction as it already was.
        if (AppContextHolder.getInstance().getLocale().contains("ar")) {
            binding.indicator.setDirection(3);
        }
        if (selectedPosition == position) {
            binding.container.setBackgroundResource(R.drawable.shape_radius_nf_login_24);
            binding.indicator.setVisibility(View.VISIBLE);
        } else {
            binding.container.setBackgroundResource(R.drawable.shape_radius_subs_unselect);
            binding.indicator.setVisibility(View.GONE);
        }
        // The lambda keeps this bind's position for focus reporting.
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, position, v, hasFocus));
    }

    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Nothing is refreshed when the position does not change. For example, moving from 0 to 2
        // rebinds rows 0 and 2.
        if (oldPosition != position) {
            notifyItemChanged(oldPosition); // 刷新旧位置
            notifyItemChanged(position);    // 刷新新位置
        }
    }
}
