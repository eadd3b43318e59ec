/*
 * Keeps three JSON-backed caches of catalog data in the app's files directory: per-type video
 * lists, per-type collections, and one paged tag list. init points the File fields at their files
 * and loads each one. A missing file is first copied from the asset of the same name, and the
 * getters load again while a field is still null. refreshCache and refreshTopCache allow each type
 * at most one request per ten minutes and queue the fetch on a single-thread executor. A
 * successful response replaces that type's entry in memory and rewrites the whole file, while
 * fetchTagList merges one page into the tag list and saves it.
 */
package com.syvenor.utils;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.TagVideoListBean;
import com.syvenor.bean.VideoCollectionBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.bean.BaseModel;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiDataCacheUtils {

    /**
     * Volatile so that a thread passing the unlocked first check in getInstance never sees a
     * partly constructed object.
     */
    private static volatile ApiDataCacheUtils instance;

    private ApiDataCacheUtils() {
    }

    /**
     * 使用双重校验锁保证函数安全
     */
    public static ApiDataCacheUtils getInstance() {
        if (instance == null) {
            synchronized (ApiDataCacheUtils.class) {
                if (instance == null) {
                    instance = new ApiDataCacheUtils();
                }
            }
        }
        return instance;
    }

    private File collectionFile;
    /**
     * Keyed by the type number as a decimal string, so type 3 lives under "3", matching the object
     * keys in the file. Null until a load parses a non-empty object.
     */
    private Map<String, List<VideoCollectionBean>> collectionCache;

    private File tagListFile;
    /**
     * The whole tag list in file order. getTagListPage hands out views into this list, not copies.
     */
    private List<TagVideoListBean> tagList;

    private File topFile;
    /**
     * Keyed the same way as collectionCache, by the type number as a string.
     */
    private Map<String, List<VideoInfoBean>> topCache;

    /**
     * Loads on first use when init's load left the map null. Returns the stored list object
     * itself, or null when the map could not be loaded or has no such key. A later fetch puts a
     * new list in the map and leaves a list already handed out unchanged.
     */
    public List<VideoInfoBean> getTopList(int type) {
        if (topCache == null) {
            loadTopCache();
        }
        if (topCache != null) {
            if (topCache.containsKey(String.valueOf(type))) {
                return topCache.get(String.valueOf(type));
            }
        }
        return null;
    }

    /**
     * Same lookup as getTopList, over the collection cache.
     */
    public List<VideoCollectionBean> getCollectionList(int type) {
        if (collectionCache == null) {
            loadCollectionCache();
        }
        if (collectionCache != null) {
            if (collectionCache.containsKey(String.valueOf(type))) {
                return collectionCache.get(String.valueOf(type));
            }
        }
        return null;
    }

    public List<TagVideoListBean> getTagListPage(int page, int pageSize) {
        if (tagList == null) {
            loadTagList();
        }
        if (tagList != null && !tagList.isEmpty()) {
            // Pages are 1-based. With page 2, pageSize 20 and 30 items, startIndex is 20 and
            // endIndex 40 is clamped to 30, giving items 20 to 29. Page 3 starts at 40, past the
            // end, so the method returns null.
            int startIndex = (page - 1) * pageSize;
            if (startIndex < tagList.size()) {
                int endIndex = startIndex + pageSize;
                if (endIndex > tagList.size()) {
                    endIndex = tagList.size();
                }
                // subList returns a view backed by tagList, so fetchTagList's set calls show
                // through it. A structural change such as fetchTagList's add invalidates views
                // handed out earlier.
                return tagList.subList(startIndex, endIndex);
            }
        }
        return null;
    }

    /**
     * Newest modification time across the three cache files, in epoch milliseconds. Unset or
     * absent files are skipped, so before init, or with no files, the result is 0.
     */
    public long getLastModified() {
        long maxLastModified = 0;
        if (topFile != null && topFile.exists()) {
            maxLastModified = topFile.lastModified();
        }
        if (collectionFile != null && collectionFile.exists()) {
            long lastModified = collectionFile.lastModified();
            if (maxLastModified < lastModified) {
                maxLastModified = lastModified;
            }
        }
        if (tagListFile != null && tagListFile.exists()) {
            long lastModified = tagListFile.lastModified();
            if (maxLastModified < lastModified) {
                maxLastModified = lastModified;
            }
        }
        return maxLastModified;
    }

    /**
     * 初始化缓存文件并加载缓存
     */
    public void init() {
        // Must run before the getters and fetches. Until these fields are set, each load throws on
        // the null File, its catch swallows the error, and lookups return null.
        topFile = new File(AppContextHolder.getInstance().getContext().getFilesDir(), "cms_top.json");
        collectionFile = new File(AppContextHolder.getInstance().getContext().getFilesDir(), "cms_collection.json");
        tagListFile = new File(AppContextHolder.getInstance().getContext().getFilesDir(), "cms_tag_list.json");
        // The three loads are independent, so a failure in one leaves the other caches loaded.
        loadTopCache();
        loadCollectionCache();
        loadTagList();
    }

    private void loadCollectionCache() {
        try {
            // On a first run there is no file yet, so the bundled asset seeds it.
            if (!collectionFile.exists()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_collection.json", collectionFile.getAbsolutePath());
            }
            String json = ApiProxy.redirect(FileUtils.readFile(collectionFile));
            // The asset copy only refreshes the file for a later load. This pass still holds the
            // empty string, so collectionCache keeps whatever it had.
            if (json.isEmpty()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_collection.json", collectionFile.getAbsolutePath());
            }
            // The literal texts null and {} also count as no data, so the field keeps its previous
            // value instead of becoming null or an empty map.
            if (!json.isEmpty() && !json.equals("null") && !json.equals("{}")) {
                Gson gson = new Gson();
                Map<String, List<VideoCollectionBean>> map = gson.fromJson(json, new TypeToken<Map<String, List<VideoCollectionBean>>>() {
                }.getType());
                collectionCache = map;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Same steps as loadCollectionCache, for the per-type video file.
     */
    private void loadTopCache() {
        try {
            if (!topFile.exists()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_top.json", topFile.getAbsolutePath());
            }
            String json = ApiProxy.redirect(FileUtils.readFile(topFile));
            if (json.isEmpty()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_top.json", topFile.getAbsolutePath());
            }
            if (!json.isEmpty() && !json.equals("null") && !json.equals("{}")) {
                Gson gson = new Gson();
                Map<String, List<VideoInfoBean>> map = gson.fromJson(json, new TypeToken<Map<String, List<VideoInfoBean>>>() {
                }.getType());
                topCache = map;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Same steps again, but this file holds a JSON array, which is parsed as a list.
     */
    private void loadTagList() {
        try {
            if (!tagListFile.exists()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_tag_list.json", tagListFile.getAbsolutePath());
            }
            String json = ApiProxy.redirect(FileUtils.readFile(tagListFile));
            if (json.isEmpty()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_tag_list.json", tagListFile.getAbsolutePath());
            }
            if (!json.isEmpty() && !json.equals("null") && !json.equals("{}")) {
                Gson gson = new Gson();
                List<TagVideoListBean> list = gson.fromJson(json, new TypeToken<List<TagVideoListBean>>() {
                }.getType());
                tagList = list;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Called from refreshCache for type 5. It requests the kids collection and stores the result
     * in collectionCache under the type key, so getCollectionList(5) returns it; topCache is left
     * untouched.
     */
    private void fetchTopFromNetwork(int type) {
        ApiRepository.getInstance().getVideoCollectionKids(new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseModel) o);
            }

            public void handleResponse(BaseModel baseModel) {
                if (baseModel != null && baseModel.getData() != null) {
                    Gson gson = new Gson();
                    // getData is a plain Object. Serializing it and parsing it back as a map
                    // exposes the list field, and a second round trip binds its entries to bean
                    // classes.
                    Map<String, Object> dataMap = gson.fromJson(gson.toJson(baseModel.getData()), new TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (dataMap.get("list") == null) {
                        return;
                    }
                    List<VideoCollectionBean> data = gson.fromJson(gson.toJson(dataMap.get("list")), new TypeToken<List<VideoCollectionBean>>() {
                    }.getType());
                    // Only a non-empty list replaces the entry, so an empty or missing list keeps
                    // the old one. If the cache never loaded, nothing is stored or written. The
                    // whole map is written back, not just this type.
                    if (data != null && !data.isEmpty() && collectionCache != null) {
                        collectionCache.put(String.valueOf(type), data);
                        String json = gson.toJson(collectionCache);
                        FileUtils.writeFile(collectionFile, json);
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Fetches one collection type and merges the result exactly as fetchTopFromNetwork does.
     */
    private void fetchCollection(int type) {
        ApiRepository.getInstance().getVideoCollection(
                type,
                new DataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((BaseModel) o);
                    }

                    public void handleResponse(BaseModel baseModel) {
                        if (baseModel != null && baseModel.getData() != null) {
                            Gson gson = new Gson();
                            Map<String, Object> dataMap = gson.fromJson(gson.toJson(baseModel.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            if (dataMap.get("list") == null) {
                                return;
                            }
                            List<VideoCollectionBean> data = gson.fromJson(gson.toJson(dataMap.get("list")), new TypeToken<List<VideoCollectionBean>>() {
                            }.getType());
                            if (data != null && !data.isEmpty() && collectionCache != null) {
                                collectionCache.put(String.valueOf(type), data);
                                String json = gson.toJson(collectionCache);
                                FileUtils.writeFile(collectionFile, json);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }
        );
    }

    /**
     * Called from refreshTopCache for type 5 to request random videos limited to the given
     * ratings. Unlike fetchTop, it needs code 200 and reads data as the list itself, not from a
     * list field inside it.
     */
    private void fetchRatedTop(List<String> ratingList, int type) {
        ApiRepository.getInstance().getRandomVideo(null, ratingList, new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseModel) o);
            }

            public void handleResponse(BaseModel baseModel) {
                if (baseModel.getCode() == 200 && baseModel.getData() != null) {
                    Gson gson = new Gson();
                    List<VideoInfoBean> data = gson.fromJson(gson.toJson(baseModel.getData()), new TypeToken<List<VideoInfoBean>>() {
                    }.getType());
                    if (data != null && !data.isEmpty() && topCache != null) {
                        topCache.put(String.valueOf(type), data);
                        String json = gson.toJson(topCache);
                        FileUtils.writeFile(topFile, json);
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Fetches one type's top list. The list under data's list field replaces that type in
     * topCache, and the whole map is written to topFile.
     */
    private void fetchTop(int type) {
        ApiRepository.getInstance().getTopVideo(
                type,
                new DataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((BaseModel) o);
                    }

                    public void handleResponse(BaseModel baseModel) {
                        if (baseModel != null && baseModel.getData() != null) {
                            Gson gson = new Gson();
                            Map<String, Object> dataMap = gson.fromJson(gson.toJson(baseModel.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            if (dataMap.get("list") == null) {
                                return;
                            }
                            List<VideoInfoBean> data = gson.fromJson(gson.toJson(dataMap.get("list")), new TypeToken<List<VideoInfoBean>>() {
                            }.getType());
                            if (data != null && !data.isEmpty() && topCache != null) {
                                topCache.put(String.valueOf(type), data);
                                String json = gson.toJson(topCache);
                                FileUtils.writeFile(topFile, json);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }
        );
    }

    /**
     * Last request time per collection type, on the uptime clock. That clock does not jump when
     * the wall clock is changed, and it pauses in deep sleep.
     */
    private final Map<Integer, Long> lastCollectionFetchTimes = new ConcurrentHashMap<>();
    /**
     * Ten minutes: 10 * 60 * 1000 = 600,000 ms.
     */
    private static final long MIN_FETCH_INTERVAL = 10 * 60 * 1000;

    /**
     * A single worker thread, so fetch requests are started in the order the refresh calls queue
     * them.
     */
    private final ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();

    public void refreshCache(int type) {
        long now = SystemClock.uptimeMillis();
        long lastFetchTime = 0;
        // Example: a type fetched at uptime 1,000,000 and asked for again at 1,500,000 is 500,000
        // ms apart, under 600,000, so the call returns early. At 1,700,000 it goes ahead.
        if (lastCollectionFetchTimes.containsKey(type)) {
            lastFetchTime = lastCollectionFetchTimes.get(type) == null ? 0 : lastCollectionFetchTimes.get(type);
            if (now - lastFetchTime < MIN_FETCH_INTERVAL) {
                return;
            }
        }
        // The time is recorded before the request is even queued, so a failed or empty response
        // still holds off further requests for the full interval.
        lastCollectionFetchTimes.put(type, now);
        // Type 5 goes to fetchTopFromNetwork; every other type goes to fetchCollection.
        if (type == 5) {
            fetchExecutor.execute(() -> {
                fetchTopFromNetwork(type);
            });
        } else {
            fetchExecutor.execute(() -> {
                fetchCollection(type);
            });
        }
    }

    /**
     * Writes the page into the existing tagList at offset (page - 1) * pageSize. For example, page
     * 2, pageSize 20 and 5 items replace indices 20..24. The list grows only at its end, so items
     * past a gap are skipped, and nothing is written if tagList cannot be loaded.
     */
    public void fetchTagList(int page, int pageSize) {
        ApiRepository.getInstance().getVideoTagList(
                page,
                pageSize,
                new DataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((BaseModel) o);
                    }

                    public void handleResponse(BaseModel baseModel) {
                        // Requires code 200, and the page sits under data's list field.
                        if (baseModel.getCode() == 200 && baseModel.getData() != null) {
                            Gson gson = new Gson();
                            Map<String, Object> dataMap = gson.fromJson(gson.toJson(baseModel.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            if (dataMap.get("list") == null) {
                                return;
                            }
                            List<TagVideoListBean> data = gson.fromJson(gson.toJson(dataMap.get("list")), new TypeToken<List<TagVideoListBean>>() {
                            }.getType());
                            // Loads from disk when nothing is cached yet, so the page is merged
                            // into the saved list rather than into nothing.
                            if (tagList == null) {
                                loadTagList();
                            }
                            if (data != null && !data.isEmpty() && tagList != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    int index = (page - 1) * pageSize + i;
                                    if (index < tagList.size()) {
                                        tagList.set(index, data.get(i));
                                    } else if (index == tagList.size()) {
                                        tagList.add(data.get(i));
                                    }
                                }
                                // Writes the full merged list back, not only the page.
                                String json = gson.toJson(tagList);
                                FileUtils.writeFile(tagListFile, json);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }
        );
    }

    /**
     * A separate throttle record for top lists, so a collection refresh and a top refresh for the
     * same type do not hold each other off.
     */
    private final Map<Integer, Long> lastTopFetchTimes = new ConcurrentHashMap<>();

    public void refreshTopCache(int type) {
        long now = SystemClock.uptimeMillis();
        long lastFetchTime = 0;
        if (lastTopFetchTimes.containsKey(type)) {
            lastFetchTime = lastTopFetchTimes.get(type) == null ? 0 : lastTopFetchTimes.get(type);
            if (now - lastFetchTime < MIN_FETCH_INTERVAL) {
                return;
            }
        }
        lastTopFetchTimes.put(type, now);
        // Type 5 gets a random list restricted to the five listed ratings, built on the caller's
        // thread before queueing; other types use the top endpoint.
        if (type == 5) {
            List<String> ratingList = ContentRatingUtils.getRatingList("TV-Y", "TV-7", "TV-G", "G", "PG");
            fetchExecutor.execute(() -> {
                fetchRatedTop(ratingList, type);
            });
        } else {
            fetchExecutor.execute(() -> {
                fetchTop(type);
            });
        }
    }
}
