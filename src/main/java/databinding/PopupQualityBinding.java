/*
 * Inflates popup_quality with no parent: a FrameLayout root holding the quality RecyclerView and a
 * close TextView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Quality pop-up of the mobile player. */
public class PopupQualityBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final RecyclerView qualityList;
    public final TextView closeButton;

    private PopupQualityBinding(View root) {
        // The cast requires the layout's top element to be a FrameLayout; findViewById returns
        // null for any id the layout lacks, leaving that field null.
        rootView = (FrameLayout) root;
        qualityList = rootView.findViewById(R.id.quality_list);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PopupQualityBinding inflate(LayoutInflater inflater) {
        return new PopupQualityBinding(inflater.inflate(R.layout.popup_quality, null, false));
    }
}
