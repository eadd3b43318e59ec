/*
 * Shows tag strings as a list, drops an "(AI)" marker from the shown text and shows a badge for
 * tags that had it. bind hands each tag to bindItem, which styles the row from two inputs: whether
 * its position is selectedPosition and whether the item view has focus. It then installs a focus
 * listener that restyles the row and reports focus to the inherited listener. setSelectedPosition
 * moves the selection and refreshes the affected rows so bindItem repaints them.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import databinding.TagItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class AiTagAdapter extends BaseItemAdapter<String, TagItemBinding> {
    /**
     * -1 means no tag is selected, and setSelectedPosition then has no old row to refresh.
     */
    public int selectedPosition = -1;

    public AiTagAdapter(List<String> data, Activity activity) {
        super(data, activity);
    }

    @Override
    public void bind(TagItemBinding binding, String data, int position) {
        bindItem(binding, data, position);
    }

    @Override
    public TagItemBinding createViewHolder(ViewGroup parent) {
        return TagItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }



    /**
     * Focus gain turns the text white and reports focus. Focus loss sets the colour from the
     * selection: main_color for the selected row, black_9 for others.
     */
    public final void onFocusChanged(TagItemBinding binding, int position, View v, boolean hasFocus) {
        TextView textView = binding.tagText;
        if (hasFocus) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            if (listener != null) {
                listener.onItemFocus(binding.getRoot(), position);
            }
            binding.tagText.setSelected(true);
        } else {
            textView.setSelected(false);
            binding.tagText.setTextColor(ContextCompat.getColor(activity, selectedPosition == position ? R.color.main_color : R.color.black_9));
        }
    }

    /**
     * Bold marks the selected row. A row that has focus at bind time stays white whether or not it
     * is selected, because binding does not fire the focus callback.
     */
    public void bindItem(TagItemBinding binding, String tag, int position) {
        if (selectedPosition != position) {
            binding.tagText.setTypeface(Typeface.DEFAULT);
            binding.tagText.setTextColor(ContextCompat.getColor(activity, binding.getRoot().hasFocus() ? R.color.white : R.color.black_9));
        } else {
            binding.tagText.setTextColor(ContextCompat.getColor(activity, binding.getRoot().hasFocus() ? R.color.white : R.color.main_color));
            binding.tagText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // For example, "Drama (AI)" is shown as "Drama" with the badge visible, and "Drama" is
        // shown with the badge gone.
        binding.tagText.setText(tag.replace("(AI)", "").trim());
        binding.aiBadge.setVisibility(tag.contains("(AI)") ? View.VISIBLE : View.GONE);
        // The lambda keeps the position from this bind, so focus reports use the index the row had
        // when it was bound.
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, position, v, hasFocus));
    }

    /**
     * The previous and the new position are notified for rebinding.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // The old row is refreshed only when a selection existed and it differs from the new one,
        // so moving from 2 to 2 refreshes row 2 once. The new row is always refreshed.
        if (oldPosition != -1 && oldPosition != position) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(position);
    }
}
