/*
 * Inflates the cloud page and caches its header binding, tab list, two cloud buttons, share
 * layout, version text and last-update text. The header view is found by id and handed to
 * ItemBadgeBinding.bind, so this binding holds a nested binding rather than a raw view; the rest
 * are plain lookups done once in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBadgeBinding;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** My Cloud page: tabs, cloud buttons and version information. */
public class CloudBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ItemBadgeBinding header;
    public final RecyclerView tabList;
    public final TextView myCloudButton;
    public final TextView addShareButton;
    public final LinearLayout shareLayout;
    public final TextView versionText;
    public final TextView lastUpdateText;

    private CloudBinding(View root) {
        rootView = (LinearLayout) root;
        // The nested binding is created at construction, so header refers to the same view tree as
        // rootView for the life of this object.
        header = ItemBadgeBinding.bind(rootView.findViewById(R.id.header));
        tabList = rootView.findViewById(R.id.tab_list);
        myCloudButton = rootView.findViewById(R.id.my_cloud_button);
        addShareButton = rootView.findViewById(R.id.add_share_button);
        shareLayout = rootView.findViewById(R.id.share_layout);
        versionText = rootView.findViewById(R.id.version_text);
        lastUpdateText = rootView.findViewById(R.id.last_update_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CloudBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.cloud, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CloudBinding(root);
    }
}
