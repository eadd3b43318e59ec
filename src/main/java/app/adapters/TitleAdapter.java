/*
 * Shows each string of the list as plain text in one text view, with no focus or click handling.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import databinding.TitleBinding;

import base.BaseItemAdapter;

import java.util.List;

public class TitleAdapter extends BaseItemAdapter {

    public TitleAdapter(List<String> dataList, Activity activity) {
        super(dataList, activity);
    }

    @Override
    public TitleBinding createViewHolder(@NonNull ViewGroup parent) {
        return TitleBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(ViewBinding holder, Object title, int position) {
        // Items must be Strings, or this cast throws ClassCastException.
        bindTitle((TitleBinding) holder, (String) title, position);
    }

    public void bindTitle(TitleBinding holder, String title, int position) {
        holder.text.setText(title);
    }
}
