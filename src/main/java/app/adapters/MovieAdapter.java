/*
 * Binds MyListBean items into MovieBinding cards with a title, a poster and a rating badge that
 * shows only for a numeric vote average. Each bind attaches a focus listener and a click listener.
 * Focus highlights and scales the card and reports the poster view to the adapter listener. A
 * click opens the item's video info page by id and source type.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.syvenor.bean.MyListBean;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;

import databinding.MovieBinding;

import base.BaseItemAdapter;

import java.util.List;
import java.util.Locale;

import xyz.abelardo.R;

public class MovieAdapter extends BaseItemAdapter<MyListBean, MovieBinding> {
    public MovieAdapter(List<MyListBean> dataList, Activity activity) {
        super(dataList,activity);
    }
    @Override
    public void bind(MovieBinding binding,MyListBean item,  int position) {
        bindMovie(binding,item,position);
    }

    @Override
    public MovieBinding createViewHolder(ViewGroup parent) {
        return MovieBinding.inflate(LayoutInflater.from(activity),parent,false);
    }

    public final void onFocusChanged(MovieBinding binding, int position, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                // The listener gets the poster view, not the focused card root passed in as v.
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
    public final void onItemClick( MyListBean item, View view) {
        CommonUtils.openVideoInfo(activity, item.getId(),  item.getSourceType());
    }
    public void bindMovie(MovieBinding binding, MyListBean item, int position) {
        // Only the "ar" locale swaps the rating badge background to the right-rounded shape.
        if (AppContextHolder.getInstance().getLocale().equals("ar")){
            binding.ratingLayout.setBackgroundResource(R.drawable.shape_radius_rating_right);
        }
        // An empty or missing rating hides the badge. A non-numeric value is logged, the badge
        // stays hidden and binding continues.
        binding.ratingLayout.setVisibility(View.GONE);
        if (item.getVoteAverage() != null && !item.getVoteAverage().isEmpty()) {
            try {
                double voteAverageValue = Double.parseDouble(item.getVoteAverage());
                binding.ratingLayout.setVisibility(View.VISIBLE);
                // The value is formatted to one decimal in the default locale, so "8.46" shows as
                // 8.5, with a comma as separator in locales that use one.
                binding.ratingText.setText(String.format(Locale.getDefault(), "%.1f", voteAverageValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        binding.title.setText(item.getTitle());
        // The wide backdrop is used when present, and a null or empty one falls back to the
        // regular backdrop path. The second argument is 12dp converted to pixels.
        binding.poster.setImage((item.getWideBackdropPath() != null && !item.getWideBackdropPath().isEmpty()) ? item.getWideBackdropPath() : item.getBackdropPath(), ScreenUtils2.dpToPx(12.0F));
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, position, v, hasFocus));
        binding.getRoot().setOnClickListener(v -> onItemClick(item, v));
    }
}
