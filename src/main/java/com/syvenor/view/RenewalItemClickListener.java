/*
 * Keeps the VIP dialog's preview image in step with the focused price row by loading that item's
 * image URL with Glide whenever focus moves. Click, long-click and key events are passed unchanged
 * to ItemClickDefaults.
 */
package com.syvenor.view;

import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.syvenor.MyApplication;
import com.syvenor.bean.RenewalBean;

import hc.VipStatusDialogBinding;

import java.util.List;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

class RenewalItemClickListener implements OnItemClickListener {

    private final RenewalDataCallback outer;
    /**
     * A raw list of PriceListDTO items in the adapter's order; onItemFocus casts each element back
     * to that type.
     */
    private final List priceItems;
    private final VipStatusDialogBinding binding;

    RenewalItemClickListener(RenewalDataCallback outer, List priceItems, VipStatusDialogBinding binding) {
        this.outer = outer;
        this.priceItems = priceItems;
        this.binding = binding;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        ItemClickDefaults.onItemClick(this, itemView, position);
    }

    @Override
    public void onItemFocus(View itemView, int position) {
        // Ignores focus reports for positions at or beyond the list size, which covers every
        // position when the list is empty.
        if (priceItems.isEmpty() || position >= priceItems.size()) {
            return;
        }
        RenewalBean.ServiceListDTO.PriceListDTO priceListDTO =
                (RenewalBean.ServiceListDTO.PriceListDTO) priceItems.get(position);
        // Uses the application context, so the image load is not tied to the dialog's activity
        // lifecycle.
        Glide.with(MyApplication.getAppContext())
                .load(priceListDTO.getImgUrl())
                .into(binding.ivPreview);
    }

    @Override
    public void onItemLongClick(View itemView, int position) {
        ItemClickDefaults.onItemLongClick(this, itemView, position);
    }

    @Override
    public boolean onItemKey(View itemView, int position, KeyEvent event, int keyCode) {
        return ItemClickDefaults.onItemKey(this, itemView, position, event, keyCode);
    }
}
