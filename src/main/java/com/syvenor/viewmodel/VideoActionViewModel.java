/*
 * Loads tag lists, cached collections, categories from a stored config string, and paged video
 * lists, each into a holder. Tag requests run one at a time on a single worker. The worker starts
 * a FutureTask thread that asks the server for genres and waits at most three seconds, then blocks
 * on that task and posts its tags. On an empty result or any exception it posts the genres stored
 * locally instead. onCleared stops the worker, and page loads post an empty list rather than
 * nothing when they fail.
 */
package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.VideoCollectionBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.ImmutableLists;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.bean.VideoCategory;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.utils.ApiDataCacheUtils;
import com.syvenor.utils.CmsConfigUtils;
import com.syvenor.utils.bean.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Tag, collection, category and video list retrieval.
 */
public class VideoActionViewModel extends BaseViewModel {

    // LiveData for tag results
    public MutableLiveData tagResults;
    public androidx.lifecycle.LiveData tagResultsData;

    // LiveData for collection results
    public MutableLiveData collectionResults;
    public androidx.lifecycle.LiveData collectionResultsData;

    // LiveData for CMS results
    public MutableLiveData cmsResults;
    public androidx.lifecycle.LiveData cmsResultsData;

    // LiveData for categories
    public final MutableLiveData categories = new MutableLiveData();
    public androidx.lifecycle.LiveData categoriesData = categories;

    // LiveData for cached tags
    public androidx.lifecycle.LiveData cachedTagsData;

    /**
     * Written by the getGenres callback and returned by fetchTagsSync; each answer replaces it
     * with a new list.
     */
    public List fetchedTags = new ArrayList<>();
    /**
     * The tag ids that fetchFilteredTags keeps; the list is unmodifiable.
     */
    public List genreIds = ImmutableLists.unmodifiableOf(new Object[]{28, 35, 80, 18, 10749, 27, 14, 37, 53});
    /**
     * One worker thread, so tag requests run one after another in the order they were made.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdownNow interrupts the worker, so a fetch blocked in task.get() ends in its catch
        // and falls back to local tags.
        executor.shutdownNow();
    }

    /**
     * Get tags (async)
     */
    public void requestTags(int type) {
        tagResults = new MutableLiveData();
        tagResultsData = tagResults;
        // fetchTags reads the tagResults field when it posts, so an earlier request still running
        // when a newer one replaces the holder posts into the newer one.
        executor.execute(() -> fetchTags(type));
    }

    /**
     * Get genre tags (async)
     */
    public void requestFilteredTags(int type) {
        tagResults = new MutableLiveData();
        tagResultsData = tagResults;
        executor.execute(() -> fetchFilteredTags(type));
    }

    /**
     * Wraps fetchTagsSync so it can run on its own thread while the caller blocks on get().
     */
    public final FutureTask createTagTask(int type) {
        return new FutureTask<>(() -> fetchTagsSync(type));
    }

    /**
     * Load cached collection
     */
    public void loadCachedCollections(int type) {
        // The holder is local and reached only through cachedTagsData; it gets no value on an
        // empty cache, and the refresh requested at the end is not posted to it.
        MutableLiveData cachedTags = new MutableLiveData();
        cachedTagsData = cachedTags;

        List<VideoCollectionBean> cachedTagList = ApiDataCacheUtils.getInstance().getCollectionList(type);
        if (cachedTagList != null && !cachedTagList.isEmpty()) {
            List listT = new ArrayList<>();
            for (int i = 0; i < cachedTagList.size(); i++) {
                TagVideo t = new TagVideo();
                // The tag id is the collection's index, e.g. the first collection gets 0.
                t.setTagId(i);
                t.setTagTitle(cachedTagList.get(i).getTitle());
                t.setVideoList(cachedTagList.get(i).getVideoList());
                listT.add(t);
            }
            cachedTags.postValue(listT);
        }

        // Refresh cache
        ApiDataCacheUtils.getInstance().refreshCache(type);
    }

    /**
     * Load collection cache
     */
    public void loadCollectionCache(Context context, int type) {
        collectionResults = new MutableLiveData();
        collectionResultsData = collectionResults;

        // The cached top list is posted as it is; a null or empty one posts nothing.
        List cachedTagList = ApiDataCacheUtils.getInstance().getTopList(type);
        if (cachedTagList != null && !cachedTagList.isEmpty()) {
            collectionResults.postValue(cachedTagList);
        }

        // Refresh cache
        ApiDataCacheUtils.getInstance().refreshTopCache(type);
    }

    /**
     * Load categories
     */
    public void loadCategories(Context context) {
        String cmsData = CmsConfigUtils.getInstance().getConfig("categories_config");
        // A config of null, empty, "null" or "{}" counts as absent and leaves categories with its
        // previous value.
        if (cmsData != null && !cmsData.isEmpty() && !cmsData.equals("null") && !cmsData.equals("{}")) {
            try {
                Gson gson = new Gson();
                VideoCategory category = gson.fromJson(cmsData, VideoCategory.class);
                // categories is one final holder shared by all calls; setValue needs the main
                // thread, and a parse failure shows its message as a toast.
                categories.setValue(category);
            } catch (Exception e) {
                showErrorToast(context, e.getMessage());
            }
        }
    }

    /**
     * Load Page Data
     */
    public void loadVideoPage(Context context, int catalogType, int area, String year, String order, String type, String catalogId, int genre, String include, int page, int limit) {
        cmsResults = new MutableLiveData();
        cmsResultsData = cmsResults;

        // area is sent as text, e.g. 0 becomes "0"; the response's "list" entry is parsed as
        // VideoJoin items, and every branch that finds none posts an empty list.
        ApiRepository.getInstance().getVideoList(page, limit, catalogType, genre, catalogId, type, area + "", include, order, year, null, null, new DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                BaseModel pageData = (BaseModel) obj;
                if (pageData != null && pageData.getData() != null) {
                    String jsonData = new Gson().toJson(pageData.getData());
                    Map dataMap = new Gson().fromJson(jsonData, Map.class);
                    if (dataMap != null && !dataMap.isEmpty()) {
                        if (dataMap.containsKey("list") && dataMap.get("list") != null) {
                            String listJson = new Gson().toJson(dataMap.get("list"));
                            List videoList = new Gson().fromJson(listJson,
                                    new TypeToken<List<VideoJoin>>() {
                                    }.getType());
                            cmsResults.postValue(videoList);
                        } else {
                            cmsResults.postValue(new ArrayList<>());
                        }
                    } else {
                        cmsResults.postValue(new ArrayList<>());
                    }
                } else {
                    cmsResults.postValue(new ArrayList<>());
                }
            }

            @Override
            public void onError(String s) {
                // Failures post an empty list first, so observers get an answer, and then show the
                // error.
                cmsResults.postValue(new ArrayList<>());
                showErrorToast(context, s);
            }
        });
    }

    public final void fetchTags(int type) {
        FutureTask task = createTagTask(type);
        // The task runs on a new thread while this worker blocks on get(), which returns once
        // fetchTagsSync finishes its wait of at most three seconds.
        new Thread(task).start();
        try {
            List result = (List) task.get();
            // Null, empty or a thrown exception all fall back to the locally stored genres.
            if (result == null || result.isEmpty()) {
                loadTagsFromLocal(type);
            } else {
                tagResults.postValue(result);
            }
        } catch (Exception e) {
            loadTagsFromLocal(type);
        }
    }

    public final void fetchFilteredTags(int type) {
        FutureTask task = createTagTask(type);
        new Thread(task).start();
        try {
            List<CmsTags> tagList = (List<CmsTags>) task.get();
            if (tagList == null || tagList.isEmpty()) {
                loadTagsFromLocal(type);
            } else {
                // Keeps tags whose ids are in genreIds; if none match, the full list is posted.
                // E.g. ids [28, 99] post only 28; ids [99] post 99.
                List<CmsTags> list = new ArrayList<>();
                for (CmsTags tag : tagList) {
                    if (genreIds.contains(tag.getId())) {
                        list.add(tag);
                    }
                }
                if (!list.isEmpty()) {
                    tagResults.postValue(list);
                } else {
                    tagResults.postValue(tagList);
                }
            }
        } catch (Exception e) {
            loadTagsFromLocal(type);
        }
    }

    public final List fetchTagsSync(int type) throws InterruptedException {
        // The latch turns the callback into a blocking call: await returns on countDown or after
        // 3000 ms, and its result is ignored, so on timeout fetchedTags is returned as it stands.
        CountDownLatch latch = new CountDownLatch(1);

        ApiRepository.getInstance().getGenres(type, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseModel tagData = (BaseModel) result;
                if (tagData != null && tagData.getData() != null) {
                    String jsonData = new Gson().toJson(tagData.getData());
                    List tagList = new Gson().fromJson(jsonData,
                            new TypeToken<List<CmsTags>>() {
                            }.getType());
                    fetchedTags = tagList;
                } else {
                    fetchedTags = new ArrayList<>();
                }
                // Each branch counts down, so the wait ends as soon as any answer arrives.
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                fetchedTags = new ArrayList<>();
                latch.countDown();
            }
        });

        latch.await(3000, TimeUnit.MILLISECONDS);
        return fetchedTags;
    }

    public final void loadTagsFromLocal(int type) {
        // save genre
        CmsConfigUtils.getInstance().saveGenre(null, type);
        String cmsData = CmsConfigUtils.getInstance().getGenre(type);
        // The same absent-value rules as loadCategories apply; this runs on the worker, hence
        // postValue, and a parse failure posts an empty list.
        if (cmsData != null && !cmsData.isEmpty() && !cmsData.equals("null") && !cmsData.equals("{}")) {
            try {
                List dataList = new Gson().fromJson(cmsData, new TypeToken<List<CmsTags>>() {
                }.getType());
                tagResults.postValue(dataList);
            } catch (Exception e) {
                tagResults.postValue(new ArrayList<>());
            }
        } else {
            tagResults.postValue(new ArrayList<>());
        }
    }
}
