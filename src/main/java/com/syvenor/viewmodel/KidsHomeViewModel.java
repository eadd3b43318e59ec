/*
 * Supplies a fixed list of topics built from constants, plus two lists read from ApiDataCacheUtils
 * for cache type 5. Each cache load posts what is cached now, if anything, and then asks for a
 * refresh whose data that call does not post.
 */
package com.syvenor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.syvenor.bean.KidTopicNew;
import com.syvenor.bean.VideoCollectionBean;
import com.syvenor.data.db.ImmutableLists;
import com.syvenor.data.db.TagVideo;
import com.syvenor.utils.ApiDataCacheUtils;

import java.util.ArrayList;
import java.util.List;

import xyz.abelardo.R;

public class KidsHomeViewModel extends BaseViewModel {

    // LiveData for kid topics
    public final MutableLiveData kidTopics = new MutableLiveData();
    public androidx.lifecycle.LiveData<List<KidTopicNew>> kidTopicsData = kidTopics;

    // LiveData for tag cache
    public MutableLiveData tagCache;
    public androidx.lifecycle.LiveData<List> tagCacheData;

    // LiveData for collection cache
    public MutableLiveData collectionCache;
    public androidx.lifecycle.LiveData<List<com.syvenor.bean.VideoInfoBean>> collectionCacheData;

    /**
     * Load Kid Topics
     */
    public void loadKidTopics() {
        // Topics are posted in the order they are added here.
        List topics = new ArrayList<>();

        // movie topic
        KidTopicNew movieTopic1 = new KidTopicNew(1173343, 2, "Toy Story", R.mipmap.topic_1, null);
        KidTopicNew movieTopic2 = new KidTopicNew(1173379, 2, "Cars", R.mipmap.topic_2, null);
        KidTopicNew movieTopic3 = new KidTopicNew(1206490, 2, "Doraemon", R.mipmap.topic_3, null);
        KidTopicNew movieTopic4 = new KidTopicNew(1182372, 2, "Despicable Me", R.mipmap.topic_4, null);
        topics.add(movieTopic1);
        topics.add(movieTopic2);
        topics.add(movieTopic3);
        topics.add(movieTopic4);

        KidTopicNew kidTopic = new KidTopicNew(588, 3, "PAW Patrol", R.mipmap.topic_5, null);
        topics.add(kidTopic);

        List ids = ImmutableLists.unmodifiableOf(new Integer[]{ 1173348, 1173383, 1173355, 1173357, 1174269, 1174303, 1173611, 1173610, 1173613, 1173618, 1173616, 1173617 });
        // The only topic with a null title and an id list; its own id 1173348 is also the list's
        // first entry.
        KidTopicNew kidTopic2 = new KidTopicNew(1173348, 2, null, R.mipmap.topic_6, ids);
        topics.add(kidTopic2);

        KidTopicNew kidTopic1 = new KidTopicNew(571, 3, "Peppa Pig", R.mipmap.topic_7, null);
        topics.add(kidTopic1);

        KidTopicNew kidTopic3 = new KidTopicNew(680, 3, "SpongeBob", R.mipmap.topic_8, null);
        topics.add(kidTopic3);

        // kidTopics is final, so every call replaces the value in one shared holder; setValue
        // needs the main thread.
        kidTopics.setValue(topics);
    }

    /**
     * Load tag cache
     */
    public void loadTagCache() {
        // A new holder per call; it gets no value when the cache is null or empty, and the refresh
        // requested at the end is not posted to it.
        tagCache = new MutableLiveData();
        tagCacheData = tagCache;

        List<VideoCollectionBean> cachedTagList = ApiDataCacheUtils.getInstance().getCollectionList(5);
        if (cachedTagList!= null && !cachedTagList.isEmpty()) {
            List listT = new ArrayList<>();
            for (int i = 0; i < cachedTagList.size(); i++) {
                TagVideo t = new TagVideo();
                // The tag id is the collection's index, e.g. the third cached collection gets tag
                // id 2.
                t.setTagId(i);
                t.setTagTitle(cachedTagList.get(i).getTitle());
                t.setVideoList(cachedTagList.get(i).getVideoList());
                listT.add(t);
            }
            tagCache.postValue(listT);
        }

        // Refresh cache
        ApiDataCacheUtils.getInstance().refreshCache(5);
    }

    /**
     * Load collection cache
     */
    public void loadCollectionCacheData() {
        // A new holder per call that, as in loadTagCache, gets no value on an empty cache; the
        // refresh is requested whether or not the cache was hit.
        collectionCache = new MutableLiveData();
        collectionCacheData = collectionCache;

        List cachedTagList = ApiDataCacheUtils.getInstance().getTopList(5);
        if (cachedTagList!= null && !cachedTagList.isEmpty()) {
            // The cached list is posted as it is, without the TagVideo wrapping that loadTagCache
            // uses.
            collectionCache.postValue(cachedTagList);
        }

        // Refresh cache
        ApiDataCacheUtils.getInstance().refreshTopCache(5);
    }
}
