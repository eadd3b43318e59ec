/*
 * Lists the episodes of a series as numbered cells in a RecyclerView, marking episodes already
 * watched and the one currently playing, and reports taps by position. The playing mark needs both
 * selectedPosition and selectedSeason to match the bound episode. setSelectedPosition redraws just
 * the old and new rows, and setWatchedVideoIds redraws every row. setSelectedSeason and setItems
 * only store their values, so what is on screen changes only when rows are bound again.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.library_view.autosize.AutoSize;

import databinding.ItemEpisodeBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
    public List items;
    public ItemClickListener clickListener;

    public int selectedPosition;
    public int selectedSeason;
    /**
     * Video ids already watched; null is allowed and means no episode shows the watched mark.
     */
    public List watchedVideoIds;

    public final Activity activity;

    public EpisodeAdapter(List items, int selectedPosition, int selectedSeason, List watchedVideoIds, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.selectedPosition = selectedPosition;
        this.selectedSeason = selectedSeason;
        this.watchedVideoIds = watchedVideoIds;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        return new EpisodeViewHolder(ItemEpisodeBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(EpisodeViewHolder holder, int position) {
        SeriesBean episode = (SeriesBean) items.get(position);
        if (Objects.nonNull(watchedVideoIds) && watchedVideoIds.contains(episode.getVideoId())) {
            holder.binding.ivWatched.setVisibility(View.VISIBLE);
        } else {
            holder.binding.ivWatched.setVisibility(View.GONE);
        }

        // Position alone is not enough, because every season starts its positions at 0: with
        // selectedPosition 2 and selectedSeason 1, the third episode of season 2 stays unmarked.
        holder.binding.ivPlaying.setVisibility(selectedPosition == position && selectedSeason == episode.getSeason_number() ? View.VISIBLE : View.GONE);
        // Adding an empty string turns the number into text; passing the int directly to setText
        // would be read as a string resource id.
        holder.binding.tvEpisode.setText(episode.getEpisode_number() + "");

        holder.binding.layoutEpisode.setOnClickListener(view -> {
            if (Objects.nonNull(clickListener)) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only a real change refreshes rows: the old one to drop its playing mark and the new one
        // to gain it. Setting the same index does nothing.
        int prevPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (prevPosition != this.selectedPosition) {
            notifyItemChanged(prevPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    /**
     * Stores the season without notifying; the playing mark follows it on the next bind.
     */
    public void setSelectedSeason(int selectedSeason) {
        this.selectedSeason = selectedSeason;
    }

    public void setWatchedVideoIds(List watchedVideoIds) {
        this.watchedVideoIds = watchedVideoIds;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without any notify call, so rows already on screen keep the old data until
     * they are bound again.
     */
    public void setItems(List items) {
        this.items = items;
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

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public ItemEpisodeBinding binding;

        public EpisodeViewHolder(ItemEpisodeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
