/*
 * Shows VideoJoin entries in a RecyclerView as cards with a cover image, a title and an optional
 * rating badge, and reports card taps by position to an optional listener. Each bind sets the card
 * and cover height to 465dp converted to pixels, passes the cover picture to the image view, and
 * chooses the badge background for the "ar" locale. The rating badge is hidden first and shown
 * again only when the vote average parses.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.data.db.VideoJoin;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.ScreenUtils2;

import databinding.ItemVideoJoinBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

import xyz.abelardo.R;

public class VideoJoinAdapter extends RecyclerView.Adapter<VideoJoinAdapter.VideoJoinViewHolder> {
    /**
     * Raw list whose elements must all be VideoJoin, since bindItem casts each one.
     */
    public final List items;
    public ItemClickListener clickListener;

    public final Activity activity;

    public VideoJoinAdapter(List items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @NonNull
    @Override
    public VideoJoinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        ItemVideoJoinBinding binding = ItemVideoJoinBinding.inflate(LayoutInflater.from(activity), parent, false);
        return new VideoJoinViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoJoinViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(VideoJoinViewHolder holder, int position) {
        VideoJoin videoJoin = (VideoJoin) items.get(position);
        // Card and cover heights are set on every bind from 465dp through ScreenUtils2.dpToPx, so
        // every row gets that height whatever the layout file declares.
        ViewGroup.LayoutParams layoutParams = holder.binding.layoutCard.getLayoutParams();
        layoutParams.height = ScreenUtils2.dpToPx((465f));
        holder.binding.layoutCard.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParamsCover = holder.binding.ivCover.getLayoutParams();
        layoutParamsCover.height = ScreenUtils2.dpToPx((465f));
        holder.binding.ivCover.setLayoutParams(layoutParamsCover);
        // The second argument is 12dp converted to pixels by the same helper.
        holder.binding.ivCover.setImage(videoJoin.getVideoPic(), ScreenUtils2.dpToPx(12f));
        holder.binding.tvTitle.setText((videoJoin).getTitle());
        // Uses equals, so only the exact locale string "ar" gets the alternate badge background;
        // for any other locale the layout's own background stays.
        if (AppContextHolder.getInstance().getLocale().equals("ar")) {
            holder.binding.layoutRating.setBackgroundResource(R.drawable.shape_radius_rating_right_mobile);
        }
        // The rating shows only when the vote average parses as a number. For example, "7.26"
        // displays as "7.3". An unparseable value is logged, and the rating stays hidden.
        holder.binding.layoutRating.setVisibility(View.GONE);
        if (Objects.nonNull(videoJoin.getVoteAverage()) && !videoJoin.getVoteAverage().isEmpty()) {
            try {
                double value = Double.parseDouble(videoJoin.getVoteAverage());
                holder.binding.layoutRating.setVisibility(View.VISIBLE);
                // %.1f formats with the default locale, so the decimal separator can be a comma on
                // some devices.
                holder.binding.tvRating.setText(String.format("%.1f", value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is read at tap time, so it may be set after the rows are bound.
        holder.binding.getRoot().setOnClickListener(view -> {
            if (Objects.nonNull(clickListener)) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the binding so bindItem reaches the card's views without looking them up.
     */
    public static class VideoJoinViewHolder extends RecyclerView.ViewHolder {
        public ItemVideoJoinBinding binding;

        public VideoJoinViewHolder(ItemVideoJoinBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
