/*
 * Gives the My Cloud screen one TextView per shown value and a back button, all looked up once by
 * id when inflate builds the binding, so filling the page needs no further tree searches.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** My Cloud: account, service state, expiry, data version, last update and a back button. */
public class ActivityMyCloudBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvAccount;
    public final TextView tvState;
    public final TextView tvExpiry;
    public final TextView tvVersion;
    public final TextView tvLastUpdate;
    public final TextView btnBack;

    private ActivityMyCloudBinding(View root) {
        // Throws ClassCastException if activity_my_cloud's top element is not a LinearLayout;
        // absent ids leave their fields null.
        rootView = (LinearLayout) root;
        tvAccount = rootView.findViewById(R.id.tv_account);
        tvState = rootView.findViewById(R.id.tv_state);
        tvExpiry = rootView.findViewById(R.id.tv_expiry);
        tvVersion = rootView.findViewById(R.id.tv_version);
        tvLastUpdate = rootView.findViewById(R.id.tv_last_update);
        btnBack = rootView.findViewById(R.id.btn_back);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMyCloudBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent; the caller attaches the root.
        return new ActivityMyCloudBinding(inflater.inflate(R.layout.activity_my_cloud, null, false));
    }
}
