/*
 * Holds the views of the account info dialog. inflate builds the LinearLayout root without a
 * parent. The constructor resolves the avatar and the account name, account, uid, VIP type and
 * expiry texts, so the dialog fills them through fields.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Account info dialog. */
public class AccountInfoDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView ivAvatar;
    public final TextView tvAccountName;
    public final TextView tvAccount;
    public final TextView tvUid;
    public final TextView tvVipType;
    public final TextView tvExpiredAt;

    private AccountInfoDialogBinding(View root) {
        rootView = (LinearLayout) root;
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvAccountName = rootView.findViewById(R.id.tv_account_name);
        tvAccount = rootView.findViewById(R.id.tv_account);
        tvUid = rootView.findViewById(R.id.tv_uid);
        tvVipType = rootView.findViewById(R.id.tv_vip_type);
        tvExpiredAt = rootView.findViewById(R.id.tv_expired_at);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AccountInfoDialogBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's own layout_ attributes are not turned into LayoutParams
        // until the root is added to some parent.
        return new AccountInfoDialogBinding(inflater.inflate(R.layout.account_info_dialog, null, false));
    }
}
