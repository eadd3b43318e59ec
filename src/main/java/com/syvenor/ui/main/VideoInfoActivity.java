package com.syvenor.ui.main;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syvenor.bean.EpisodeCollectionBean;
import com.syvenor.bean.SeasonCollectionBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.data.db.entity.CmsVideoSource;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.DetailViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapters.EpisodeAdapter;
import app.adapters.EpisodeTitleAdapter;
import app.adapters.SeasonAdapter;
import app.adapters.VideoAdapter;
import app.playrecord.PlayRecordRepository;

import databinding.ActivityVideoInfoBinding;

import listener.OnItemClickListener;

import xyz.abelardo.R;

/**
 * TV detail screen of one video ("videoId", "sourceType"): artwork, facts and a play button. A
 * series also shows its seasons, the episode ranges of the chosen season and that range's episodes,
 * starting where the play records say the viewer left off. Below come related videos: the
 * "searchVideoList" ids under the "searchName" title when given (kids topics), else the search for
 * "searchName", else the latest videos sharing this video's tags. Play hands the chosen source and
 * the saved position to CommonUtils.openPlayer, which keeps the login and expiry rule.
 */
public class VideoInfoActivity extends BaseActivity<DetailViewModel, ActivityVideoInfoBinding> {
    private int videoId;
    private int sourceType;
    private String searchName;
    private ArrayList<Integer> searchVideoList;

    private VideoInfoBean videoInfo;
    private final List<SeasonCollectionBean> seasons = new ArrayList<>();
    private final List<String> ranges = new ArrayList<>();
    private final List<SeriesBean> episodes = new ArrayList<>();
    private final List<VideoJoin> related = new ArrayList<>();
    private SeasonAdapter seasonAdapter;
    private EpisodeTitleAdapter rangeAdapter;
    private EpisodeAdapter episodeAdapter;
    private VideoAdapter relatedAdapter;

    @Override
    public Class<DetailViewModel> getViewModelClass() {
        return DetailViewModel.class;
    }

    @Override
    public ActivityVideoInfoBinding createViewBinding() {
        return ActivityVideoInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        videoId = getIntent().getIntExtra("videoId", 0);
        sourceType = getIntent().getIntExtra("sourceType", 0);
        searchName = getIntent().getStringExtra("searchName");
        searchVideoList = getIntent().getIntegerArrayListExtra("searchVideoList");

        seasonAdapter = new SeasonAdapter(seasons, this);
        binding.seasonList.setAdapter(seasonAdapter);
        rangeAdapter = new EpisodeTitleAdapter(ranges, this, 0);
        binding.rangeList.setAdapter(rangeAdapter);
        episodeAdapter = new EpisodeAdapter(episodes, this);
        binding.episodeList.setAdapter(episodeAdapter);
        relatedAdapter = new VideoAdapter(this, related, ScreenUtils2.dpToPx(140f));
        binding.relatedList.setAdapter(relatedAdapter);
        binding.relatedTitle.setText(searchName != null ? searchName : getString(R.string.search_maybe));
        binding.playButton.requestFocus();
    }

    @Override
    public void bindListeners() {
        binding.playButton.setOnClickListener(v -> play());
        binding.myListButton.setOnClickListener(v -> {
            if (videoInfo != null) CommonUtils.toggleMyList(this, videoInfo);
        });
        seasonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectSeason(position);
            }
        });
        rangeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Range indexes are 1-based in the episode requests.
                loadEpisodes(position + 1, false);
            }
        });
        episodeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playEpisode(episodes.get(position));
            }
        });
    }

    @Override
    public void initData() {
        CommonUtils.showLoading(this);
        vm.videoInfoLive.observe(this, this::showVideoInfo);
        vm.listLive.observe(this, this::showRelated);
        vm.loadVideoInfo(this, videoId, sourceType);
    }

    private boolean isSeries() {
        return videoInfo != null && !Objects.equals(videoInfo.getSourceType(), 2)
                && videoInfo.getSeasons() != null && !videoInfo.getSeasons().isEmpty();
    }

    private void showVideoInfo(VideoInfoBean info) {
        CommonUtils.dismissLoading();
        if (info == null) return;
        videoInfo = info;
        binding.titleText.setText(info.getTitle());
        String wide = info.getWideBackdropPath();
        binding.backdrop.setImage(wide == null || wide.isEmpty() ? info.getBackdropPath() : wide);
        binding.descriptionText.setText(info.getDescription() == null || info.getDescription().isEmpty()
                ? getString(R.string.default_description) : info.getDescription());

        List<String> facts = new ArrayList<>();
        if (info.getReleaseDate() != null && !info.getReleaseDate().isEmpty()) {
            facts.add(info.getReleaseDate().split("-")[0]);
        }
        String runtime = ScreenUtils2.formatRuntime(info.getRuntime());
        if (!runtime.isEmpty()) facts.add(runtime);
        if (info.getVoteAverage() != null && !info.getVoteAverage().isEmpty()) facts.add(info.getVoteAverage());
        binding.metaText.setText(joinText(facts, "  ·  "));

        List<String> tagTitles = new ArrayList<>();
        if (info.getTags() != null) {
            for (CmsTags tag : info.getTags()) {
                if (tag != null) tagTitles.add(tag.getTitle());
            }
        }
        binding.tagsText.setText(joinText(tagTitles, "  "));
        binding.tagsText.setVisibility(tagTitles.isEmpty() ? View.GONE : View.VISIBLE);

        if (isSeries()) {
            loadSeasons(info);
        } else {
            binding.seasonList.setVisibility(View.GONE);
            binding.rangeList.setVisibility(View.GONE);
            binding.episodeList.setVisibility(View.GONE);
        }
        loadRelated(info);
    }

    private static String joinText(List<String> parts, String separator) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) text.append(separator);
            text.append(part);
        }
        return text.toString();
    }

    /**
     * The episode loader reads the season tree from the view model's collection, so it is built
     * here from the video's season numbers, with the first season current until a play record says
     * otherwise.
     */
    private void loadSeasons(VideoInfoBean info) {
        seasons.clear();
        for (Integer number : info.getSeasons()) {
            seasons.add(new SeasonCollectionBean(number, new ArrayList<>()));
        }
        EpisodeCollectionBean collection = vm.episodeCollection;
        collection.setSeasonCollections(seasons);
        collection.setSeasonNumber(seasons.get(0).getSeasonNumber());
        seasonAdapter.notifyDataSetChanged();
        binding.seasonList.setVisibility(seasons.size() > 1 ? View.VISIBLE : View.GONE);
        loadEpisodes(1, true);
    }

    /**
     * Loads range (1-based) of the current season; with isContinue the range holding the last
     * watched episode is loaded instead, when there is a record.
     */
    private void loadEpisodes(int range, boolean isContinue) {
        vm.loadEpisodes(this, videoInfo.getId(), range, isContinue);
        vm.episodeVideoLive.observe(this, list -> showEpisodes((List<SeriesBean>) list));
    }

    private void showEpisodes(List<SeriesBean> list) {
        EpisodeCollectionBean collection = vm.episodeCollection;
        episodes.clear();
        if (list != null) episodes.addAll(list);
        episodeAdapter.notifyDataSetChanged();
        binding.episodeList.setVisibility(episodes.isEmpty() ? View.GONE : View.VISIBLE);

        ranges.clear();
        if (collection.getEpisodeTitles() != null) ranges.addAll(collection.getEpisodeTitles());
        rangeAdapter.selectedPosition = collection.getEpisodeTitleIndex();
        rangeAdapter.notifyDataSetChanged();
        binding.rangeList.setVisibility(ranges.size() > 1 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < seasons.size(); i++) {
            if (Objects.equals(seasons.get(i).getSeasonNumber(), collection.getSeasonNumber())) {
                seasonAdapter.setSelectedPosition(i);
                break;
            }
        }
        int index = currentEpisodeIndex();
        if (index >= 0) {
            binding.episodeList.scrollToPosition(index);
            SeriesBean episode = episodes.get(index);
            binding.playButton.setText(getString(R.string.video_info_play_episode,
                    episode.getSeason_number() == null ? 0 : episode.getSeason_number(),
                    episode.getEpisode_number() == null ? 0 : episode.getEpisode_number()));
        }
    }

    private int currentEpisodeIndex() {
        if (episodes.isEmpty()) return -1;
        int index = vm.episodeCollection.getEpisodeIndex();
        return index >= 0 && index < episodes.size() ? index : 0;
    }

    private void selectSeason(int position) {
        SeasonCollectionBean season = seasons.get(position);
        if (Objects.equals(season.getSeasonNumber(), vm.episodeCollection.getSeasonNumber()) && !episodes.isEmpty()) {
            return;
        }
        vm.episodeCollection.setSeasonNumber(season.getSeasonNumber());
        loadEpisodes(1, false);
    }

    /**
     * Related videos. searchOrLoadVideos hands its list arguments on as tag ids (first) and video
     * ids (last), and its page argument as the source type filter (0, none).
     */
    private void loadRelated(VideoInfoBean info) {
        if (searchVideoList != null && !searchVideoList.isEmpty()) {
            vm.searchOrLoadVideos(this, null, 0, null, searchVideoList);
        } else if (searchName != null) {
            vm.searchOrLoadVideos(this, null, 0, searchName, null);
        } else {
            List<Integer> tagIds = new ArrayList<>();
            if (info.getTags() != null) {
                for (CmsTags tag : info.getTags()) {
                    if (tag != null) tagIds.add(tag.getId());
                }
            }
            vm.searchOrLoadVideos(this, tagIds, info.getSourceType() == null ? 0 : info.getSourceType(), null, null);
        }
    }

    private void showRelated(List<VideoJoin> list) {
        related.clear();
        if (list != null) {
            for (VideoJoin video : list) {
                // The video on show is not offered again.
                if (video != null && !Objects.equals(video.getVideoId(), videoId)) related.add(video);
            }
        }
        relatedAdapter.notifyDataSetChanged();
        int visibility = related.isEmpty() ? View.GONE : View.VISIBLE;
        binding.relatedTitle.setVisibility(visibility);
        binding.relatedList.setVisibility(visibility);
    }

    private void play() {
        if (videoInfo == null) return;
        if (isSeries()) {
            int index = currentEpisodeIndex();
            if (index >= 0) playEpisode(episodes.get(index));
        } else {
            // A movie carries its sources in the info; it has no series id.
            startPlayer(videoInfo.getVideoSources(), videoInfo.getId(), 0);
        }
    }

    /**
     * An episode's sources are asked for by series id and episode id.
     */
    private void playEpisode(SeriesBean episode) {
        if (videoInfo == null || episode == null || episode.getVideoId() == null) return;
        int seriesId = videoInfo.getId();
        int episodeId = episode.getVideoId();
        CommonUtils.showLoading(this);
        vm.loadVideoSources(seriesId, episodeId);
        vm.sourceLive.observe(this, sources -> {
            CommonUtils.dismissLoading();
            startPlayer(sources, episodeId, seriesId);
        });
    }

    /**
     * Resumes from the play record of the video (position, subtitle delay, decoder; hardware
     * decoding when there is none). The record is read on the record store's executor, after the
     * save the player queued on leaving.
     */
    private void startPlayer(List<CmsVideoSource> sources, int playId, int seriesId) {
        String url = CommonUtils.selectBitrateSource(sources);
        if (url == null || url.isEmpty()) {
            CommonUtils.showToastOnMain(this, getString(R.string.no_video_source));
            return;
        }
        PlayRecordRepository.getInstance(this).executor.execute(() -> {
            RecordEntity record = PlayRecordRepository.getInstance(this).findRecord(playId, "");
            int startTime = record != null && record.getPlayTime() != null ? record.getPlayTime() : 0;
            Double delay = record != null ? record.getSubtitleDelay() : null;
            int hardDecode = record != null && record.getHardwareDecode() != null ? record.getHardwareDecode() : 1;
            runOnUiThread(() -> CommonUtils.openPlayer(this, url, playId, seriesId, startTime, null, delay, hardDecode));
        });
    }

    /**
     * Request 100 ends both the login (then the entitlement is synced again) and the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            CommonUtils.syncUserCheck(this);
        }
    }
}
