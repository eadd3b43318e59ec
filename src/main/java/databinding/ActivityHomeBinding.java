/*
 * Exposes the views of the home shell as fields, resolved once by id when the binding is built.
 * The sidebar fields come in matching sets of a container, an icon and a label for eight entries,
 * home, search, my list, setting, my cloud, subscription, history and help, plus the user entry
 * with its avatar and name. Each lookup searches the whole tree from the root, so the order of the
 * lookups has no effect.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Home shell: side bar with the navigation items and the fragment container. */
public class ActivityHomeBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * llSidebar is the sidebar itself, distinct from the per-entry containers below.
     */
    public final LinearLayout llSidebar;
    public final ImageView ivLogo;
    /**
     * The user entry has an avatar and a name field rather than an icon and a label.
     */
    public final LinearLayout llUser;
    public final ImageView ivAvatar;
    public final TextView tvUser;
    /**
     * From here on each entry is a container, icon and label triple sharing one suffix, for
     * example llHome, ivHome, tvHome.
     */
    public final LinearLayout llHome;
    public final ImageView ivHome;
    public final TextView tvHome;
    public final LinearLayout llSearch;
    public final ImageView ivSearch;
    public final TextView tvSearch;
    public final LinearLayout llMyList;
    public final ImageView ivMyList;
    public final TextView tvMyList;
    public final LinearLayout llSetting;
    public final ImageView ivSetting;
    public final TextView tvSetting;
    public final LinearLayout llMyCloud;
    public final ImageView ivMyCloud;
    public final TextView tvMyCloud;
    public final LinearLayout llSubscription;
    public final ImageView ivSubscription;
    public final TextView tvSubscription;
    public final LinearLayout llHistory;
    public final ImageView ivHistory;
    public final TextView tvHistory;
    public final LinearLayout llHelp;
    public final ImageView ivHelp;
    public final TextView tvHelp;

    private ActivityHomeBinding(View root) {
        // Throws ClassCastException if activity_home's top element is not a LinearLayout; an id
        // missing from the layout leaves its field null.
        rootView = (LinearLayout) root;
        llSidebar = rootView.findViewById(R.id.ll_sidebar);
        ivLogo = rootView.findViewById(R.id.iv_logo);
        llUser = rootView.findViewById(R.id.ll_user);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvUser = rootView.findViewById(R.id.tv_user);
        llHome = rootView.findViewById(R.id.ll_home);
        ivHome = rootView.findViewById(R.id.iv_home);
        tvHome = rootView.findViewById(R.id.tv_home);
        llSearch = rootView.findViewById(R.id.ll_search);
        ivSearch = rootView.findViewById(R.id.iv_search);
        tvSearch = rootView.findViewById(R.id.tv_search);
        llMyList = rootView.findViewById(R.id.ll_my_list);
        ivMyList = rootView.findViewById(R.id.iv_my_list);
        tvMyList = rootView.findViewById(R.id.tv_my_list);
        llSetting = rootView.findViewById(R.id.ll_setting);
        ivSetting = rootView.findViewById(R.id.iv_setting);
        tvSetting = rootView.findViewById(R.id.tv_setting);
        llMyCloud = rootView.findViewById(R.id.ll_my_cloud);
        ivMyCloud = rootView.findViewById(R.id.iv_my_cloud);
        tvMyCloud = rootView.findViewById(R.id.tv_my_cloud);
        llSubscription = rootView.findViewById(R.id.ll_subscription);
        ivSubscription = rootView.findViewById(R.id.iv_subscription);
        tvSubscription = rootView.findViewById(R.id.tv_subscription);
        llHistory = rootView.findViewById(R.id.ll_history);
        ivHistory = rootView.findViewById(R.id.iv_history);
        tvHistory = rootView.findViewById(R.id.tv_history);
        llHelp = rootView.findViewById(R.id.ll_help);
        ivHelp = rootView.findViewById(R.id.iv_help);
        tvHelp = rootView.findViewById(R.id.tv_help);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // The root is inflated with no parent and left unattached for the caller to install.
        return new ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null, false));
    }
}
