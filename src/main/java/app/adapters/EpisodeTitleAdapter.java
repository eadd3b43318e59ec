/*
 * Shows strings as selectable title chips with three looks: focused, selected and plain. bindItem
 * picks the look from focus and selectedPosition and attaches a focus listener. That listener
 * restyles the chip and reports focus to the inherited listener. setSelectedPosition moves the
 * selection and refreshes the old and new chips.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import databinding.EpisodeTitleItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class EpisodeTitleAdapter extends BaseItemAdapter<String, EpisodeTitleItemBinding> {
    /**
     * The constructor always overwrites this default with the caller's value.
     */
    public int selectedPosition = 0;

    public EpisodeTitleAdapter(List<String> data, Activity activity, int selectedPosition) {
        super(data, activity);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bind(EpisodeTitleItemBinding binding, String data, int position) {
        bindItem(binding, data, position);
    }



    @Override
    public EpisodeTitleItemBinding createViewHolder(ViewGroup parent) {
        return EpisodeTitleItemBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    /**
     * Focus gain uses the focus drawable with black text. Focus loss uses the selected drawable
     * with main_color text for the selected chip, and the unfocus drawable with black_6 text for
     * the others.
     */
    public final void onFocusChanged(int position, EpisodeTitleItemBinding binding, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            binding.titleText.setBackgroundResource(R.drawable.shape_episode_title_focus);
            binding.titleText.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            binding.titleText.setBackgroundResource(selectedPosition == position ? R.drawable.shape_episode_title_selected : R.drawable.shape_episode_title_unfocus);
            binding.titleText.setTextColor(ContextCompat.getColor(activity, selectedPosition == position ? R.color.main_color : R.color.black_6));
        }
    }

    public void bindItem(EpisodeTitleItemBinding binding, String text, int position) {
        binding.titleText.setText(text);
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(position, binding, v, hasFocus));
        // There are three states: focused uses the focus style, selected without focus uses
        // the selected style, and everything else uses unfocus. This matches onFocusChanged,
        // because binding does not trigger the focus callback.
        binding.titleText.setBackgroundResource(binding.getRoot().isFocused() ? R.drawable.shape_episode_title_focus : selectedPosition == position ? R.drawable.shape_episode_title_selected : R.drawable.shape_episode_title_unfocus);
        binding.titleText.setTextColor(ContextCompat.getColor(activity, binding.getRoot().isFocused() ? R.color.black : selectedPosition == position ? R.color.main_color : R.color.black_6));
    }

    /**
     * Both rows are notified without checks, so choosing the already selected position notifies
     * that row twice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;

        // 刷新旧的选中项和新的选中项
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }
}
