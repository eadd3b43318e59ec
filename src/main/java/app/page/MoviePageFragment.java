/*
 * Shows a movie page by handing its work to a VideoPageHelper built with this fragment. initViews
 * gives the helper the view model, the value 2, binding.b and the scroll and focus listeners.
 * loadData resets the helper through handleBack and then refreshes it, and back handling and focus
 * restore delegate to it, with focus restore skipped on tablets.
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

public class MoviePageFragment extends BaseFragment<VideoActionViewModel, SeriesPageBinding> {

    // 视频页面控制器
    public final VideoPageHelper movieController = new VideoPageHelper(this);

    @Override
    public SeriesPageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return SeriesPageBinding.inflate(inflater, container, false);
    }

    @Override
    public Class<VideoActionViewModel> getViewModelClass() {
        return VideoActionViewModel.class;
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("MoviePage");

        // The listeners are passed as they stand when initViews runs; later reassignment of these
        // fields does not reach the helper.
        movieController.init(viewModel, 2, binding.b, scrollListener, focusListener);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The helper's back handling runs before refresh, so each load starts from its reset
        // state.
        handleBack();
        movieController.refresh();
    }

    @Override
    public void restoreDefaultFocus() {
        if (SettingsManager.getInstance().isTablet) {
            return;
        }
        movieController.restoreFocus();
    }

    @Override
    public boolean handleBack() {
        movieController.handleBack();
        return true;
    }

}
