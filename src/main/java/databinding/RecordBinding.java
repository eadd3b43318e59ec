/*
 * Builds a history tile from the record layout: poster, a check-box image, a progress bar and a
 * title. inflate lets an adapter size the tile against parent while leaving attachment to the
 * list, or adds it at once when attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Watch-history poster tile. */
public class RecordBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final CustomImageView poster;
    /**
     * An ImageView, not a CheckBox, so it carries no checked state and any selected state lives
     * outside this view.
     */
    public final ImageView checkBox;
    public final ProgressBar progressBar;
    public final TextView title;

    private RecordBinding(View root) {
        rootView = (LinearLayout) root;
        poster = rootView.findViewById(R.id.poster);
        checkBox = rootView.findViewById(R.id.check_box);
        progressBar = rootView.findViewById(R.id.progress_bar);
        title = rootView.findViewById(R.id.title);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RecordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RecordBinding(root);
    }
}
