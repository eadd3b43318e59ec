/*
 * Shows strings as selectable rows whose root view is itself a TextView. Binding colours and bolds
 * the row at selectedPosition. Focus changes only colour and background, and setSelectedPosition
 * rebinds the old and new rows so the bold weight moves.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import databinding.TextSelectBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class TextAdapter extends BaseItemAdapter<String , TextSelectBinding> {
    /**
     * Bind and focus handling compare positions against this value, and setting it through
     * setSelectedPosition rebinds the affected rows.
     */
    public int selectedPosition = 0;

    public TextAdapter(List<String> dataList, Activity activity,int selectedPosition) {
        super(dataList,activity);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bind(TextSelectBinding binding,String item, int position) {
        bindText(binding,item,position);
    }

    @Override
    public TextSelectBinding createViewHolder(ViewGroup parent) {
        // Inflates from the parent's context rather than from the activity field.
        return TextSelectBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false);
    }

    public void bindText(TextSelectBinding binding, String item, int position) {
        final TextView textView = binding.getRoot();
        textView.setText(item);
        if (position == selectedPosition) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTextColor(ContextCompat.getColor(activity,R.color.black_9));
            textView.setTypeface(null, Typeface.NORMAL);
        }
        // The single-argument setTextSize uses scaled pixels, so 36 follows the user's font scale.
        textView.setTextSize(36);
        textView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(textView, position, v, hasFocus));
    }

    public final void onFocusChanged(TextView textView, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            textView.setBackgroundResource(R.drawable.shape_category_focus2);
            // A focused row shows white text, except the selected row, which keeps main_color on
            // the focus background.
            textView.setTextColor(ContextCompat.getColor(activity, position == selectedPosition ? R.color.main_color : R.color.white));
        } else {
            textView.setBackgroundResource(R.color.transparent);
            textView.setTextColor(ContextCompat.getColor(activity, position == selectedPosition ? R.color.main_color : R.color.black_9));
        }
    }
    /**
     * Rebinds both rows so bold and colour move to the new selection. Focus changes alter only
     * colour. The row already selected rebinds nothing, so its focus coming back after a rebind
     * leaves no change pending.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Example: with row 1 selected, calling with 3 rebinds row 1 in black_9 at normal weight
        // and row 3 in main_color bold.
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }
}
