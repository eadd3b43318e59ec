/*
 * Supplies the rows of a spinner-style list from a list of text items, and gives the row whose
 * index equals selectedPosition a different text color. Each row view is inflated once, keeps its
 * binding in its tag, and is reused when the framework hands it back. Selection is read when the
 * row is bound, so a change to selectedPosition shows on the next getView call for that row.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvenor.library_view.autosize.AutoSize;

import databinding.ItemTextOptionBinding;

import java.util.List;

import xyz.abelardo.R;

public class ChoiceSpinnerAdapter extends BaseAdapter {

    public final List items;
    public final Activity activity;

    /**
     * Index of the highlighted row, compared with each position in getView; a value outside
     * 0..size-1 highlights no row.
     */
    public int selectedPosition;

    public ChoiceSpinnerAdapter(List items, Activity activity, int selectedPosition) {
        this.items = items;
        this.activity = activity;
        this.selectedPosition = selectedPosition;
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
        ItemTextOptionBinding binding;
        AutoSize.autoConvertDensityOfGlobal(activity);
        // A null view means there is nothing to reuse, so a new binding is inflated and stored in
        // the tag; otherwise the tag holds the binding from an earlier inflate.
        if (view == null) {
            binding = ItemTextOptionBinding.inflate(LayoutInflater.from(activity), viewGroup, false);
            view = binding.getRoot();
            view.setTag(binding);
        } else {
            binding = (ItemTextOptionBinding) view.getTag();
        }

        final boolean isSelected = position == this.selectedPosition;
        // The selected state is set first because the text color below reads it back from the root
        // view.
        binding.getRoot().setSelected(isSelected);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "flutter_assets/assets/others/Arial.ttf");
        binding.tvName.setTextColor(binding.getRoot().isSelected() ? activity.getResources().getColor(R.color.color_write)
                : activity.getResources().getColor(R.color.color_666));
        binding.tvName.setTypeface(typeface);
        // Items are cast to CharSequence, so the list must hold strings or other CharSequences;
        // any other type throws ClassCastException.
        binding.tvName.setText((CharSequence) items.get(position));
        return view;
    }
}
