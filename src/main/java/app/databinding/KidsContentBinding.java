/*
 * Wraps an inflated kids_content layout. inflate builds the view tree, and the private constructor
 * looks up each child once by id into a final field, so callers reach the views without further
 * lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Kids page header: hero video info, banner row and the topic grid. */
public class KidsContentBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * These fields are final and set only by the constructor, which only inflate calls.
     */
    public final CustomImageView c;
    public final View o;
    public final ProgressBar l;
    public final View x;
    public final LinearLayout k;
    public final CustomImageView d;
    public final TextView w;
    public final TextView t;
    public final TextView q;
    public final TextView u;
    public final TextView s;
    public final TextView r;
    public final ImageView b;
    public final TextView p;
    public final ImageView f;
    public final TextView v;
    public final TextView y;
    public final TvRecyclerView m;
    public final RecyclerView n;

    private KidsContentBinding(View root) {
        // The layout's root must be a LinearLayout, else this cast throws ClassCastException; a
        // missing id leaves its field null, since findViewById returns null.
        rootView = (LinearLayout) root;
        c = rootView.findViewById(R.id.backdrop_image);
        o = rootView.findViewById(R.id.placeholder_view);
        l = rootView.findViewById(R.id.loading_view);
        x = rootView.findViewById(R.id.placeholder_title);
        k = rootView.findViewById(R.id.info_layout);
        d = rootView.findViewById(R.id.logo_image);
        w = rootView.findViewById(R.id.title_text);
        t = rootView.findViewById(R.id.rating_text);
        q = rootView.findViewById(R.id.certificate_text);
        u = rootView.findViewById(R.id.year_text);
        s = rootView.findViewById(R.id.runtime_text);
        r = rootView.findViewById(R.id.description_text);
        b = rootView.findViewById(R.id.audio_icon);
        p = rootView.findViewById(R.id.audio_list);
        f = rootView.findViewById(R.id.subtitle_icon);
        v = rootView.findViewById(R.id.language_hint);
        y = rootView.findViewById(R.id.banner_title);
        m = rootView.findViewById(R.id.banner_list);
        n = rootView.findViewById(R.id.kids_grid);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static KidsContentBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the layout_ attributes of the XML root are not applied;
        // whoever adds the root to a container sets its layout params or gets that container's
        // defaults.
        return new KidsContentBinding(inflater.inflate(R.layout.kids_content, null, false));
    }
}
