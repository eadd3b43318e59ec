/*
 * Shows a list of drawable resource ids as images of a fixed pixel size, each with a label that is
 * sized but hidden. bindIcon applies the size, sets the drawable and attaches a focus listener.
 * applyItemFocus frames and scales the focused item and reports focus to the base listener as both
 * a focus and a click.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.syvenor.utils.CommonUtils;

import databinding.ImageItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class IconAdapter extends BaseItemAdapter {

    /**
     * Pixel sizes from the caller, applied on every bind to the image's width and height and to
     * the label's width.
     */
    public final int itemWidth;
    public final int itemHeight;

    public IconAdapter(List<Integer> dataList, Activity activity, int itemWidth, int itemHeight) {
        super(dataList, activity);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public ImageItemBinding createViewHolder(@NonNull ViewGroup parent) {
        return ImageItemBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(ViewBinding holder, Object item, int position) {
        bindIcon((ImageItemBinding) holder, (Integer) item, position);
    }

    /**
     * Gaining focus calls listener.onItemFocus and also listener.onItemClick, so moving focus onto an
     * icon acts as a click.
     * Losing focus removes the padding and background and resets the scale.
     */
    public final void applyItemFocus(int position, ImageItemBinding holder, View v, boolean hasFocus) {
        // Padding is 5 raw pixels, not dp. The scale of 1.07 is undone by postResetScale when
        // focus is lost.
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
                listener.onItemClick(v, position);
            }
            holder.image.setBackgroundResource(R.drawable.shape_radius_white_4_24);
            holder.image.setPadding(5, 5, 5, 5);
            CommonUtils.postAnimateScale(holder.getRoot(), 1.07f);
        } else {
            holder.image.setPadding(0, 0, 0, 0);
            holder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            CommonUtils.postResetScale(holder.getRoot());
        }
    }

    public void bindIcon(ImageItemBinding holder, Integer iconResId, int position) {

        // The inflated layout params are edited in place and set back, so every icon takes the
        // constructor's size whatever the XML says.
        ViewGroup.LayoutParams lp1 = holder.image.getLayoutParams();
        lp1.width = itemWidth;
        lp1.height = itemHeight;
        holder.image.setLayoutParams(lp1);
        ViewGroup.LayoutParams lp2 = holder.label.getLayoutParams();
        // The label gets the same width as the image even though it is hidden below.
        lp2.width = itemWidth;
        holder.label.setLayoutParams(lp2);

        holder.image.setImageResource(iconResId);

        holder.label.setVisibility(View.GONE);

        // Rebinding replaces the listener, so the reported position always matches the row now
        // shown.
        holder.getRoot().setOnFocusChangeListener((v, hasFocus) -> {
            applyItemFocus(position, holder, v, hasFocus);
        });
    }
}
