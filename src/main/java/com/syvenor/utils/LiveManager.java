/*
 * Loads live channels and categories through ApiRepository, turns server channel beans into
 * CmsLiveChannel objects and keeps the full channel list in memory, so later lookups by category
 * or name filter it locally. reloadChannels drops that list, fetches all channels and then the
 * categories, and reports each category with its channel count. A set of hidden group ids, read
 * from preferences by init() and saved after each toggleGroup, decides which groups are shown.
 * Failures reach callers as empty lists, never as errors.
 */
package com.syvenor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.LiveChannelBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.bean.GroupInfo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.utils.bean.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Live channels and categories from the server (live/channels/list, live/categories/list), kept
 * in memory once loaded, plus the user's choice of which groups the player menu shows.
 */
public class LiveManager {
    /**
     * Preference holding the ids of groups the user switched off; every other group is shown.
     */
    public static final String SP_HIDDEN_GROUPS = "sp_live_hidden_groups";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LiveManager instance;

    private final Gson gson = new Gson();
    /**
     * Guarded by its own monitor in init, isGroupSelected and toggleGroup.
     */
    private final Set<Integer> hiddenGroups = new HashSet<>();
    /**
     * null means not loaded. An empty fetch result is never stored, so an empty answer leads to
     * another fetch on the next request.
     */
    private volatile List<CmsLiveChannel> allChannels;

    public static LiveManager getInstance() {
        if (instance == null) {
            synchronized (LiveManager.class) {
                if (instance == null) {
                    instance = new LiveManager();
                }
            }
        }
        return instance;
    }

    public interface LiveChangeListener {
        /**
         * The category groups after a reload, each with its channel count.
         */
        void onDataLoaded(List groups);
    }

    /**
     * Each caller implements the answer it waits for.
     */
    public interface LiveListCallback {
        default void onAllChannelsLoaded(List channels) {
        }

        default void onChannelsLoaded(List channels) {
        }
    }

    /**
     * Reads the saved group choice. Channels load on first request, since this runs at start-up
     * before the app identity that requests carry is set up.
     */
    public void init() {
        synchronized (hiddenGroups) {
            hiddenGroups.clear();
            // Entries that are not numbers are skipped; the others are narrowed with intValue.
            List<?> saved = PrefsManager.getInstance().getList(SP_HIDDEN_GROUPS, Integer.class);
            if (saved != null) {
                for (Object id : saved) {
                    if (id instanceof Number) {
                        hiddenGroups.add(((Number) id).intValue());
                    }
                }
            }
        }
    }

    public boolean isGroupSelected(int groupId) {
        synchronized (hiddenGroups) {
            return !hiddenGroups.contains(groupId);
        }
    }

    public void toggleGroup(int groupId) {
        synchronized (hiddenGroups) {
            // remove returns false when the id was not hidden, so one call flips the state: a
            // hidden id is shown again, any other id is hidden.
            if (!hiddenGroups.remove(groupId)) {
                hiddenGroups.add(groupId);
            }
            // The whole set is saved inside the lock, so the stored list matches the set after
            // each toggle.
            PrefsManager.getInstance().putList(SP_HIDDEN_GROUPS, new ArrayList<>(hiddenGroups));
        }
    }

    /**
     * Drops the cached lists and loads categories and channels again.
     */
    public void reloadChannels(LiveChangeListener listener) {
        // Clearing first makes loads that start during the reload fetch from the server instead of
        // returning the old list.
        allChannels = null;
        fetchChannels(null, channels -> {
            if (!channels.isEmpty()) {
                allChannels = channels;
            }
            // Categories are requested only after channels arrive, because buildGroups counts them
            // per group. If the channel fetch failed, each count is 0.
            ApiRepository.getInstance().getLiveCategoryList(new DataCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel data) {
                    // A null or non-200 answer gives an empty group list, the same as onError.
                    List<GroupInfo> list = data != null && data.getCode() == 200
                            ? buildGroups(listOf(data.getData()), channels) : new ArrayList<>();
                    if (listener != null) listener.onDataLoaded(list);
                }

                @Override
                public void onError(String message) {
                    if (listener != null) listener.onDataLoaded(new ArrayList<>());
                }
            });
        });
    }

    public void loadAllChannels(LiveListCallback callback) {
        List<CmsLiveChannel> cached = allChannels;
        if (cached != null) {
            // A copy is handed out, so callers can change their list without touching the cache.
            callback.onAllChannelsLoaded(new ArrayList<>(cached));
            return;
        }
        fetchChannels(null, channels -> {
            if (!channels.isEmpty()) {
                allChannels = channels;
            }
            callback.onAllChannelsLoaded(new ArrayList<>(channels));
        });
    }

    public void loadChannelsByCategory(int categoryId, LiveListCallback callback) {
        List<CmsLiveChannel> cached = allChannels;
        if (cached != null) {
            List<CmsLiveChannel> result = new ArrayList<>();
            for (CmsLiveChannel channel : cached) {
                // A channel with a null group id never matches.
                if (Objects.equals(channel.getGroupId(), categoryId)) {
                    result.add(channel);
                }
            }
            callback.onChannelsLoaded(result);
            return;
        }
        // A miss fetches only this category and does not store it, so until a full load fills the
        // cache each call goes to the server.
        fetchChannels(categoryId, callback::onChannelsLoaded);
    }

    /**
     * Channels whose name contains the query, ignoring case.
     */
    public void searchChannels(String query, LiveListCallback callback) {
        // A null or blank query becomes "", and the check below then gives an empty result rather
        // than every channel.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        loadAllChannels(new LiveListCallback() {
            @Override
            public void onAllChannelsLoaded(List channels) {
                List<CmsLiveChannel> result = new ArrayList<>();
                if (!needle.isEmpty()) {
                    for (Object item : channels) {
                        // The cast holds because loadAllChannels delivers the CmsLiveChannel list
                        // built by toChannels or held in the cache.
                        CmsLiveChannel channel = (CmsLiveChannel) item;
                        if (channel.getTvgName() != null && channel.getTvgName().toLowerCase(Locale.ROOT).contains(needle)) {
                            result.add(channel);
                        }
                    }
                }
                callback.onChannelsLoaded(result);
            }
        });
    }

    private interface ChannelsReady {
        void onReady(List<CmsLiveChannel> channels);
    }

    /**
     * Loads live/channels/list (all channels when categoryId is null); failures give an empty list.
     */
    private void fetchChannels(Integer categoryId, ChannelsReady ready) {
        ApiRepository.getInstance().getLiveChannelList(categoryId, new DataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (data == null || data.getCode() != 200) {
                    ready.onReady(new ArrayList<>());
                    return;
                }
                try {
                    // listOf takes the payload as a list or under "list"; the JSON round trip
                    // turns Gson's generic maps into beans.
                    List<LiveChannelBean> beans = gson.fromJson(gson.toJson(listOf(data.getData())),
                            new TypeToken<List<LiveChannelBean>>() {
                            }.getType());
                    ready.onReady(toChannels(beans));
                } catch (Exception e) {
                    VideoLog.error("live channels: " + e.getMessage());
                    ready.onReady(new ArrayList<>());
                }
            }

            @Override
            public void onError(String message) {
                ready.onReady(new ArrayList<>());
            }
        });
    }

    /**
     * Server channels in the shape the players use; the turbo url is the stream and the category
     * is the group.
     */
    private static List<CmsLiveChannel> toChannels(List<LiveChannelBean> beans) {
        List<CmsLiveChannel> channels = new ArrayList<>();
        if (beans == null) {
            return channels;
        }
        for (LiveChannelBean bean : beans) {
            CmsLiveChannel channel = new CmsLiveChannel();
            channel.setId(bean.getId());
            channel.setTvgName(bean.getName());
            channel.setTvgLogo(bean.getLogo());
            channel.setGroupId(bean.getCategoryId());
            channel.setUrl(bean.getTurboUrl());
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Categories without a numeric id are skipped. Each count scans every channel, so the work is
     * categories times channels. Channels whose group is not among the categories are counted
     * nowhere. The name is taken from "name", then "category", else "".
     */
    private List<GroupInfo> buildGroups(List<?> categories, List<CmsLiveChannel> channels) {
        List<GroupInfo> list = new ArrayList<>();
        for (Object item : categories) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<?, ?> map = (Map<?, ?>) item;
            Object id = map.get("id");
            if (!(id instanceof Number)) {
                continue;
            }
            int groupId = ((Number) id).intValue();
            int total = 0;
            for (CmsLiveChannel channel : channels) {
                if (Objects.equals(channel.getGroupId(), groupId)) {
                    total++;
                }
            }
            Object name = map.get("name") != null ? map.get("name") : map.get("category");
            list.add(new GroupInfo(groupId, name == null ? "" : name.toString(), total));
        }
        return list;
    }

    /**
     * The payload list, given either directly or under "list".
     */
    private List<?> listOf(Object data) {
        if (data instanceof List) {
            return (List<?>) data;
        }
        if (data instanceof Map && ((Map<?, ?>) data).get("list") instanceof List) {
            return (List<?>) ((Map<?, ?>) data).get("list");
        }
        // Any other shape, null included, gives an empty immutable list.
        return Collections.emptyList();
    }
}
