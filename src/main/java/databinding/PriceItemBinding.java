/*
 * Builds a plan row from price_item: a LinearLayout root with an inner container, name and price
 * texts, and an ArrowIndicatorView. inflate takes LayoutParams from parent without attaching and
 * adds the root only when attachToParent is true, which requires a non-null parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.view.ArrowIndicatorView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Subscription plan row. */
public class PriceItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * container is a child found by id, distinct from the root returned by getRoot.
     */
    public final LinearLayout container;
    public final TextView nameText;
    public final TextView priceText;
    public final ArrowIndicatorView indicator;

    private PriceItemBinding(View root) {
        rootView = (LinearLayout) root;
        container = rootView.findViewById(R.id.container);
        nameText = rootView.findViewById(R.id.name_text);
        priceText = rootView.findViewById(R.id.price_text);
        indicator = rootView.findViewById(R.id.indicator);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PriceItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.price_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PriceItemBinding(root);
    }
}
