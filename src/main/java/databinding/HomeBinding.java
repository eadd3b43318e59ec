/*
 * Inflates the home layout and holds references to its top bar, tab list, message badge views,
 * update indicator views, fragment container and update mask. The fields are final and set once in
 * the private constructor, which inflate calls after building the tree. Callers then reach every
 * view through these fields instead of searching the hierarchy.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.view.TriangleView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Home page: tab row with message badge and update progress over the page container. */
public class HomeBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final LinearLayout topBar;
    public final TvRecyclerView tabList;
    public final LinearLayout messageLayout;
    public final TextView messageIcon;
    public final TriangleView messageCount;
    public final LinearLayout updateLayout;
    public final ImageView updateIcon;
    public final TextView updateText;
    public final ProgressBar updateProgress;
    public final FrameLayout fragmentContainer;
    public final View updateMask;

    private HomeBinding(View root) {
        // The root must be a FrameLayout or the cast throws. Any id missing from the layout leaves
        // its field null, and nothing here checks for that.
        rootView = (FrameLayout) root;
        topBar = rootView.findViewById(R.id.top_bar);
        tabList = rootView.findViewById(R.id.tab_list);
        messageLayout = rootView.findViewById(R.id.message_layout);
        messageIcon = rootView.findViewById(R.id.message_icon);
        messageCount = rootView.findViewById(R.id.message_count);
        updateLayout = rootView.findViewById(R.id.update_layout);
        updateIcon = rootView.findViewById(R.id.update_icon);
        updateText = rootView.findViewById(R.id.update_text);
        updateProgress = rootView.findViewById(R.id.update_progress);
        fragmentContainer = rootView.findViewById(R.id.fragment_container);
        updateMask = rootView.findViewById(R.id.update_mask);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach the view. With attachToParent true, a null parent
        // would throw at addView; with false, the caller adds the root itself.
        View root = inflater.inflate(R.layout.home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new HomeBinding(root);
    }
}
