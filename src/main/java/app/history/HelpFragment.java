/*
 * Shows a help page with a titled header and QR images chosen by distribution channel. Each start
 * registers for EventBus and refreshes the expiry through CountdownManager, and each stop
 * unregisters; message events update the header badge.
 */
package app.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.CountdownManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.HelpBinding;

import base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.MessageEvent;

import xyz.abelardo.R;

public class HelpFragment extends BaseFragment<BaseViewModel, HelpBinding> {

  @Override public HelpBinding createBinding(
    LayoutInflater inflater,
    ViewGroup layout
  ) {
    return HelpBinding.inflate(inflater, layout, false);
  }

  @Override public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
    // Because this runs on every start, returning to the page refreshes the expiry again.
    CountdownManager.getInstance().refreshExpiry(this.requireContext());
  }

  @Override public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }


  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    // Removing the sticky event stops it from being redelivered when the fragment registers again.
    EventBus.getDefault().removeStickyEvent(event);
    CommonUtils.bindBadge(binding.header,event.message);
  }

  @Override
  public Class<BaseViewModel> getViewModelClass() {
    return BaseViewModel.class;
  }

  @Override public void loadData() {}

  @Override public void bindListeners() {}

  @Override public void initViews() {
    AnalyticsReporter.logScreenView("HelpPage");
    binding.header.title.setText(getString(R.string.help));
    // For channel "rogue" no image is set here, so the layout's own content stays; every other
    // channel gets the qrcode image.
    if (!ScreenUtils2.getChannel().equals("rogue")) {
      binding.qrCodeImage.setImageResource(R.mipmap.qrcode);
    }
    // Only "zoku" shows the second QR image and its label; every other channel, "rogue" included,
    // hides both.
    if (ScreenUtils2.getChannel().equals("zoku")) {
      binding.secondQrImage.setImageResource(R.mipmap.qr_what);
      binding.secondQrImage.
        setVisibility(View.VISIBLE);
      binding.secondQrLabel.setVisibility(View.VISIBLE);
    } else {
      binding.secondQrImage.
        setVisibility(View.GONE);
      binding.secondQrLabel.setVisibility(View.GONE);
    }
  }
}
