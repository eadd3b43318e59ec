/*
 * Series page fragment that delegates its views, loading, focus and scrolling to one
 * VideoPageHelper built with this fragment. initViews hands the helper the view model, the
 * constant 3, the content view and the page's scroll and focus listeners. loadData runs the base
 * load, then the helper's load, then a scroll to the top.
 */
package app.page;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.VideoPageHelper;
import com.syvenor.viewmodel.VideoActionViewModel;

import hc.SeriesPageBinding;
import base.BaseFragment;

public class SeriesPage extends BaseFragment<VideoActionViewModel, SeriesPageBinding> {
  public final VideoPageHelper viewHelper = new VideoPageHelper(this);

  @Override
  public void restoreDefaultFocus() {
    // Tablets get no default focus.
    if (SettingsManager.getInstance().isTablet) {
      return;
    }
    viewHelper.focusFirst();
  }

  @Override
  public Class<VideoActionViewModel> getViewModelClass() {
    return VideoActionViewModel.class;
  }

  @Override
  public void loadData() {
    super.loadData();
    viewHelper.loadData();
    scrollToTop();
  }

  @Override
  public void initViews() {
    AnalyticsReporter.logScreenView("SeriesPage");
    viewHelper.init(viewModel, 3, binding.contentView, scrollListener, focusListener);
  }

  @Override
  public boolean scrollToTop() {
    // Always reports success once the helper has scrolled.
    viewHelper.scrollToTop();
    return true;
  }

  @Override
  public SeriesPageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
    return SeriesPageBinding.inflate(inflater, container, false);
  }
}
