/*
 * Binds VideoJoin items into poster cards sized from a fixed itemWidth and treats null items as
 * loading slots that show a shimmer. Each real card gets a rating badge, a title, a new-release
 * badge from isNewRelease, and focus and click listeners. A click notifies the adapter listener
 * and then opens the video info page. The base adapter's footer view serves as a loading row:
 * setLoading adds it at the last position or removes it, and getPlaceholderIndex finds it.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.data.db.VideoJoin;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;

import databinding.FooterBinding;
import databinding.VideoBinding;

import base.BaseItemAdapter;

import java.util.List;
import java.util.Locale;

import xyz.abelardo.R;

public class VideoAdapter extends BaseItemAdapter<VideoJoin, VideoBinding> {

    public boolean showPlaceholder = false;
    /**
     * Poster width in pixels, from which the poster height is derived at bind time.
     */
    public final int itemWidth;



    public VideoAdapter(Activity activity,List<VideoJoin> dataList,  int itemWidth) {
        super(dataList,activity);
        this.itemWidth = itemWidth;
    }
    /**
     * Stable ids and the footer exclude each other: with stable ids the footer is disabled, and
     * without them it is enabled.
     */
    public VideoAdapter(Activity activity,List<VideoJoin> dataList,  int itemWidth, boolean hasStableIds,boolean showPlaceholder) {
        super(dataList,activity,hasStableIds);
        this.itemWidth = itemWidth;
        if (hasStableIds){
            setHasStableIds(true);
        }
        setFooterEnabled(!hasStableIds);
        this.showPlaceholder = showPlaceholder;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }
    @Override
    public void bind(VideoBinding binding, VideoJoin item,  int position) {
        bindVideo(binding,item,position);
    }

    @Override
    public VideoBinding createViewHolder(ViewGroup parent) {
        return VideoBinding.inflate(LayoutInflater.from(activity),parent,false);
    }

    private int getPlaceholderIndex() {
        // -1 means no footer. Otherwise the footer sits at the last adapter position.
        return footer == null ? -1 : getItemCount() - 1;
    }
    public void bindVideo(VideoBinding binding, VideoJoin item, int position) {
        // The item parameter is not used. The row is read again from items by position, and it may
        // be null.
        VideoJoin videoJoin = items.get(position);
        ViewGroup.LayoutParams layoutParams = binding.poster.getLayoutParams();
        layoutParams.width = itemWidth;
        // Example: with itemWidth 200 and showPlaceholder false, the poster is 300 pixels tall.
        // With showPlaceholder true, the 0.5647058823529412 factor gives a shape wider than it is
        // tall.
        layoutParams.height = (int) (itemWidth * (showPlaceholder ? 0.5647058823529412 : 1.5));
        binding.poster.setLayoutParams(layoutParams);
        if (videoJoin == null) {
            // A null slot gets only the sized shimmer, with no title, badges or listeners.
            binding.poster.setShimmerImage();
        } else {
            ViewGroup.LayoutParams titleLayoutParams = binding.title.getLayoutParams();
            titleLayoutParams.width = itemWidth;
            binding.title.setLayoutParams(titleLayoutParams);
            if (videoJoin.getVideoPic() == null || videoJoin.getVideoPic().isEmpty()) {
                // Without a picture, the root is given a fixed height of the poster height plus
                // 40dp.
                RecyclerView.LayoutParams layoutParams1 = (RecyclerView.LayoutParams) binding.getRoot().getLayoutParams();
                layoutParams1.width = itemWidth;
                layoutParams1.height = (int) (itemWidth * (showPlaceholder ? 0.5647058823529412 : 1.5)) + ScreenUtils2.dpToPx(40.0F);
                binding.getRoot().setLayoutParams(layoutParams1);
            }
            if (AppContextHolder.getInstance().getLocale().equals("ar")) {
                binding.ratingLayout.setBackgroundResource(R.drawable.shape_radius_rating_right);
                binding.newBadge.setBackgroundResource(R.drawable.shape_radius_rating_right);
            }

            binding.ratingLayout.setVisibility(View.GONE);
            if (videoJoin.getVoteAverage() != null && !videoJoin.getVoteAverage().isEmpty()) {
                try {
                    double voteAverageValue = Double.parseDouble(videoJoin.getVoteAverage());
                    binding.ratingLayout.setVisibility(View.VISIBLE);
                    binding.ratingText.setText(String.format(Locale.getDefault(), "%.1f", voteAverageValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            binding.title.setText(videoJoin.getTitle());
            binding.poster.setImage(videoJoin.getVideoPic(), ScreenUtils2.dpToPx(12.0F));
            binding.newBadge.setVisibility(isNewRelease(videoJoin.getStatus(), videoJoin.getUpdatedAt()) ? View.VISIBLE : View.GONE);
            binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, position, v, hasFocus));
            binding.getRoot().setOnClickListener(view2 -> onItemClick(position, videoJoin, view2));
        }
    }


    public void setLoading(boolean loading) {
        int placeholderIndex = getPlaceholderIndex();
        if (loading) {
            // The footer is added only when none is present, so repeated calls insert a single
            // row.
            if (footer == null && placeholderIndex == -1) {
                FooterBinding binding = FooterBinding.inflate(activity.getLayoutInflater());
                setFooter(binding.getRoot());
                notifyItemInserted(getItemCount() - 1);
            }
        } else if (footer != null && placeholderIndex != -1) {
            // The index is taken before footer is cleared, because getPlaceholderIndex returns -1
            // once footer is null.
            notifyItemRemoved(placeholderIndex);
            footer = null;
        }
    }

    public boolean isNewRelease(Integer status, int updatedAtUnix) {
        if (status == null) return false;
        // The 1000L multiplier makes the product a long, since a seconds value such as
        // 1,700,000,000 times 1000 would overflow an int.
        long updatedAtMillis = updatedAtUnix * 1000L; // Convert to milliseconds
        long currentTimeMillis = System.currentTimeMillis();
        long twoDaysMillis = 48 * 60 * 60 * 1000; // 48 hours in milliseconds

        // Only status 2 counts. Example: an update 24 hours ago gives 86,400,000 ms, under the
        // 172,800,000 ms window, so the badge shows. A null status returns false before any time
        // arithmetic.
        return status == 2 && (currentTimeMillis - updatedAtMillis) < twoDaysMillis;
    }


    public final void onFocusChanged(VideoBinding binding, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(binding.poster, position);
            }
            binding.title.setSelected(true);
            binding.poster.setBackgroundResource(R.drawable.shape_radius_white_4_12);
            CommonUtils.postAnimateScale(binding.getRoot(), 1.07f);
        } else {
            binding.title.setSelected(false);
            binding.poster.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            CommonUtils.postResetScale(binding.getRoot());
        }
    }
    public final void onItemClick(int position, VideoJoin item, View view) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
        // Opens by getVideoId after the listener, which is called only when set.
        CommonUtils.openVideoInfo(this.activity, item.getVideoId(), item.getSourceType());
    }
}
