/*
 * Shows plain strings as gray-backed button items; bind passes each string to bindText, which sets
 * the label and background and does not use the position.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import databinding.ButtonItemBinding;

import base.BaseItemAdapter;

import java.util.List;

public class ButtonTextAdapter extends BaseItemAdapter<String, ButtonItemBinding> {
    public ButtonTextAdapter(Activity activity, List<String> data) {
        super(data, activity);
    }

    @Override
    public void bind(ButtonItemBinding binding, String data, int position) {
        bindText(binding, data, position);
    }

    @Override
    public ButtonItemBinding createViewHolder(ViewGroup parent) {
        return ButtonItemBinding.inflate(LayoutInflater.from(activity), parent, false);
    }

    /**
     * The gray background is set on every bind, so a recycled item always gets it back even if
     * other code changed the root's background.
     */
    public void bindText(ButtonItemBinding binding, String text, int position) {
        binding.buttonText.setText(text);
        binding.getRoot().setBackgroundResource(xyz.abelardo.R.drawable.input_button_gray_bg);
    }
}
