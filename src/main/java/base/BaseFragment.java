package base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.syvenor.viewmodel.BaseViewModel;

import app.history.HomeFragment;
import listener.FocusListener;
import listener.ScrollListener;

/**
 * Page base for every TV page: inflates the binding, creates the view model, then runs initViews,
 * bindListeners and loadData once the view exists. A host activity that is a FocusListener (the
 * home shell) takes focus back from its pages; pages inside HomeFragment report scrolling to it.
 */
public abstract class BaseFragment<VM extends BaseViewModel, VB extends ViewBinding> extends Fragment {

    /** Null before onCreateView and after onDestroyView. */
    public VB binding;
    public VM viewModel;
    public Context context;
    public Activity activity;
    public FocusListener focusListener;
    public ScrollListener scrollListener;

    public abstract Class<VM> getViewModelClass();

    public abstract VB createBinding(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
        // The home shell hosts the pages and takes focus back from them.
        if (context instanceof FocusListener) {
            this.focusListener = (FocusListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(getViewModelClass());
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /** The page's own binding, for pages whose field {@code binding} names a content binding. */
    public VB getBinding() {
        return binding;
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    /** First load, and every refresh asked for by the host (tab shown again, data changed). */
    public void loadData() {
    }

    /** Moves focus into the page, e.g. when D-pad down leaves the tab row. */
    public void restoreDefaultFocus() {
    }

    /** Called each time the page is shown: resumed while not hidden, or un-hidden while resumed. */
    public void onVisible() {
    }

    /** Back key inside the page: scrolls it back to the top. True when the key is consumed. */
    public boolean handleBack() {
        return scrollToTop();
    }

    /** Scrolls the page to its start; true when done or nothing needed doing. */
    public boolean scrollToTop() {
        return false;
    }

    /** Attached and with a view: only then may the page touch its views. */
    public boolean isFragmentReady() {
        return isAdded() && binding != null;
    }

    /** A page inside the home tabs reports scrolling to it and shares its focus listener. */
    public void setHomeFragment(HomeFragment homeFragment) {
        this.scrollListener = homeFragment;
        this.focusListener = homeFragment.focusListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
