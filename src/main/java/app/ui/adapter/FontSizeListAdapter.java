/*
 * Shows a list of font-size labels in a RecyclerView, drawing the entry at selectedPosition larger
 * and in white and every other entry smaller and in grey, and passes taps with their position to
 * an optional listener. selectedPosition is final, so showing a different choice needs a new
 * adapter. onCreateViewHolder inflates a row and stores its binding in currentBinding, and
 * bindItem then sets the text, size, color and tap handling.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.autosize.AutoSize;

import databinding.ItemTextOptionBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

import xyz.abelardo.R;

public class FontSizeListAdapter extends RecyclerView.Adapter<FontSizeListAdapter.FontSizeViewHolder> {
    public final List items;
    public final int selectedPosition;
    public final Activity activity;
    public ItemClickListener clickListener;
    /**
     * Reassigned on every onCreateViewHolder call to the binding that was just inflated.
     */
    public ItemTextOptionBinding currentBinding;

    public FontSizeListAdapter(List items, int selectedPosition, Activity activity) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.activity = activity;
    }

    @NonNull
    @Override
    public FontSizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        currentBinding = ItemTextOptionBinding.inflate(LayoutInflater.from(activity), parent, false);
        return new FontSizeViewHolder(currentBinding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull FontSizeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(FontSizeViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not reuse its view for another
        // position.
        holder.setIsRecyclable(false);
        // Items must be CharSequences such as strings; any other type throws ClassCastException.
        currentBinding.tvName.setText((CharSequence) items.get(position));
        boolean isSelected = position == selectedPosition;
        // setTextSize with a plain number uses scaled pixels, so the chosen entry is 36sp against
        // 32sp for the others.
        currentBinding.tvName.setTextSize(isSelected ? 36 : 32);
        currentBinding.tvName.setTextColor(isSelected ? activity.getResources().getColor(android.R.color.white) : activity.getResources().getColor(R.color.color_666));
        // The listener field is read at tap time, so setClickListener works whether it is called
        // before or after binding.
        currentBinding.tvName.setOnClickListener(view -> {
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
     * Holds only the root view; bindItem sets the row's views through currentBinding.
     */
    public static class FontSizeViewHolder extends RecyclerView.ViewHolder {
        public FontSizeViewHolder(View view) {
            super(view);
        }
    }
}
