/*
 * Hosts a row of category tabs and swaps one child page per category into a container, each child
 * tagged "fragment" plus its sourceType. loadCategories builds the tab list, picks the starting
 * tab from the "sourceType" argument and calls showCategory. showCategory either shows the
 * existing child or creates one, and removes all other children in the same transaction. Child
 * pages report scrolling through ScrollListener; scrollY then drives the top bar and lets
 * handleBack reset a scrolled page. While started, EventBus events drive the update-progress
 * overlay, the message badge and the expiry refresh.
 */
package app.history;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.page.KidsPageFragment;
import app.page.LivePageFragment;
import app.page.MoviePageFragment;
import app.page.RecommendPage;
import app.page.SeriesPage;

import com.syvenor.data.db.entity.CmsCategory;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.CountdownManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.viewmodel.ConsentViewModel;

import databinding.HomeBinding;

import base.BaseFragment;

import app.adapters.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

import event.CheckResultEvent;
import event.MessageEvent;
import event.UpdateProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.OnItemClickListener;
import listener.ScrollListener;

import stream.StreamQuery;

import xyz.abelardo.R;

public class HomeFragment extends BaseFragment<ConsentViewModel, HomeBinding> implements ScrollListener {

  /**
   * This is an index into categories, not a sourceType; when the live tab is inserted, index 1 is
   * live (6) and series moves to index 2.
   */
  public int selectedIndex = 0;
  public CategoryAdapter categoryAdapter;
  /**
   * Accumulated scroll distance from child pages, never below 0.
   */
  public int scrollY = 0;
  /**
   * The adapter is built on this same list, so notifyDataSetChanged after loadCategories shows the
   * new tabs.
   */
  public final List<CmsCategory> categories = new ArrayList<>();

  public static void selectTab(HomeFragment fragment, int index) {
    fragment.showCategory(index);
  }

  @Override public HomeBinding createBinding(LayoutInflater inflater, ViewGroup layout) {
    return HomeBinding.inflate(inflater, layout, false);
  }

  @Override public Class<ConsentViewModel> getViewModelClass() {
    return ConsentViewModel.class;
  }

  @Override public void loadData() {
    if (binding == null) return;

    binding.updateMask.
      setVisibility(View.GONE);
    binding.updateLayout.
      setVisibility(View.GONE);
    binding.updateIcon.
      setVisibility(View.GONE);
    // Categories are built only while the list is empty, so later calls keep the existing tabs and
    // selection.
    if (categories.isEmpty()) {
      loadCategories();
    }
  }

  @Override public void bindListeners() {
    categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemFocus(View view, int position) {
        selectTab(HomeFragment.this, position);
      }

      @Override public void onItemClick(View v, int position) {
        OnItemClickListener.super.onItemClick(v, position);
        // Clicking the tab that is already selected calls handleBack on its child page; clicking
        // any other tab switches to it.
        if (selectedIndex == position) {
          Integer sourceType = categories.get(position).getSourceType();
          BaseFragment<?, ?> fragment = (BaseFragment<?, ?>)
            getChildFragmentManager().
              findFragmentByTag("fragment" + sourceType);
          if (fragment != null) {
            fragment.handleBack();
          }
        } else {
          selectTab(HomeFragment.this, position);
        }
      }

      @Override public void onItemPreSelected(View v, int position) {
        OnItemClickListener.super.onItemPreSelected(v, position);
      }

      @Override public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          // The child is looked up from selectedIndex, not from the key's position; if it exists,
          // focus moves into it and down is consumed, otherwise the checks below still run.
          int sourceType = categories.get(selectedIndex).getSourceType();
          BaseFragment<?, ?> fragment = (BaseFragment<?, ?>)
            getChildFragmentManager().
              findFragmentByTag("fragment" + sourceType);
          if (fragment != null) {
            fragment.restoreDefaultFocus();
            return true;
          }
        }
        // A next key on the last tab is swallowed, and a previous key on tab 0 hands focus out of
        // the page through onPageReady.
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && position == categories.size() - 1) {
          return true;
        }
        if (position == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
          if (focusListener != null) {
            focusListener.onPageReady();
          }
          return true;
        }
        return false;
      }
    });
  }

  public final void showCategory(int index) {
    // Collapse banner and reset scroll
    binding.topBar.
      setVisibility(View.GONE);
    scrollY = 0;

    FragmentManager childFm = getChildFragmentManager();
    FragmentTransaction transaction = childFm.beginTransaction();

    int sourceType = categories.get(index).getSourceType();
    String tag = "fragment" + sourceType;
    // A lookup result of null means this category has no child page yet and takes the creation
    // path below.
    Fragment fragment = childFm.findFragmentByTag("fragment" + sourceType);

    // Every other child is queued for removal in this transaction, so a page that is switched away
    // from is dropped, and returning to it creates a new instance.
    removeOtherFragments(childFm, transaction, tag);

    // These kid colours are the defaults; they stay in effect for sourceType 5 and for any type
    // without its own case.
    int bgRes = R.color.kid_top;
    int colorRes = R.drawable.shadow_kid;
    // Fragment already created → just show it
    if (fragment != null) {
      transaction.show(fragment);
      // commit throws once the manager has saved its state, so commitAllowingStateLoss is used
      // then, at the cost of the change possibly not surviving a state restore.
      if (!childFm.isStateSaved()) {
        transaction.commit();
      } else {
        transaction.commitAllowingStateLoss();
      }
      BaseFragment<?, ?> baseFragment = (BaseFragment<?, ?>) fragment;
      // A reused page is reloaded and then reset through its handleBack.
      baseFragment.loadData();
      baseFragment.handleBack();
      // Update adapter selection and background
      if (sourceType != 5) {
        bgRes = R.color.bg_color;
        colorRes = R.color.bg_color;
      }
      if (focusListener != null) {
        focusListener.setBackgroundRes(colorRes);
      }
      binding.topBar.
        setBackgroundResource(bgRes);
      selectedIndex = index;
      categoryAdapter.setSelectedPosition(index);
      return;
    }

    //  New fragment → create
    BaseFragment<?, ?> frag;
    // SourceTypes 1, 3, 6 and 2 get their own pages with bg_color; any other value, kids (5)
    // included, gets KidsPageFragment with the kid colours.
    if (sourceType == 1) {
      frag = new RecommendPage();
      frag.setHomeFragment(this);
      bgRes = R.color.bg_color;
      colorRes = R.color.bg_color;
    } else if (sourceType == 3) {
      frag = new SeriesPage();
      frag.setHomeFragment(this);
      bgRes = R.color.bg_color;
      colorRes = R.color.bg_color;
    } else if (sourceType == 6) {
        frag = new LivePageFragment();
        frag.setHomeFragment(this);
        bgRes = R.color.bg_color;
        colorRes = R.color.bg_color;
    } else if (sourceType == 2) {
      frag = new MoviePageFragment();
      frag.setHomeFragment(this);
      bgRes = R.color.bg_color;
      colorRes = R.color.bg_color;
    } else {
      frag = new KidsPageFragment();
      frag.setHomeFragment(this);
    }
    if (focusListener != null) {
      focusListener.setBackgroundRes(colorRes);
    }
    binding.topBar.
      setBackgroundResource(bgRes);
    selectedIndex = index;
    categoryAdapter.setSelectedPosition(index);

    transaction.add(binding.fragmentContainer.getId(), frag, "fragment" + sourceType);

    if (!childFm.isStateSaved()) {
      transaction.commit();
    } else {
      transaction.commitAllowingStateLoss();
    }
  }

  @Override public void initViews() {
    AnalyticsReporter.logScreenView("HomePage");
    categoryAdapter = new CategoryAdapter(categories, requireActivity(), 0);
    // Tabs are spaced 20dp apart.
    binding.tabList.setSpacingWithMargins(0, ScreenUtils2.dpToPx(20.0F));
    binding.tabList.setAdapter(categoryAdapter);
  }

  @Override
  public void onListReady() {
    binding.topBar.
      setVisibility(View.GONE);
    scrollY = 0;
  }

  @Override
  public void restoreDefaultFocus() {
    try {
      // The focus call is posted to run after layout; any exception raised while posting is
      // swallowed, so a failure never reaches the caller.
      binding.tabList.post(this::focusSelectedView);
    } catch (Exception ignored) {}
  }

  @Override
  public void onReachTop() {
    // A child page calls this when it reaches its top; focus returns to the selected tab, or
    // nothing happens if that tab's view is not laid out.
    RecyclerView.LayoutManager layoutManager = binding.tabList.getLayoutManager();
    if (layoutManager != null) {
      View view = layoutManager.findViewByPosition(selectedIndex);
      if (view != null) {
        view.requestFocus();
      }
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onMessageEvent(CheckResultEvent serverResult) {
    CountdownManager.getInstance().refreshExpiry(requireContext());
  }

  @Override
  public boolean handleBack() {
    if (categories.isEmpty()) {
      // Returning false leaves back handling to the caller.
      return false;
    }
    int sourceType = categories.get(selectedIndex).getSourceType();
    BaseFragment<?, ?> fragment = (BaseFragment<?, ?>)
      getChildFragmentManager().
        findFragmentByTag("fragment" + sourceType);
    // Handle scroll reset if scrolled down
    if (scrollY > 0) {
      // A scrolled page whose child cannot be found is not consumed; otherwise the child resets,
      // the bar hides, the tab row reselects the current tab and back is consumed.
      if (fragment == null) {
        return false;
      }
      fragment.handleBack();
      binding.topBar.
        setVisibility(View.GONE);
      scrollY = 0;
      binding.tabList.setSelection(selectedIndex);
      return true;
    }
    return false;
  }

  /**
   * Untagged children do not match currentTag and are removed as well; a resumed BaseFragment gets
   * handleBack before removal. This only queues the removals, and the caller commits them.
   */
  public final void removeOtherFragments(FragmentManager fm, FragmentTransaction transaction, String currentTag) {
    List<Fragment> fragments = fm.getFragments();
    if (fragments.isEmpty()) return;
    for (Fragment f : fragments) {
      if (f == null || !f.isAdded()) continue;
      String tag = f.getTag();
      if (tag != null && tag.equals(currentTag)) continue;
      if (f.isResumed() && f instanceof BaseFragment) {
        ((BaseFragment<?, ?>) f).handleBack();
      }
      transaction.remove(f);
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    EventBus.getDefault().removeStickyEvent(event);
    CommonUtils.bindBadgeText(binding.messageLayout,binding.messageIcon,binding.messageCount,event.message);
  }

  @Override
  public void onScrolled(int dy) {
    // Accumulates dy, so scrolling up shrinks scrollY, never below 0. The
    // bar shows past 200dp and hides below 50dp, which gives a gap so it does not flicker.
    scrollY = Math.max(0, scrollY + dy);
    if (scrollY > ScreenUtils2.dpToPx(200.0F)
      && binding.topBar.
      getVisibility() == View.GONE) {
      binding.topBar.
        setVisibility(View.VISIBLE);
    } else if (scrollY < ScreenUtils2.dpToPx(50.0F)
      && binding.topBar.getVisibility() == View.VISIBLE) {
      binding.topBar.
        setVisibility(View.GONE);
    }
  }

  @SuppressLint("SetTextI18n")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UpdateProgressEvent event) {
    // Without a view binding the event is ignored.
    if (binding == null) return;
    // While running, the overlay shows the text "<updating> N%" and a matching bar; when finished,
    // the overlay and the top bar hide and scrollY resets.
    if (!event.finished) {
      binding.updateMask.setVisibility(View.VISIBLE);
      binding.updateLayout.setVisibility(View.VISIBLE);
      binding.updateIcon.setVisibility(View.VISIBLE);
      binding.updateText.setText(getString(R.string.updating) + " " + event.progress + "%");
      binding.updateProgress.setProgress(event.progress);
    } else {
      binding.updateLayout.setVisibility(View.GONE);
      binding.updateIcon.setVisibility(View.GONE);
      binding.updateMask.setVisibility(View.GONE);
      scrollY = 0;
      binding.topBar.
        setVisibility(View.GONE);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  /**
   * Posted from loadCategories so the tab views exist by the time focus is requested.
   */
  public final void refocusSelectedView() {
    RecyclerView.LayoutManager layoutManager = binding.tabList.getLayoutManager();
    if (layoutManager != null) {
      View view = layoutManager.findViewByPosition(selectedIndex);
      if (view != null) {
        view.requestFocus();
      }
    }
  }


  public final void focusSelectedView() {
    RecyclerView.LayoutManager layoutManager = binding.tabList.getLayoutManager();
    if (layoutManager != null) {
      View view = layoutManager.findViewByPosition(selectedIndex);
      if (view != null) {
        view.requestFocus();
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  public final void loadCategories() {
    // Clearing first keeps repeated calls from duplicating tabs.
    categories.clear();
    CmsCategory forYou = new CmsCategory(
      getString(R.string.for_you));
    forYou.setSourceType(1);
    categories.add(forYou);

    CmsCategory series = new CmsCategory(
      getString(R.string.series));
    series.setSourceType(
      3);
    categories.add(series);
    CmsCategory searchMovie = new CmsCategory(
      getString(R.string.search_movie));
    searchMovie.setSourceType(2);
    categories.add(searchMovie);
    CmsCategory kids = new CmsCategory(
      getString(R.string.kids));
    kids.setSourceType(5);
    categories.add(kids);
    // For a non-premium channel the order becomes for you (1), live (6), series (3), movie (2),
    // kids (5); a premium channel has only the four tabs without live.
    if (!CommonUtils.isPremiumChannel()) {
        CmsCategory liveTv = new CmsCategory(getString(R.string.live_tv));
        liveTv.setSourceType(6);
        categories.add(1, liveTv);
    }
    categoryAdapter.notifyDataSetChanged();
    // Without arguments the default type is 1; an argument of 6 on a premium channel matches no
    // tab and falls back to the first one.
    int sourceType = getArguments() != null ? getArguments().getInt("sourceType", 1) : 1;
    // The fallback is the list's own first element, so indexOf returns 0 for it; the list always
    // holds at least four entries here.
    selectedIndex = categories.indexOf(StreamQuery.of(categories).filter(category -> matchesSourceType(sourceType, category)).findFirst().orElse(categories.get(0)));
    categoryAdapter.setSelectedPosition(selectedIndex);
    // showCategory sets selectedIndex and the adapter position again while it switches the page.
    showCategory(selectedIndex);
    binding.tabList.post(this::refocusSelectedView);
  }

  public static boolean matchesSourceType(int sourceType, CmsCategory category) {
    return category.getSourceType() == sourceType;
  }
}
