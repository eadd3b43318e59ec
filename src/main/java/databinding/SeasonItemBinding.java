/*
 * Builds a season tab from season_item: a title text and a plain View used as the indicator.
 * inflate sizes the tab from parent and attaches it only on request.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Season tab. */
public class SeasonItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    /**
     * A bare View, so showing or hiding the indicator goes through View members such as
     * setVisibility or the background.
     */
    public final View indicator;

    private SeasonItemBinding(View root) {
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        indicator = rootView.findViewById(R.id.indicator);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SeasonItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.season_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SeasonItemBinding(root);
    }
}
