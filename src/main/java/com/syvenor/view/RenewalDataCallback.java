/*
 * Receives the renewal-offer response for the VIP status dialog and turns it into UI on the
 * activity's UI thread. Success data is converted into a RenewalBean, and the price items of all
 * services are merged and sorted VIP-first, then by descending name number. The list is bound to
 * the price view, with the top item's image shown as the preview. The same list goes to a
 * RenewalItemClickListener that swaps the preview when focus moves. An error response, a null bean
 * and a parse exception each hide the loading view and show the error layout.
 */
package com.syvenor.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvenor.MyApplication;
import com.syvenor.bean.RenewalBean;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.bean.BaseModel;

import hc.VipStatusDialogBinding;

import base.BaseAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.adapters.PriceAdapter;

class RenewalDataCallback implements DataCallback {

    private final Activity activity;
    private final VipStatusDialogBinding binding;
    private final androidx.appcompat.app.AlertDialog dialog;

    RenewalDataCallback(Activity activity, VipStatusDialogBinding binding, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object data) {
        // Casts the data to BaseModel; conversion and UI updates happen in parseRenewal.
        parseRenewal((BaseModel) data);
    }

    @Override
    public void onError(String text) {
        // Only the error path resizes the dialog, to 1200 by 700 scaled, before showing the error
        // layout.
        activity.runOnUiThread(() -> resizeAndShowContent(dialog, binding));
    }

    private static void resizeAndShowContent(androidx.appcompat.app.AlertDialog dialog, VipStatusDialogBinding binding) {
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ScreenUtils2.scaleSize(1200);
        attributes.height = ScreenUtils2.scaleSize(700);

        dialog.getWindow().setAttributes(attributes);

        binding.loadingView.setVisibility(View.GONE);
        binding.layoutError.setVisibility(View.VISIBLE);
    }

    // VIP items first, then by the number in the name, highest first
    private static int comparePriceItems(RenewalBean.ServiceListDTO.PriceListDTO first,
                                         RenewalBean.ServiceListDTO.PriceListDTO second) {
        String name = first.getName();
        String secondName = "";
        String firstName;
        // A null name compares as an empty string, which never counts as VIP.
        if (name == null) {
            firstName = "";
        } else {
            firstName = first.getName().toUpperCase();
        }
        if (second.getName() != null) {
            secondName = second.getName().toUpperCase();
        }
        boolean firstIsVip = firstName.contains("VIP");
        boolean secondIsVip = secondName.contains("VIP");
        // The VIP check decides only when exactly one side is VIP; when both or neither are VIP,
        // the number comparison settles the order.
        if (firstIsVip && !secondIsVip) {
            return -1;
        }
        if (!firstIsVip && secondIsVip) {
            return 1;
        }
        // Both names are upper-cased before parsing. The arguments to Integer.compare are swapped
        // to sort in descending order: if the first name gives 12 and the second gives 3,
        // compare(3, 12) returns -1 and the 12 item goes first.
        int firstNumber = ScreenUtils2.parseNumber(firstName);
        return Integer.compare(ScreenUtils2.parseNumber(secondName), firstNumber);
    }

    /**
     * Runs on the UI thread. The merged list is the same instance given to the adapter and to the
     * click listener, so adapter positions index it directly.
     */
    private void bindRenewalData(VipStatusDialogBinding binding, RenewalBean renewalBean, Activity activity) {
        binding.loadingView.setVisibility(View.GONE);
        binding.tvTip.setText(renewalBean.getTip());

        // Collect the prices of all services into one list to sort
        List<RenewalBean.ServiceListDTO.PriceListDTO> allPriceList = new ArrayList<>();
        for (RenewalBean.ServiceListDTO serviceListDTO : renewalBean.getServiceList()) {
            List<RenewalBean.ServiceListDTO.PriceListDTO> priceList = serviceListDTO.getPriceList();
            if (priceList != null && !priceList.isEmpty()) {
                allPriceList.addAll(priceList);
            }
        }

        // With no prices, the preview is not made visible here and the adapter receives an empty
        // list.
        if (!allPriceList.isEmpty()) {
            Collections.sort(allPriceList, RenewalDataCallback::comparePriceItems);
            binding.layoutPreview.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getAppContext())
                    .load(allPriceList.get(0).getImgUrl())
                    .into(binding.ivPreview);
        }

        binding.layoutService.setVisibility(View.VISIBLE);
        binding.rvService.setSelectedItemAtCentered(true);
        VerticalSpacingDecoration itemDecoration = new VerticalSpacingDecoration(
                ScreenUtils2.scaleSize(10), 0, 0);
        binding.rvService.addItemDecoration(itemDecoration);
        binding.rvService.setAnimation(null);

        BaseAdapter2 priceAdapter = new PriceAdapter(activity, allPriceList);
        binding.rvService.setAdapter(priceAdapter);
        // Selects position 0, which after sorting is the item whose image the preview shows.
        binding.rvService.setSelection(0);

        priceAdapter.setOnItemClickListener(new RenewalItemClickListener(this, allPriceList, binding));
    }


    public void parseRenewal(BaseModel baseModel) {
        try {
            // The payload is serialized back to JSON and parsed as RenewalBean, because getData
            // returns an untyped object. A payload that does not fit makes Gson throw, and control
            // lands in the catch.
            RenewalBean renewalBean = new Gson().fromJson(new Gson().toJson(baseModel.getData()),
                    RenewalBean.class);

            if (renewalBean != null) {
                activity.runOnUiThread(() -> bindRenewalData(binding, renewalBean, activity));
            } else {
                activity.runOnUiThread(() -> showContent(binding));
            }

        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.error("SubscriptionFragment parseRenewalError: " + e.getMessage());

            // Shows the error layout without the resize that onError performs.
            activity.runOnUiThread(() -> showContent(binding));
        }
    }

    private static void showContent(VipStatusDialogBinding binding) {
        binding.loadingView.setVisibility(View.GONE);
        binding.layoutError.setVisibility(View.VISIBLE);
    }
}
