/*
 * Shows each string of the list in a single text view, with no focus or click handling of its own.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import databinding.PlainTextBinding;

import base.BaseItemAdapter;

import java.util.List;

public class PlainTextAdapter extends BaseItemAdapter {

    /**
     * Takes the activity first, unlike the base constructor, and passes the arguments to it in the
     * order it expects.
     */
    public PlainTextAdapter(Activity activity, List<String> dataList) {
        super(dataList, activity);
    }

    @NonNull
    @Override
    public PlainTextBinding createViewHolder(@NonNull ViewGroup parent) {
        return PlainTextBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(ViewBinding holder, Object text, int position) {
        // Items must be Strings, or this cast throws ClassCastException.
        bindText((PlainTextBinding) holder, (String) text, position);
    }

    public void bindText(PlainTextBinding holder, String text, int position) {
        holder.text.setText(text);
    }
}
