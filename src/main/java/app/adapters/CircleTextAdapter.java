/*
 * Shows strings as large circular labels whose background switches between a red and a black
 * circle as the text view gains or loses focus. bindItem sets the text and size and attaches that
 * focus handler.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import databinding.CircleItemBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class CircleTextAdapter extends BaseItemAdapter<String, CircleItemBinding> {
    public CircleTextAdapter(List<String> data, Activity activity) {
        super(data, activity);
    }

    @Override
    public void bind(CircleItemBinding binding, String data, int position) {
        bindItem(binding, data, position);
    }

    @Override
    public CircleItemBinding createViewHolder(ViewGroup parent) {
        return CircleItemBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    /**
     * Static because it reads only the binding. This handler does not report focus to the
     * adapter's listener.
     */
    public static void onFocusChanged(CircleItemBinding binding, View v, boolean hasFocus) {
        binding.circleText.setBackgroundResource(hasFocus ? R.drawable.shape_circle_red : R.drawable.shape_circle_black_3);
    }

    public void bindItem(CircleItemBinding binding, String text, int position) {
        binding.circleText.setText(text);
        // The single-argument setTextSize takes scaled pixels, so this is 32sp.
        binding.circleText.setTextSize(32);
        // The listener sits on circleText rather than the root, so only focus on the text view
        // itself changes the circle.
        binding.circleText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(binding, v, hasFocus));
    }

}
