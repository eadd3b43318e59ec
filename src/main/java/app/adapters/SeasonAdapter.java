/*
 * Shows seasons as tabs labelled with the season string and the season number. The selected tab
 * gets bold text, a white or black colour depending on focus, and a visible main_color indicator.
 * bindItem applies this from focus and selection and attaches a focus listener that restyles the
 * tab and reports focus. On TV, the focusable flag decides whether tabs can take focus, and
 * setFocusable2 rebinds every item so the change takes effect. setSelectedPosition refreshes the
 * old and new tabs.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.syvenor.bean.SeasonCollectionBean;
import com.syvenor.utils.SettingsManager;

import databinding.SeasonItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class SeasonAdapter extends BaseItemAdapter<SeasonCollectionBean, SeasonItemBinding> {
    /**
     * The first season is selected until setSelectedPosition is called.
     */
    public int selectedPosition = 0;
    /**
     * This flag is read only when SettingsManager reports a TV.
     */
    public boolean focusable = true;

    public SeasonAdapter(List<SeasonCollectionBean> data, Activity activity) {
        super(data, activity);
    }

    @Override
    public void bind(SeasonItemBinding binding, SeasonCollectionBean data, int position) {
        bindItem(binding, data, position);
    }



    @Override
    public SeasonItemBinding createViewHolder(ViewGroup parent) {
        return SeasonItemBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    /**
     * Focus gain shows the focus background with black text. Focus loss clears the background and
     * colours the text by selection, white or black_9. Bold follows the selection in both cases.
     */
    public final void onFocusChanged(int position, SeasonItemBinding binding, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            binding.titleText.setBackgroundResource(R.drawable.shape_category_focus);
            binding.titleText.setTextColor(ContextCompat.getColor(activity, R.color.black));
            binding.titleText.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        } else {
            binding.titleText.setBackgroundResource(R.color.transparent);
            binding.titleText.setTextColor(ContextCompat.getColor(activity, selectedPosition == position ? R.color.white : R.color.black_9));
            binding.titleText.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void bindItem(SeasonItemBinding binding, SeasonCollectionBean data, int position) {
        // The label is the localized season string, a space and the number, for example "<season>
        // 2".
        binding.titleText.setText(activity.getApplicationContext().getString(R.string.season) + " " + data.getSeasonNumber());

        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(position, binding, v, hasFocus));
        // Off TV, the root's focusable flags stay as the layout defines them.
        if (SettingsManager.getInstance().isTv) {
            binding.getRoot().setFocusable(focusable);
            binding.getRoot().setFocusableInTouchMode(focusable);
        }

        // Binding sets only the text colour from focus. The focus background is applied only by
        // onFocusChanged.
        binding.titleText.setTextColor(ContextCompat.getColor(activity, binding.getRoot().isFocused() ? R.color.black : (selectedPosition == position ? R.color.white : R.color.black_9)));
        binding.titleText.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        // INVISIBLE keeps the indicator's space on unselected tabs, so the tab layout does not
        // shift when the selection moves.
        binding.indicator.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        binding.indicator.setBackgroundColor(ContextCompat.getColor(activity, R.color.main_color));
    }

    /**
     * notifyDataSetChanged rebinds every tab, so each root picks up the new focusable value in
     * bindItem.
     */
    public void setFocusable2(boolean b) {
        this.focusable = b;
        // 通知数据改变
        notifyDataSetChanged();
    }

    /**
     * Both rows are notified even when old and new are equal.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;

        // 刷新旧的选中项和新的选中项
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }
}
