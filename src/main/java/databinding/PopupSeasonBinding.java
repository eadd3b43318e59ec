/*
 * Inflates popup_season with no parent and keeps its title, close button and a ListView of
 * seasons, all found once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Season pop-up of the mobile player. */
public class PopupSeasonBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView closeButton;
    /**
     * A plain ListView, unlike the RecyclerViews of the episode, quality and speed pop-ups, so it
     * takes a ListAdapter.
     */
    public final ListView seasonList;

    private PopupSeasonBinding(View root) {
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        closeButton = rootView.findViewById(R.id.close_button);
        seasonList = rootView.findViewById(R.id.season_list);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PopupSeasonBinding inflate(LayoutInflater inflater) {
        // The root is returned detached, with no parent LayoutParams.
        return new PopupSeasonBinding(inflater.inflate(R.layout.popup_season, null, false));
    }
}
