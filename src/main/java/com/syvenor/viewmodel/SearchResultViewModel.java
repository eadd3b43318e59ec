/*
 * Serves three search-related lists, each through a holder that its load call creates anew: the
 * whole video list, title suggestions for typed text, and search results grouped by source type.
 * The video list is kept in videoList and reused while it is non-empty. Suggestions and search
 * results are both fetched with ApiRepository.search and delivered through postIfNewest, which
 * runs on the main thread and drops answers meant for a holder that a later call has replaced. An
 * OkHttpClient with two-second timeouts is also built when the view model is created.
 */
package com.syvenor.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.utils.bean.BaseModel;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import stream.StreamQuery;

/**
 * Provides search results and the video list.
 */
public class SearchResultViewModel extends BaseViewModel {

    // LiveData for search results
    public MutableLiveData searchResults;
    public androidx.lifecycle.LiveData<List<TagVideo>> searchResultsData;
    // LiveData for search suggestions
    public MutableLiveData suggestionState;
    public androidx.lifecycle.LiveData<List<String>> suggestionStateData;
    // LiveData for video list
    public MutableLiveData listResults;
    public androidx.lifecycle.LiveData<List<VideoJoin>> listResultsData;

    public List videoList;
    /**
     * Built by createHttpClient as part of construction, once per view model.
     */
    public OkHttpClient httpClient = createHttpClient();

    /**
     * Load the video list
     */
    public void loadVideoList() {
        listResults = new MutableLiveData();
        listResultsData = listResults;

        // videoList acts as an in-memory cache: a non-empty list from an earlier call is posted
        // with no request.
        if (videoList != null && !videoList.isEmpty()) {
            listResults.postValue(videoList);
            return;
        }

        // Also drops an empty list, so the field stays null until a response parses into a list.
        videoList = null;

        ApiRepository.getInstance().searchVideos(new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseModel model = (BaseModel) result;
                if (model != null && model.getData() != null) {
                    // The untyped data goes through JSON twice: once into a Map to read its "list"
                    // entry, then into a List of VideoJoin.
                    Map dataMap = new Gson().fromJson(new Gson().toJson(model.getData()), Map.class);
                    if (dataMap != null && !dataMap.isEmpty()) {
                        if (dataMap.containsKey("list") && dataMap.get("list") != null) {
                            String listJson = new Gson().toJson(dataMap.get("list"));
                            videoList = new Gson().fromJson(listJson, new TypeToken<List<VideoJoin>>() {
                            }.getType());
                            if (videoList != null && !videoList.isEmpty()) {
                                listResults.postValue(videoList);
                            } else {
                                // Every branch that finds nothing, and onError too, posts an empty
                                // list, so observers always get one answer and an empty result
                                // looks the same as a failure.
                                listResults.postValue(new ArrayList());
                            }
                        } else {
                            listResults.postValue(new ArrayList());
                        }
                    } else {
                        listResults.postValue(new ArrayList());
                    }
                } else {
                    listResults.postValue(new ArrayList());
                }
            }

            @Override
            public void onError(String error) {
                listResults.postValue(new ArrayList());
            }
        });
    }

    /**
     * Load search suggestions
     */
    public void loadSuggestions(String query) {
        // The new holder is captured in state below, so the answer goes to this call's holder even
        // after a later call replaces suggestionState.
        suggestionState = new MutableLiveData();
        suggestionStateData = suggestionState;

        // The titles the server's search finds for the typed text, posted to this call's holder.
        MutableLiveData state = suggestionState;
        // A single-thread executor made for this one call; shutdown still lets the queued request
        // run, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ApiRepository.getInstance().search(query, new DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    List<String> titles = new ArrayList<>();
                    BaseModel model = (BaseModel) result;
                    if (model != null && model.getData() != null) {
                        List<VideoJoin> list = new Gson().fromJson(new Gson().toJson(model.getData()), new TypeToken<List<VideoJoin>>() {
                        }.getType());
                        // Only the titles are kept, in the server's order.
                        for (VideoJoin video : list) {
                            titles.add(video.getTitle());
                        }
                    }
                    postIfNewest(state, titles);
                }

                @Override
                public void onError(String error) {
                    postIfNewest(state, new ArrayList<>());
                }
            });
        });
        executor.shutdown();
    }

    // Only the newest call's holder takes its answer: an older answer that comes late would show
    // another text's suggestions or results, and the fragment would take its observer off the
    // newest holder.
    private void postIfNewest(MutableLiveData state, List titles) {
        // The check and setValue run on the main thread. Holders are compared by identity, and one
        // passes if it is the current holder of either field: after suggestions for "a" then "ab",
        // the answer for "a" carries the first holder, which matches neither field, so it is
        // dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == suggestionState || state == searchResults)
                state.setValue(titles);
        });
    }

    /**
     * Search videos
     */
    public void searchVideos(String query) {
        // A new holder, which fetchSearchResults captures before its request goes out.
        searchResults = new MutableLiveData();
        searchResultsData = searchResults;
        fetchSearchResults(query);
    }

    public final void fetchSearchResults(String query) {
        MutableLiveData results = searchResults;
        // Use ApiRepository to get search results
        ApiRepository.getInstance().search(query, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseModel model = (BaseModel) result;
                if (model != null && model.getData() != null) {
                    String eDataStr = new Gson().toJson(model.getData());

                    List list = new Gson().fromJson(eDataStr, new TypeToken<List<VideoJoin>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        List tagVideoList = new ArrayList<>();
                        // Group 1 holds every result; groups 3 and 2 follow with only source types
                        // 3 and 2, each added only when non-empty. E.g. source types [2, 3, 2]
                        // give groups 1 (three videos), 3 (one) and 2 (two).
                        TagVideo tv1 = new TagVideo();
                        tv1.setTagId(1);
                        tv1.setVideoList(list);
                        tagVideoList.add(tv1);

                        List list1 = StreamQuery.of(list)
                                .filter(vj -> ((VideoJoin) vj).getSourceType() == 3).toList();
                        if (!list1.isEmpty()) {
                            TagVideo tv2 = new TagVideo();
                            tv2.setTagId(3);
                            tv2.setVideoList(list1);
                            tagVideoList.add(tv2);
                        }

                        List list2 = StreamQuery.of(list)
                                .filter(vj -> ((VideoJoin) vj).getSourceType() == 2).toList();
                        if (!list2.isEmpty()) {
                            TagVideo tv2 = new TagVideo();
                            tv2.setTagId(2);
                            tv2.setVideoList(list2);
                            tagVideoList.add(tv2);
                        }
                        postIfNewest(results, tagVideoList);
                    } else {
                        // Empty or failed searches post an empty list through the same staleness
                        // check.
                        postIfNewest(results, new ArrayList());
                    }
                } else {
                    postIfNewest(results, new ArrayList());
                }
            }

            @Override
            public void onError(String error) {
                postIfNewest(results, new ArrayList());
            }
        });
    }

    /**
     * Validate SSL/TLS host
     *
     * @param hostname Host name
     * @param session  SSL session
     * @return Validation result
     */
    public static boolean verifyHost(String hostname, SSLSession session) {
        // Delegates to the platform's default hostname verifier, so the client checks names as
        // HttpsURLConnection does by default.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Create HTTP client with custom configuration
     *
     * @return Configured OkHttpClient
     */
    public final OkHttpClient createHttpClient() {
        // Every timeout is two seconds, and callTimeout bounds the whole call, so a slow server
        // fails within that time. The pool keeps at most 32 idle connections for up to five
        // minutes each, only HTTP/1.1 is offered, and failed connections are retried.
        return new OkHttpClient.Builder()
                // Disable cache
                .cache(null)
                // Disable system proxy
                .proxy(Proxy.NO_PROXY)
                .callTimeout(2, TimeUnit.SECONDS)
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                // Add custom hostname verifier
                .hostnameVerifier((hostname, session) -> verifyHost(hostname, session))
                // Connection pool configuration
                .connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES))
                // Protocol configuration
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                // Enable retry
                .retryOnConnectionFailure(true)
                .build();
    }
}
