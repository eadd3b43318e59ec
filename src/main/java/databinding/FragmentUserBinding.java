/*
 * Inflates the account page and caches a nested title bar binding, the avatar image, five user
 * text fields and the log-out button. The title bar view goes through ItemBadgeBinding.bind while
 * the rest are plain id lookups, all done once in the private constructor under the LinearLayout
 * root. inflate builds layout parameters from the parent and attaches only on request.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ItemBadgeBinding;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Account page: avatar, user fields and log-out button. */
public class FragmentUserBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ItemBadgeBinding titleBar;
    public final ImageView avatarImage;
    public final TextView userNameText;
    public final TextView userIdText;
    public final TextView accountText;
    public final TextView memberTypeText;
    public final TextView expiryText;
    /**
     * logoutButton is a TextView, so its label and its click handling share one view.
     */
    public final TextView logoutButton;

    private FragmentUserBinding(View root) {
        rootView = (LinearLayout) root;
        titleBar = ItemBadgeBinding.bind(rootView.findViewById(R.id.title_bar));
        avatarImage = rootView.findViewById(R.id.avatar_image);
        userNameText = rootView.findViewById(R.id.user_name_text);
        userIdText = rootView.findViewById(R.id.user_id_text);
        accountText = rootView.findViewById(R.id.account_text);
        memberTypeText = rootView.findViewById(R.id.member_type_text);
        expiryText = rootView.findViewById(R.id.expiry_text);
        logoutButton = rootView.findViewById(R.id.logout_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_user, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return new FragmentUserBinding(root);
    }
}
