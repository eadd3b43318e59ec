/*
 * Inflates subtitle_menu with no parent and exposes a subtitle preview TextView, three size rows,
 * a delay stepper and two switch images. Each size choice is a LinearLayout row with its own
 * TextView label, so marking a choice means updating the row and its label together. This class
 * holds no delay value; code using it writes the readout into tvDelay.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Subtitle menu of the TV player: size, delay, background and decoder switches. */
public class SubtitleMenuBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * This TextView is found under the subtitle_view id in this layout and is separate from the
     * SubtitleView fields of PlayerViewBinding.
     */
    public final TextView subtitleView;
    public final LinearLayout viewSmall;
    public final TextView tvSmall;
    public final LinearLayout viewMedium;
    public final TextView tvMedium;
    public final LinearLayout viewLarge;
    public final TextView tvLarge;
    public final TextView btnDelayMinus;
    public final TextView tvDelay;
    public final TextView btnDelayPlus;
    /**
     * Both switches are ImageViews with no checked state of their own.
     */
    public final ImageView ivSubtitleBgSwitch;
    public final ImageView ivHardwareSwitch;

    private SubtitleMenuBinding(View root) {
        rootView = (LinearLayout) root;
        subtitleView = rootView.findViewById(R.id.subtitle_view);
        viewSmall = rootView.findViewById(R.id.view_small);
        tvSmall = rootView.findViewById(R.id.tv_small);
        viewMedium = rootView.findViewById(R.id.view_medium);
        tvMedium = rootView.findViewById(R.id.tv_medium);
        viewLarge = rootView.findViewById(R.id.view_large);
        tvLarge = rootView.findViewById(R.id.tv_large);
        btnDelayMinus = rootView.findViewById(R.id.btn_delay_minus);
        tvDelay = rootView.findViewById(R.id.tv_delay);
        btnDelayPlus = rootView.findViewById(R.id.btn_delay_plus);
        ivSubtitleBgSwitch = rootView.findViewById(R.id.iv_subtitle_bg_switch);
        ivHardwareSwitch = rootView.findViewById(R.id.iv_hardware_switch);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SubtitleMenuBinding inflate(LayoutInflater inflater) {
        return new SubtitleMenuBinding(inflater.inflate(R.layout.subtitle_menu, null, false));
    }
}
