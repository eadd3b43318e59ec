/*
 * Holds the views of the subscription status dialog. inflate builds the LinearLayout root with no
 * parent. The constructor resolves the avatar and account name, the expiry row, the service list,
 * the preview image, the error layout, a loading ProgressBar and a tip text.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Subscription status dialog: account, renewal services and preview. */
public class VipStatusDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView ivAvatar;
    public final TextView tvAccountName;
    /**
     * Expiry, service, preview and error parts each have their own LinearLayout field next to
     * their content views, so each part can be shown or hidden through one field.
     */
    public final LinearLayout layoutExpiredAt;
    public final TextView tvExpiredAt;
    public final LinearLayout layoutService;
    /**
     * rvService is a TvRecyclerView; the binding looks it up but sets no adapter.
     */
    public final TvRecyclerView rvService;
    public final LinearLayout layoutPreview;
    public final ImageView ivPreview;
    public final LinearLayout layoutError;
    public final ProgressBar loadingView;
    public final TextView tvTip;

    private VipStatusDialogBinding(View root) {
        rootView = (LinearLayout) root;
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvAccountName = rootView.findViewById(R.id.tv_account_name);
        layoutExpiredAt = rootView.findViewById(R.id.layout_expired_at);
        tvExpiredAt = rootView.findViewById(R.id.tv_expired_at);
        layoutService = rootView.findViewById(R.id.layout_service);
        rvService = rootView.findViewById(R.id.rv_service);
        layoutPreview = rootView.findViewById(R.id.layout_preview);
        ivPreview = rootView.findViewById(R.id.iv_preview);
        layoutError = rootView.findViewById(R.id.layout_error);
        loadingView = rootView.findViewById(R.id.loading_view);
        tvTip = rootView.findViewById(R.id.tv_tip);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static VipStatusDialogBinding inflate(LayoutInflater inflater) {
        return new VipStatusDialogBinding(inflater.inflate(R.layout.vip_status_dialog, null, false));
    }
}
