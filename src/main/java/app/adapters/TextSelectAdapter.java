/*
 * Shows a list of strings in which the selected row is white and bold and every other row is
 * white_80 in a normal weight. When a row gains focus, it takes the selected style and reports
 * that focus to the base listener as a click. setSelectedPosition moves the mark and refreshes
 * both the old row and the new one.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import databinding.TextSelectBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class TextSelectAdapter extends BaseItemAdapter {

    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public TextSelectAdapter(Activity activity, List<String> dataList) {
        super(dataList, activity);
    }

    @Override
    public TextSelectBinding createViewHolder(@NonNull ViewGroup parent) {
        return TextSelectBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(ViewBinding holder, Object item, int position) {
        bindText((TextSelectBinding) holder, (String) item, position);
    }

    public void bindText(TextSelectBinding holder, String text, int position) {
        holder.text.setText(text);
        if (position == selectedPosition) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.text.setTypeface(null, Typeface.BOLD);
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.white_80));
            holder.text.setTypeface(null, Typeface.NORMAL);
        }

        // The listener is set on the text view itself rather than the row root, so that view must
        // be the one that takes focus.
        holder.text.setOnFocusChangeListener((v, hasFocus) -> {
            applyFocus(holder, position, v, hasFocus);
        });
    }

    public final void applyFocus(TextSelectBinding holder, int position, View v, boolean hasFocus) {
        // Losing focus always applies the unselected style, even on the selected row, until that
        // row is rebound.
        if (hasFocus) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.text.setTypeface(null, Typeface.BOLD);
            if (null != listener) {
                listener.onItemClick(v, position);
            }
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.white_80));
            holder.text.setTypeface(null, Typeface.NORMAL);
        }
    }

    public void setSelectedPosition(int position) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        // Moving the selection from 2 to 5 refreshes row 2 and then row 5. The first selection,
        // with the old value -1, refreshes only the new row.
        if (oldPosition > -1) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(position);
    }
}
