/*
 * Shows season names in a RecyclerView, drawing the entry at selectedPosition in bold white and
 * the others in normal weight with the black_9 color, and passes taps with their position to an
 * optional listener. selectedPosition is public, and no method here notifies when it changes, so a
 * new selection appears only once rows are bound again. onCreateViewHolder inflates each row and
 * keeps its binding in currentBinding for bindItem to fill.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.autosize.AutoSize;

import databinding.ItemSeasonBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

import xyz.abelardo.R;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {
    public final List items;
    public ItemClickListener clickListener;

    public int selectedPosition;

    public final Activity activity;

    public ItemSeasonBinding currentBinding;

    public SeasonAdapter(List items, int selectedPosition, Activity activity) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.activity = activity;
    }

    @NonNull
    @Override
    public SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        currentBinding = ItemSeasonBinding.inflate(LayoutInflater.from(activity), parent, false);
        return new SeasonViewHolder(currentBinding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(SeasonViewHolder holder, int position) {
        // Keeps this row's view from being reused for another position.
        holder.setIsRecyclable(false);
        // Season names must be CharSequences; any other type throws ClassCastException.
        currentBinding.tvSeason.setText((CharSequence) items.get(position));
        if (selectedPosition == position) {
            currentBinding.tvSeason.setTextColor(activity.getResources().getColor(android.R.color.white));
            // A null typeface with a style keeps the default font family and applies only the
            // style; both branches set a weight, so neither style carries over to the other state.
            currentBinding.tvSeason.setTypeface(null, Typeface.BOLD);
        } else {
            currentBinding.tvSeason.setTextColor(activity.getResources().getColor(R.color.black_9));
            currentBinding.tvSeason.setTypeface(null, Typeface.NORMAL);
        }

        // Taps are reported only if a listener is set at the moment of the tap.
        currentBinding.tvSeason.setOnClickListener(view -> {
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
     * Holds only the root view; bindItem writes through currentBinding.
     */
    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        public SeasonViewHolder(View view) {
            super(view);
        }
    }
}
