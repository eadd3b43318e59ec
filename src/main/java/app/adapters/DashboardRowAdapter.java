/*
 * Lays out dashboard rows. Each outer item is a list of DashboardBean shown in a nested horizontal
 * RecyclerView backed by a new DashboardAdapter. A click on a card reports the card's source type
 * to analytics. Source type 6 then opens LiveActivity, unless a login check sends the user to a
 * login screen first. Every other type opens HomeActivity with the source type as an extra. Key
 * events inside a row go to keyListener when one is set, and to the default handling otherwise;
 * both receive the card position and the outer row position.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.bean.CheckResultBean;
import com.syvenor.bean.DashboardBean;
import com.syvenor.ui.live.LiveActivity;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.utils.AnalyticsEvents;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.HorizontalSpacingDecoration;

import databinding.RowBinding;

import base.BaseItemAdapter;

import java.util.List;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;
import listener.OnItemKeyListener;

public class DashboardRowAdapter extends BaseItemAdapter<List<DashboardBean>, RowBinding> {
    /**
     * When set, this takes key handling away from ItemClickDefaults for every card in every row
     * bound after it is set.
     */
    public OnItemKeyListener keyListener;

    public DashboardRowAdapter(List<List<DashboardBean>> data, Activity activity) {
        super(data, activity);
    }

    @Override
    public RowBinding createViewHolder(ViewGroup parent) {
        return RowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    public void bindRow(RowBinding binding, List<DashboardBean> list, int position) {
        // Cards inside a row are spaced 40dp apart.
        int spacingPx = ScreenUtils2.dpToPx(40f);
        HorizontalSpacingDecoration spacingDecoration = new HorizontalSpacingDecoration(spacingPx, 0, 0);

        binding.recyclerView.setSelectedItemAtCentered(true);
        binding.recyclerView.setAnimation(null);
        // Row views are recycled and rebound, so the decoration is added only to a RecyclerView
        // that has none. Adding it again would stack the spacing.
        if (binding.recyclerView.getItemDecorationCount() == 0) {
            binding.recyclerView.addItemDecoration(spacingDecoration);
        }
        // Each bind builds a fresh inner adapter over this row's list and replaces whatever
        // adapter the recycled view had.
        DashboardAdapter adapter = new DashboardAdapter(list, activity);
        binding.recyclerView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                ItemClickDefaults.onItemClick(this, v, pos);

                // Clicks are ignored when pos is outside the list or the item at pos is null.
                if (list != null && list.size() > pos) {
                    DashboardBean item = list.get(pos);
                    if (item == null) return;

                    AnalyticsEvents.reportDashboard(item.getSourceType());
                    Intent intent;
                    if (item.getSourceType() == 6) {
                        // Channel code "zoku" skips both login checks. For "9998", a logged-out
                        // user is always sent to login with request code 100.
                        if (!ScreenUtils2.getChannelCode().equals("zoku")) {
                            if (ScreenUtils2.getChannelCode().equals("9998") && !CommonUtils.isLoggedIn()) {
                                activity.startActivityForResult(CommonUtils.createLoginIntent(activity), 100);
                                return;
                            }
                            CheckResultBean checkResultBean = PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
                            // Otherwise login is required when there is no stored check result, or
                            // when it has expired, and the user is logged out. For example,
                            // expiredAt 500 with nowTs 600 counts as expired.
                            if ((checkResultBean == null || checkResultBean.getExpiredAt() <= checkResultBean.getNowTs()) && !CommonUtils.isLoggedIn()) {
                                activity.startActivityForResult(CommonUtils.createLoginIntent(activity), 100);
                                return;
                            }
                        }
                        intent = new Intent(activity, LiveActivity.class);
                    } else {
                        intent = new Intent(activity, HomeActivity.class);
                        intent.putExtra("sourceType", item.getSourceType());
                    }
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onItemFocus(View v, int pos) {
                ItemClickDefaults.onItemFocus(this, v, pos);
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                ItemClickDefaults.onItemLongClick(this, v, pos);
            }

            @Override
            public boolean onItemKey(View v, int pos, KeyEvent event, int keyCode) {
                if (keyListener != null) {
                    // position is the outer row index captured in bindRow, so the handler knows
                    // which row and which card received the key.
                    return keyListener.onKey(v, pos, event, position, keyCode);
                }
                return ItemClickDefaults.onItemKey(this, v, pos, event, position);
            }
        });
    }

    public void setKeyListener(OnItemKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public void bind(RowBinding binding, List<DashboardBean> data, int position) {
        bindRow(binding, data, position);
    }
}
