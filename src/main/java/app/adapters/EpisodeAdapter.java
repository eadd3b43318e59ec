/*
 * Shows episode cards from SeriesBean items. A null item is drawn as a shimmer placeholder with an
 * empty title, no progress and no focus listener. A real item gets its cover, an "E<number>:
 * <name>" title, a progress bar and a focus listener. Focus gain shows the play icon and switches
 * the frame and title backgrounds to their highlighted drawables; focus loss reverses this. Focus
 * is also reported to the inherited listener.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.data.db.bean.SeriesBean;

import databinding.EpisodeItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class EpisodeAdapter extends BaseItemAdapter<SeriesBean, EpisodeItemBinding> {
    public EpisodeAdapter(List<SeriesBean> data, Activity activity) {
        super(data, activity);
    }

    @Override
    public void bind(EpisodeItemBinding binding, SeriesBean data, int position) {
        bindItem(binding, data, position);
    }


    @Override
    public EpisodeItemBinding createViewHolder(ViewGroup parent) {
        return EpisodeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }


    /**
     * The title's selected state is turned on with focus and off without it, alongside the
     * background swap.
     */
    public final void onFocusChanged(int position, EpisodeItemBinding binding, View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(v, position);
            }
            binding.playIcon.setVisibility(View.VISIBLE);
            binding.frame.setBackgroundResource(R.drawable.shape_main_3);
            binding.titleText.setSelected(true);
            binding.titleText.setBackgroundResource(R.drawable.shape_main_bottom);
        } else {
            binding.playIcon.setVisibility(View.GONE);
            binding.frame.setBackgroundResource(R.color.transparent);
            binding.titleText.setSelected(false);
            binding.titleText.setBackgroundResource(R.drawable.shape_black_99_bottom);
        }
    }

    public void bindItem(EpisodeItemBinding binding, SeriesBean item, int position) {
        // The placeholder branch does not touch the focus listener, so a recycled view keeps the
        // one from its previous bind.
        if (item == null) {
            binding.coverImage.setShimmerImage();
            binding.progressBar.setProgress(0);
            binding.titleText.setText("");
            binding.titleText.setBackgroundResource(R.color.transparent);
            binding.playIcon.setVisibility(View.GONE);
            binding.frame.setBackgroundResource(R.color.transparent);
        } else {
            // This plain title background applies until the first focus change replaces it with
            // shape_main_bottom or shape_black_99_bottom.
            binding.titleText.setBackgroundResource(R.color.black_99);

            // Progress is shown only when currentDuration > 0, else cleared. It is shown against runtime, so
            // runtime 3000 and current 1500 fill half the bar.
            if (item.getCurrentDuration() > 0) {
                binding.progressBar.setMax(item.getRuntime());
                binding.progressBar.setProgress(item.getCurrentDuration());
            } else {
                binding.progressBar.setProgress(0);
            }
            // Only the icon's background is set here. Its visibility is left to onFocusChanged, so
            // a newly bound real item shows the icon only after it gains focus.
            binding.playIcon.setBackgroundResource(R.mipmap.play_icon);
            binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(position, binding, v, hasFocus));
            // Episode 3 named "Pilot" gives "E3: Pilot".
            String titleStr = "E" + item.getEpisode_number() + ": " + item.getName();

            binding.titleText.setText(titleStr);
            binding.coverImage.setImage(item.getCover(), 10);
        }
    }


}
