/*
 * Holds the tag picker's heading text and choice list, found once by id so the screen can set the
 * title and fill the list directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Tag picker: a heading over the list of choices. */
public class ActivitySelectTagBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TvRecyclerView recyclerView;

    private ActivitySelectTagBinding(View root) {
        // Throws ClassCastException unless the top element is a LinearLayout; a missing id leaves
        // the field null.
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySelectTagBinding inflate(LayoutInflater inflater) {
        return new ActivitySelectTagBinding(inflater.inflate(R.layout.activity_select_tag, null, false));
    }
}
