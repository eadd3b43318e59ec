/*
 * Inflates popup_subtitle_settings with no parent and exposes the controls of a subtitle pop-up:
 * three size choices, a delay stepper and two switches. Each size choice is a pair of a plain View
 * circle and a TextView label, so marking the selected size means updating both views of one pair.
 * The switches are ImageViews, not CompoundButtons, so they have no checked state of their own and
 * any on or off state must be kept outside these views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Subtitle settings pop-up of the mobile player. */
public class PopupSubtitleSettingsBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * Typed as View, not ImageView, so only View members such as background or selected state are
     * reachable without a cast.
     */
    public final View sizeSmallCircle;
    public final TextView sizeSmallText;
    public final View sizeMediumCircle;
    public final TextView sizeMediumText;
    public final View sizeLargeCircle;
    public final TextView sizeLargeText;
    public final TextView delayMinusButton;
    public final TextView delayText;
    public final TextView delayPlusButton;
    public final ImageView backgroundSwitch;
    public final ImageView hardwareDecodeSwitch;

    private PopupSubtitleSettingsBinding(View root) {
        rootView = (LinearLayout) root;
        sizeSmallCircle = rootView.findViewById(R.id.size_small_circle);
        sizeSmallText = rootView.findViewById(R.id.size_small_text);
        sizeMediumCircle = rootView.findViewById(R.id.size_medium_circle);
        sizeMediumText = rootView.findViewById(R.id.size_medium_text);
        sizeLargeCircle = rootView.findViewById(R.id.size_large_circle);
        sizeLargeText = rootView.findViewById(R.id.size_large_text);
        delayMinusButton = rootView.findViewById(R.id.delay_minus_button);
        delayText = rootView.findViewById(R.id.delay_text);
        delayPlusButton = rootView.findViewById(R.id.delay_plus_button);
        backgroundSwitch = rootView.findViewById(R.id.background_switch);
        hardwareDecodeSwitch = rootView.findViewById(R.id.hardware_decode_switch);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PopupSubtitleSettingsBinding inflate(LayoutInflater inflater) {
        return new PopupSubtitleSettingsBinding(inflater.inflate(R.layout.popup_subtitle_settings, null, false));
    }
}
