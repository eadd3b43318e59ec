/*
 * Binds RecordEntity items into cards with a title, a poster and a progress bar of play time
 * against total time. The public showProgress flag switches the adapter into a selection mode:
 * bound rows show a checkbox, focus also scales the checkbox, and a click goes to the adapter
 * listener. Outside that mode a click opens the player for the record.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;

import databinding.RecordBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class RecordAdapter extends BaseItemAdapter<RecordEntity, RecordBinding> {

    /**
     * Focus and click read this flag at once, but checkbox visibility is set only in bindRecord,
     * so rows must be rebound after it changes.
     */
    public boolean showProgress = false;

    public RecordAdapter(List<RecordEntity> dataList, Activity activity) {
        super(dataList,activity);
    }

    @Override
    public void bind(RecordBinding binding,RecordEntity item, int position) {
        bindRecord(binding,item, position);

    }

    @Override
    public RecordBinding createViewHolder(ViewGroup parent) {
        return RecordBinding.inflate(LayoutInflater.from(activity),parent,false);
    }

    public final void onFocusChanged(int position, RecordBinding holder, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            holder.title.setSelected(true);
            holder.poster.setBackgroundResource(R.drawable.shape_radius_white_4_12);

            // Only the poster scales here, not the card root as in MovieAdapter.
            CommonUtils.postAnimateScale(holder.poster, 1.07f);
            if (showProgress) {
                CommonUtils.postAnimateScale(holder.checkBox, 1.07f);
            }
        } else {
            holder.title.setSelected(false);
            holder.poster.setBackgroundResource(R.color.transparent);

            CommonUtils.postResetScale(holder.poster);
            if (showProgress) {
                CommonUtils.postResetScale(holder.checkBox);
            }
        }
    }
    public final void onItemClick(int position, RecordEntity item, View view) {
        if (showProgress) {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        } else {
            // A click starts playback with the record's video id, series id, play time, subtitle
            // delay and hardware-decode setting, and the listener is not told.
            CommonUtils.openPlayer(
                    activity,
                    CommonUtils.selectBitrateSource(null),
                    item.getVideoId(),
                    item.getSeriesId(),
                    item.getPlayTime(),
                    null,
                    item.getSubtitleDelay(),
                    item.getHardwareDecode()
            );
        }
    }
    public void bindRecord(RecordBinding binding, RecordEntity item, int position) {
        binding.checkBox.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // Example: a total time of 3600 and a play time of 900 fill a quarter of the bar.
        binding.progressBar.setMax(item.getTotalTime());
        binding.progressBar.setProgress(item.getPlayTime());
        binding.poster.setImage(item.getVideoPic(), ScreenUtils2.dpToPx(12.0F));
        binding.title.setText(item.getTitle());

        binding.getRoot().setOnFocusChangeListener((v, hasFocus) ->
                onFocusChanged(position, binding, v, hasFocus));
        binding.getRoot().setOnClickListener(v -> onItemClick(position, item, v));
    }
}
