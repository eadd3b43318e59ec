/*
 * Inflates the popup_episodes layout with no parent and exposes the title, close button, two lists
 * and the download bar with its storage text and two buttons. pageList and episodeList are
 * separate RecyclerViews found under distinct ids, so each is configured on its own by the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Episode pop-up of the mobile player. */
public class PopupEpisodesBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView closeButton;
    public final RecyclerView pageList;
    public final RecyclerView episodeList;
    public final LinearLayout downloadBar;
    public final TextView storageText;
    public final TextView downloadSelectedButton;
    public final TextView downloadAllButton;

    private PopupEpisodesBinding(View root) {
        // The cast throws ClassCastException if the layout's top element is not a LinearLayout.
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        closeButton = rootView.findViewById(R.id.close_button);
        pageList = rootView.findViewById(R.id.page_list);
        episodeList = rootView.findViewById(R.id.episode_list);
        downloadBar = rootView.findViewById(R.id.download_bar);
        storageText = rootView.findViewById(R.id.storage_text);
        downloadSelectedButton = rootView.findViewById(R.id.download_selected_button);
        downloadAllButton = rootView.findViewById(R.id.download_all_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PopupEpisodesBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root's own size attributes are not applied until a caller
        // gives it LayoutParams.
        return new PopupEpisodesBinding(inflater.inflate(R.layout.popup_episodes, null, false));
    }
}
