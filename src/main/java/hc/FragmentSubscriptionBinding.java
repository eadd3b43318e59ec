/*
 * Holds the views of the subscription page. inflate builds the LinearLayout root, and the
 * constructor resolves a nested title bar binding, three tab labels and one panel per tab. The
 * info panel carries account, plan type, status and two expiry and remaining-days pairs. The plan
 * panel carries the price list, the QR container and images. The redeem panel carries the code
 * input, error text, submit button and tip.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import binding.ItemBadgeBinding;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Subscription page: info, plans and redeem-code tabs. */
public class FragmentSubscriptionBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * A nested binding rather than a view, built from the title_bar include by
     * ItemBadgeBinding.bind.
     */
    public final ItemBadgeBinding titleBar;
    /**
     * Tabs and panels are separate fields, so showing one tab's panel and hiding the others is up
     * to the code using the binding.
     */
    public final TextView infoTab;
    public final TextView planTab;
    public final TextView redeemTab;
    public final LinearLayout infoPanel;
    public final TextView accountText;
    public final TextView planTypeText;
    public final TextView serviceStatusText;
    public final TextView expiryDateText;
    public final TextView remainingDaysText;
    public final TextView secondExpiryDateText;
    public final TextView secondRemainingDaysText;
    public final LinearLayout planPanel;
    public final TvRecyclerView priceListView;
    public final LinearLayout qrContainer;
    public final ImageView qrCodeImage;
    public final ImageView priceImage;
    public final LinearLayout redeemPanel;
    public final EditText codeInput;
    public final TextView errorText;
    public final TextView submitButton;
    public final TextView tipText;

    private FragmentSubscriptionBinding(View root) {
        rootView = (LinearLayout) root;
        // The included title_bar view is looked up and wrapped at once, so the nested binding
        // exists as soon as this one does.
        titleBar = ItemBadgeBinding.bind(rootView.findViewById(R.id.title_bar));
        infoTab = rootView.findViewById(R.id.info_tab);
        planTab = rootView.findViewById(R.id.plan_tab);
        redeemTab = rootView.findViewById(R.id.redeem_tab);
        infoPanel = rootView.findViewById(R.id.info_panel);
        accountText = rootView.findViewById(R.id.account_text);
        planTypeText = rootView.findViewById(R.id.plan_type_text);
        serviceStatusText = rootView.findViewById(R.id.service_status_text);
        expiryDateText = rootView.findViewById(R.id.expiry_date_text);
        remainingDaysText = rootView.findViewById(R.id.remaining_days_text);
        secondExpiryDateText = rootView.findViewById(R.id.second_expiry_date_text);
        secondRemainingDaysText = rootView.findViewById(R.id.second_remaining_days_text);
        planPanel = rootView.findViewById(R.id.plan_panel);
        priceListView = rootView.findViewById(R.id.price_list_view);
        qrContainer = rootView.findViewById(R.id.qr_container);
        qrCodeImage = rootView.findViewById(R.id.qr_code_image);
        priceImage = rootView.findViewById(R.id.price_image);
        redeemPanel = rootView.findViewById(R.id.redeem_panel);
        codeInput = rootView.findViewById(R.id.code_input);
        errorText = rootView.findViewById(R.id.error_text);
        submitButton = rootView.findViewById(R.id.submit_button);
        tipText = rootView.findViewById(R.id.tip_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent for its layout params without attaching, then attaches only when
     * asked. parent must be non-null if attachToParent is true.
     */
    public static FragmentSubscriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSubscriptionBinding(root);
    }
}
