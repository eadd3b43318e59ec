/*
 * Supplies tab titles to BaseItemAdapter, which calls createViewHolder to inflate a tab binding
 * and bind to fill it with a string item and its position. The tab at the fixed selectedPosition
 * is bold with main_color text, and the others are normal weight in white. Every tab except the
 * last shows a divider.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import base.BaseItemAdapter;

import viewbinding.BaseBinding;

import databinding.ItemTabBinding;

import java.util.List;

import xyz.abelardo.R;

public class TabAdapter extends BaseItemAdapter<Object, BaseBinding> {
    /**
     * Fixed at construction, so showing a different highlighted tab needs a new adapter.
     */
    public final int selectedPosition;

    public TabAdapter(List items, Activity activity, int selectedPosition) {
        super(items, activity);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ItemTabBinding createViewHolder(ViewGroup viewGroup) {
        return ItemTabBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
    }

    @Override
    public void bind(BaseBinding baseBinding, Object item, int position) {
        // Items must be strings and bindings must be ItemTabBinding, or these casts throw
        // ClassCastException.
        bindItem((ItemTabBinding) baseBinding, (String) item, position);
    }

    public void bindItem(ItemTabBinding binding, String item, int position) {
        binding.tvTitle.setText(item);
        if (position == selectedPosition) {
            binding.tvTitle.setTypeface(null, Typeface.BOLD);
            binding.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
        } else {
            binding.tvTitle.setTypeface(null, Typeface.NORMAL);
            binding.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }

        // No divider after the last tab
        if (position == getItemCount() - 1) {
            binding.divider.setVisibility(View.GONE);
        } else {
            binding.divider.setVisibility(View.VISIBLE);
        }
    }
}
