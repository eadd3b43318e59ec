/*
 * Shows text labels in a RecyclerView, coloring the label at selectedPosition white and the rest
 * with the black_9 color, and reports label taps with their position to an optional listener.
 * setSelectedPosition stores the new index and rebinds every row with notifyDataSetChanged, which
 * both clears the old highlight and draws the new one. Each row's binding is inflated in
 * onCreateViewHolder, kept in currentBinding, and filled by bindItem.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.autosize.AutoSize;

import databinding.ItemLabelBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

import xyz.abelardo.R;

public class LabelListAdapter extends RecyclerView.Adapter<LabelListAdapter.LabelViewHolder> {
    public final List items;
    public ItemClickListener clickListener;

    /**
     * A value outside the list range highlights no label.
     */
    public int selectedPosition;

    public final Activity activity;

    public ItemLabelBinding currentBinding;

    public LabelListAdapter(List items, int selectedPosition, Activity activity) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.activity = activity;
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        currentBinding = ItemLabelBinding.inflate(LayoutInflater.from(activity), parent, false);
        return new LabelViewHolder(currentBinding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(LabelViewHolder holder, int position) {
        // Keeps this row's view from being reused for another position.
        holder.setIsRecyclable(false);
        // Labels must be CharSequences; any other item type throws ClassCastException.
        currentBinding.tvLabel.setText((CharSequence) items.get(position));
        if (this.selectedPosition == position) {
            currentBinding.tvLabel.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            currentBinding.tvLabel.setTextColor(activity.getResources().getColor(R.color.black_9));
        }

        // Only the text view takes taps, so touches elsewhere in the row are not reported.
        currentBinding.tvLabel.setOnClickListener(view -> {
            if (Objects.nonNull(clickListener)) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Redraws all rows rather than two, because the previous index is not kept here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        public LabelViewHolder(View view) {
            super(view);
        }
    }
}
