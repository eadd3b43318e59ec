/*
 * Shows one person's profile (cover, avatar, name, job) above a three-column grid of videos they
 * are credited in, paged from ApiRepository.getVideosByPerson. The CmsCredits parcel from the
 * Intent drives the whole screen, and initViews sets up the collapsing header, the grid and its
 * scroll listener, then requests page 1. loadCredits and the scroll listener share page, isLoading
 * and noMoreData: reaching the last item while scrolling down increments page and loads again,
 * unless a request is in flight or an empty page has come back. Tapping a video returns its
 * videoId and sourceType to the caller with RESULT_OK.
 */
package com.syvenor.mobile;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.entity.CmsCredits;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.utils.ConcurrentMapLookup;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.CastAndCrewDetailBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.adapter.VideoJoinAdapter;
import xyz.abelardo.R;

public class CastAndCrewDetailActivity extends BaseActivity<BaseViewModel, CastAndCrewDetailBinding> {

    /**
     * Read from the "cast_crew" extra; initViews dereferences it without a null check, so the
     * extra has to be present.
     */
    public CmsCredits credits;
    public VideoJoinAdapter adapter;
    /**
     * 1-based page number sent to the API; the scroll listener increments it before each further
     * load.
     */
    public int page = 1;
    /**
     * Backing list of the adapter; pages are only ever appended at its end.
     */
    public final List<VideoJoin> castList = new ArrayList<>();
    /**
     * Set true when a request starts and back to false on the UI thread after success or error,
     * which blocks overlapping loads.
     */
    private boolean isLoading = false;
    /**
     * Set once a response carries an empty list and never reset, which stops further paging.
     */
    private boolean noMoreData = false;

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void initViews() {
        credits = getIntent().getParcelableExtra("cast_crew");
        binding.appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int scrollRange = appBarLayout.getTotalScrollRange();
            // Once the app bar is fully collapsed (the absolute offset reaches the total scroll
            // range), the name moves into the toolbar and the header hides; otherwise a single
            // space blanks the toolbar title.
            if (Math.abs(verticalOffset) >= scrollRange) {
                binding.tvToolbarTitle.setText(credits.getName());
                binding.layoutHeader.setVisibility(View.GONE);
            } else {
                binding.layoutHeader.setVisibility(View.VISIBLE);
                binding.tvToolbarTitle.setText(" ");
            }
        });
        binding.ivBack.setOnClickListener(this::onBackClick);
        // Without a profile path neither the cover nor the avatar is loaded.
        if (credits.getProfilePath() != null) {
            binding.ivCover.setImage(credits.getProfilePath(), ImageView.ScaleType.CENTER_CROP);
            // Glide is given the application context, so this load follows the application's
            // lifecycle rather than this activity's.
            Glide.with(MyApplication.getAppContext())
                    .load(CommonUtils.buildImageUrl(credits.getProfilePath()))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(binding.ivAvatar);
        }
        binding.tvName.setText(credits.getName());
        // A null or empty job falls back to the localized "acting" label.
        binding.tvJob.setText((credits.getJob() == null || credits.getJob().isEmpty()) ? ConcurrentMapLookup.getValueByKey("acting") : credits.getJob());
        binding.tvKnownFor.setText(ConcurrentMapLookup.getValueByKey("known_for"));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // The decoration's span count has to match the layout manager's 3 columns.
        GridSpacingDecoration decoration = new GridSpacingDecoration(3, 30, false);
        binding.rvVideos.setLayoutManager(layoutManager);
        binding.rvVideos.addItemDecoration(decoration);
        page = 1;

        // 滚动监听，自动加载更多
        binding.rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) return;
                int lastVisible = lm.findLastVisibleItemPosition();
                // Example: with 18 items loaded, total is 17; when position 17 becomes visible
                // during a downward scroll (dy > 0), page goes from 1 to 2 and the next page is
                // requested.
                int total = lm.getItemCount() - 1; // 最后一项的位置
                // 只在滚动到最后一项且向下滚动时触发加载
                if (lastVisible == total && dy > 0 && !isLoading && !noMoreData) {
                    page++;
                    loadCredits();
                }
            }

        });

        // The adapter wraps castList itself, so appending to that list and calling
        // notifyItemRangeInserted is how new pages appear.
        adapter = new VideoJoinAdapter(castList, this);
        binding.rvVideos.setAdapter(adapter);
        adapter.setClickListener(this::onItemClick);
        loadCredits();
    }

    @Override
    public void configureWindow() {
        super.configureWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AnalyticsReporter.logScreenView("MobileCastAndCrewDetailActivity");
        ScreenUtils2.setupWindow(this);
    }

    @Override
    public CastAndCrewDetailBinding createViewBinding() {
        return CastAndCrewDetailBinding.inflate(LayoutInflater.from(this));
    }

    public final void loadCredits() {
        // Set before the request so the scroll listener cannot start a second load while this one
        // runs.
        isLoading = true;
        ApiRepository.getInstance().getVideosByPerson(page, credits.getPersonId(), new DataCallback<BaseModel>() {

            public void handleResponse(BaseModel baseModel) {
                if (baseModel != null && baseModel.getData() != null) {
                    // The payload is round-tripped through Gson into a generic Map, and the "list"
                    // entry is serialized again and parsed as List<VideoJoin>, whatever type
                    // getData returns.
                    Map<String, Object> dataMap = new Gson().fromJson(new Gson().toJson(baseModel.getData()), Map.class);
                    // A missing or empty data map returns early, changing neither the list nor
                    // noMoreData.
                    if (dataMap == null || dataMap.isEmpty()) return;
                    if (dataMap.containsKey("list") && dataMap.get("list") != null) {
                        String json = new Gson().toJson(dataMap.get("list"));
                        List<VideoJoin> list = new Gson().fromJson(json, new TypeToken<List<VideoJoin>>() {
                        }.getType());
                        runOnUiThread(() -> encapsulationData(list));
                    }
                }
            }

            @Override
            public void onSuccess(BaseModel data) {
                handleResponse(data);
                // isLoading is cleared in a UI post queued after the data post, so the scroll
                // listener cannot start the next load before this page is appended.
                runOnUiThread(() -> isLoading = false);
            }

            @Override
            public void onError(String error) {
                // Errors show a toast and clear isLoading; noMoreData is left unchanged, so a
                // later scroll can trigger another load.
                CommonUtils.showToastOnMain(CastAndCrewDetailActivity.this, error);
                runOnUiThread(() -> isLoading = false);
            }

            public final void encapsulationData(List<VideoJoin> list) {
                if (list != null && !list.isEmpty()) {
                    // Example: 20 items are shown and 20 more arrive, so positions 20 to 39 are
                    // reported as inserted.
                    int start = castList.size();
                    castList.addAll(list);
                    adapter.notifyItemRangeInserted(start, list.size());
                } else {
                    noMoreData = true;
                }
            }

        });
    }

    public final void onBackClick(View view) {
        finish();
    }

    public final void onItemClick(View view, int position) {
        Intent intent = new Intent();
        // Result extras taken from castList at the clicked position; the caller receives them only
        // if it started this activity for a result.
        intent.putExtra("videoId", castList.get(position).getVideoId());
        intent.putExtra("sourceType", castList.get(position).getSourceType());
        setResult(RESULT_OK, intent);
        finish();
    }

}
