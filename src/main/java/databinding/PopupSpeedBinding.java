/*
 * Inflates popup_speed with no parent and exposes two speed controls side by side, a RecyclerView
 * list and a SeekBar, plus a close button.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Speed pop-up of the mobile player. */
public class PopupSpeedBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final RecyclerView speedList;
    /**
     * Nothing here links the SeekBar to speedList, so keeping the two in step is the caller's job.
     */
    public final SeekBar speedSeekBar;
    public final TextView closeButton;

    private PopupSpeedBinding(View root) {
        // Throws ClassCastException if the top element is not a FrameLayout.
        rootView = (FrameLayout) root;
        speedList = rootView.findViewById(R.id.speed_list);
        speedSeekBar = rootView.findViewById(R.id.speed_seek_bar);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PopupSpeedBinding inflate(LayoutInflater inflater) {
        return new PopupSpeedBinding(inflater.inflate(R.layout.popup_speed, null, false));
    }
}
