/*
 * Renders CmsCategory rows in two layouts: rows with source type 5 show an image that reflects
 * selection, and every other row shows a text title styled by selection and focus. getItemViewType
 * picks the layout and createHolder inflates the matching binding. bindCategory fills the row and
 * asks getItemViewType again, so its cast to ImageHolder or TextHolder matches the holder made for
 * that type. selectedPosition is read by binding and focus handling, and setSelectedPosition
 * rebinds the old and new rows so both restyle.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.syvenor.data.db.entity.CmsCategory;

import databinding.CategoryTextBinding;
import databinding.DeviceInfo;

import base.BaseAdapter2;
import base.BaseAdapter2.RecyclerHolder;

import java.util.List;

import xyz.abelardo.R;

public class CategoryAdapter extends BaseAdapter2 {
    public int selectedPosition = 0;

    public CategoryAdapter(List dataList, Activity activity, int selectedPosition) {
        super(dataList, activity);
        this.selectedPosition = selectedPosition;
    }
    @Override

    public void bind(RecyclerHolder holder, Object item, final int position) {
        bindCategory(holder,(CmsCategory) item,position);
    }
    @Override
    public int getItemViewType(int position) {
        // Any other source type falls through to the base class's view type, so only 5 is reserved
        // here.
        int sourceType = ((CmsCategory) items.get(position)).getSourceType();
        if (sourceType == 5) {
            return 5;
        }
        return super.getItemViewType(position);
    }
    @Override
    public RecyclerHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerHolder holder;
        if (viewType == 5) {
            holder = new ImageHolder(DeviceInfo.inflate(LayoutInflater.from(activity),parent,false));
        } else {
            holder = new TextHolder(CategoryTextBinding.inflate(LayoutInflater.from(activity),parent,false));
        }
        return holder;
    }
    public void bindCategory(RecyclerHolder holder, CmsCategory item, final int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 5) {
            DeviceInfo binding = (DeviceInfo) ((ImageHolder) holder).binding;
            // Image rows get no focus listener, so their icon changes only when the row is
            // rebound.
            binding.icon.setImageResource(selectedPosition == position ? R.mipmap.kids_select : R.mipmap.kids_unselect);
        } else {
            TextHolder textHolder = (TextHolder) holder;
            ((CategoryTextBinding)textHolder.binding).title.setTextSize(36.0f);
            ((CategoryTextBinding)textHolder.binding).title.setText(item.getTitle());
            // Selection styling is applied once at bind time and reads the row's current focus,
            // because the listener below fires only when focus changes.
            updateTextStyle(textHolder, position);

            ((CategoryTextBinding)textHolder.binding).getRoot().setOnFocusChangeListener((v, hasFocus) ->
                    onFocusChanged(position, textHolder, v, hasFocus));
        }
    }
    /**
     * The listener is told first, with the row view and the position captured at bind. Focused
     * text is black on the focus shape whatever the selection. Unfocused text is white for the
     * selected row and color_write_80 otherwise, and it is bold only when selected.
     */
    public final void onFocusChanged(int position, TextHolder holder, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            ((CategoryTextBinding)holder.binding).getRoot().setBackgroundResource(R.drawable.shape_category_focus);
            ((CategoryTextBinding)holder.binding).title.setTextColor(ContextCompat.getColor(activity, R.color.black));
            ((CategoryTextBinding)holder.binding).title.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        } else {
            ((CategoryTextBinding)holder.binding).getRoot().setBackgroundResource(R.color.transparent);
            ((CategoryTextBinding)holder.binding).title.setTextColor(ContextCompat.getColor(activity, selectedPosition == position ? R.color.white : R.color.color_write_80));
            ((CategoryTextBinding)holder.binding).title.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
    /**
     * Example: with selectedPosition 2, calling with 4 stores 4 and rebinds rows 4 and 2, so row 4
     * turns bold and row 2 returns to normal color_write_80 text. Passing the current value
     * rebinds that row twice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(oldPosition);
    }
    /**
     * A selected row is bold, black while focused and white otherwise. Any other row is normal
     * weight in color_write_80.
     */
    public final void updateTextStyle(TextHolder holder, int position) {
        if (selectedPosition == position) {
            ((CategoryTextBinding)holder.binding).title.setTextColor(ContextCompat.getColor(activity, ((CategoryTextBinding)holder.binding).getRoot().isFocused() ? R.color.black : R.color.white));
            ((CategoryTextBinding)holder.binding).title.setTypeface(null, Typeface.BOLD);
        } else {
            ((CategoryTextBinding)holder.binding).title.setTextColor(ContextCompat.getColor(activity, R.color.color_write_80));
            ((CategoryTextBinding)holder.binding).title.setTypeface(null, Typeface.NORMAL);
        }
    }
    public static class TextHolder extends RecyclerHolder {
        public TextHolder(CategoryTextBinding itemView) {
            super(itemView);
        }
    }
    public static class ImageHolder extends RecyclerHolder {
        public ImageHolder(DeviceInfo itemView) {
            super(itemView);
        }
    }
}
