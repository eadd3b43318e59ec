/*
 * Keeps today's programme entries per channel id in a concurrent map and answers each request with
 * the entry whose start and end span the current moment. fetchEpg serves from the map when the
 * channel is present. Otherwise it asks ApiRepository for today's guide, re-parses the payload
 * through Gson to reach its "list" field, stores the result and then answers. Entries stay until
 * clear(), however many times they are read.
 */
package com.syvenor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.LiveEpgBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.bean.BaseModel;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Today's programme guide per live channel, fetched once per channel from live/channels/epgs and
 * kept until clear(); answers with the programme on air now.
 */
public class EpgManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile EpgManager instance;

    private final Gson gson = new Gson();
    /**
     * An empty list is cached too, so a channel without a guide is not requested again until
     * clear().
     */
    private final Map<Integer, List<LiveEpgBean>> cache = new ConcurrentHashMap<>();

    public static EpgManager getInstance() {
        if (instance == null) {
            synchronized (EpgManager.class) {
                if (instance == null) {
                    instance = new EpgManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Delivers the programme on air now, or null when the guide has none; onError when the guide
     * cannot be loaded.
     */
    public void fetchEpg(int channelId, DataCallback<LiveEpgBean> callback) {
        List<LiveEpgBean> cached = cache.get(channelId);
        // A hit calls back before fetchEpg returns; a miss calls back later, from the repository
        // callback.
        if (cached != null) {
            callback.onSuccess(current(cached));
            return;
        }
        ApiRepository.getInstance().getTodayEpg(channelId, new DataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                // A null or non-200 answer is reported but not cached, so the next request asks
                // the server again.
                if (data == null || data.getCode() != 200) {
                    callback.onError(data == null ? "no epg" : "epg code " + data.getCode());
                    return;
                }
                try {
                    // Serialising data back to JSON and reading it as a map turns the untyped
                    // payload into something whose "list" key can be looked up.
                    Map<String, Object> map = gson.fromJson(gson.toJson(data.getData()),
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    Object listObj = map == null ? null : map.get("list");
                    List<LiveEpgBean> list = listObj == null ? null : gson.fromJson(gson.toJson(listObj),
                            new TypeToken<List<LiveEpgBean>>() {
                            }.getType());
                    if (list == null) {
                        list = new java.util.ArrayList<>();
                    }
                    cache.put(channelId, list);
                    callback.onSuccess(current(list));
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * The first matching entry wins if entries overlap. A fresh Date on each call lets a cached
     * list still yield the right programme as time passes.
     */
    private static LiveEpgBean current(List<LiveEpgBean> list) {
        Date now = new Date();
        for (LiveEpgBean bean : list) {
            if (CommonUtils.isTimeInRange(bean.getStartTime(), bean.getEndTime(), now)) {
                return bean;
            }
        }
        return null;
    }
}
