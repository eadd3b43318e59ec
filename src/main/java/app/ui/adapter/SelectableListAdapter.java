/*
 * Shows selectable text entries in a RecyclerView and passes row taps with their position to an
 * optional listener. The entry at selectedPosition gets the shape_radius_white_8 background with
 * black text, and every other entry gets the shape_radius_black6_8 background with black_6 text.
 * The holder keeps its own binding, so bindItem styles exactly the row it is given.
 * setSelectedPosition refreshes only the previous and the new row, which keeps both highlights
 * correct without rebinding the whole list.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.autosize.AutoSize;

import databinding.ItemSelectableBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

import xyz.abelardo.R;

public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.SelectableViewHolder> {
    public final List items;
    public ItemClickListener clickListener;

    /**
     * Index of the highlighted entry; change it through setSelectedPosition so the affected rows
     * are redrawn.
     */
    public int selectedPosition;

    public final Activity activity;

    public SelectableListAdapter(List items, int selectedPosition, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        return new SelectableViewHolder(ItemSelectableBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(SelectableViewHolder holder, int position) {
        holder.binding.tvName.setText((CharSequence) items.get(position));
        // Both branches set the background and the text color, because a reused holder may arrive
        // styled for the other state.
        if (position == selectedPosition) {
            holder.binding.getRoot().setBackgroundResource(R.drawable.shape_radius_white_8);
            holder.binding.tvName.setTextColor(activity.getResources().getColor(R.color.black));
        } else {
            holder.binding.getRoot().setBackgroundResource(R.drawable.shape_radius_black6_8);
            holder.binding.tvName.setTextColor(activity.getResources().getColor(R.color.black_6));
        }

        // The whole row is the tap target, and the listener receives the position from this bind.
        holder.binding.getRoot().setOnClickListener(view -> {
            if (Objects.nonNull(clickListener)) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        // Example: moving from 1 to 4 refreshes rows 1 and 4 only, while setting 4 again refreshes
        // nothing.
        int prevPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (prevPosition != this.selectedPosition) {
            notifyItemChanged(prevPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the row binding so bindItem can reach the views of the holder it is given.
     */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        public ItemSelectableBinding binding;

        public SelectableViewHolder(ItemSelectableBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
