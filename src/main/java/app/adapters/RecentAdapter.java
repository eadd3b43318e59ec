/*
 * Binds one MainRecordBean to a record card. The progress bar shows only when the record has a
 * positive total time and a play time, the poster is drawn with 12dp corners, and focus changes
 * tell the item listener and restyle the card.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.bean.MainRecordBean;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;

import java.util.List;

import base.BaseItemAdapter;
import databinding.RecordBinding;
import xyz.abelardo.R;

/**
 * "Recent" row of the For You page: watched videos (with their progress) and live channels (no
 * progress), in the record card layout. Clicks, long presses and keys go to the item listener.
 */
public class RecentAdapter extends BaseItemAdapter<MainRecordBean, RecordBinding> {

    public RecentAdapter(List<MainRecordBean> records, Activity activity) {
        super(records, activity);
    }

    @Override
    public RecordBinding createViewHolder(ViewGroup parent) {
        return RecordBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    @Override
    public void bind(RecordBinding binding, MainRecordBean item, int position) {
        // The selection checkbox of the shared card layout is never shown in this row.
        binding.checkBox.setVisibility(View.GONE);
        Integer total = item.getTotalTime();
        Integer played = item.getPlayTime();
        // Max is the total and progress is the played time, so a total of 3600 with 900 played
        // fills a quarter; a record without a positive total, such as a live channel, hides the
        // bar.
        if (total != null && total > 0 && played != null) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.progressBar.setMax(total);
            binding.progressBar.setProgress(played);
        } else {
            binding.progressBar.setVisibility(View.GONE);
        }
        binding.poster.setImage(item.getPic(), ScreenUtils2.dpToPx(12.0F));
        binding.title.setText(item.getTitle());
        // The lambda keeps the position from bind time; on focus the poster is enlarged to 1.07
        // with a white rounded background, and losing focus restores both.
        binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (listener != null) {
                    listener.onItemFocus(v, position);
                }
                binding.title.setSelected(true);
                binding.poster.setBackgroundResource(R.drawable.shape_radius_white_4_12);
                CommonUtils.postAnimateScale(binding.poster, 1.07f);
            } else {
                binding.title.setSelected(false);
                binding.poster.setBackgroundResource(R.color.transparent);
                CommonUtils.postResetScale(binding.poster);
            }
        });
    }
}
