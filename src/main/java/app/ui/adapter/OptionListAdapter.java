/*
 * Builds the rows of an option list for an AdapterView from a list of strings, and marks the row
 * at selectedPosition with a check image and a different text color. An entry containing the
 * marker "(AI)" has the marker taken out of its text and shown as a separate icon instead. Row
 * bindings are kept in view tags for reuse. Each bind also posts a layout pass that switches the
 * row to right-to-left when the app locale contains "ar".
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.syvenor.utils.AppContextHolder;

import databinding.ItemOptionBinding;

import java.util.List;

import xyz.abelardo.R;

public class OptionListAdapter extends BaseAdapter {

    public final List items;
    public int selectedPosition;

    public final Activity activity;

    /**
     * Binding of the row most recently handled by getView; the public applyRtlLayout acts on it.
     */
    public ItemOptionBinding currentBinding;

    public OptionListAdapter(List items, Activity activity, int selectedPosition) {
        this.items = items;
        this.activity = activity;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            currentBinding = ItemOptionBinding.inflate(LayoutInflater.from(activity), viewGroup, false);
            view = currentBinding.getRoot();
            view.setTag(currentBinding);
        } else {
            currentBinding = (ItemOptionBinding) view.getTag();
        }

        // Copied into a final local, so the posted task works on this row even if currentBinding
        // points elsewhere by the time it runs.
        final ItemOptionBinding binding = currentBinding;
        // Posted, so the direction change runs later on the UI thread rather than inside getView.
        binding.getRoot().post(() -> applyRtlLayout(binding));

        boolean isSelected = position == selectedPosition;
        currentBinding.getRoot().setSelected(isSelected);
        // Resource id 0 clears the image, so unselected rows show no check.
        currentBinding.ivCheck.setImageResource(view.isSelected() ? R.mipmap.check : 0);
        // For example "Spanish (AI)" shows as "Spanish" with the AI icon visible, while an entry
        // without the marker hides the icon.
        currentBinding.tvName.setText(((String) items.get(position)).replace("(AI)", "").trim());
        currentBinding.ivAi.setVisibility(((String) items.get(position)).contains("(AI)") ? View.VISIBLE : View.GONE);
        // The typeface is loaded from the app's assets each time a row is bound.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "flutter_assets/assets/others/Arial.ttf");
        currentBinding.tvName.setTextColor(ContextCompat.getColor(activity, currentBinding.getRoot().isSelected() ? R.color.color_write : R.color.color_666));
        currentBinding.tvName.setTypeface(typeface);
        return view;
    }

    public final void applyRtlLayout() {
        applyRtlLayout(currentBinding);
    }

    private void applyRtlLayout(ItemOptionBinding binding) {
        // contains matches any locale string with "ar" anywhere in it; nothing here switches a row
        // back to left-to-right.
        if (AppContextHolder.getInstance().getLocale().contains("ar")) {
            binding.getRoot().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            binding.tvName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }
    }
}
