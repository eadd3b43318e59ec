package com.syvenor.utils;

import android.os.Build;

import com.syvenor.data.db.bean.SeriesBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics Event Reporting Utility Class
 */
public abstract class AnalyticsEvents {

    /**
     * Report dashboard navigation events
     * @param navType Type of dashboard navigation
     */
    public static void reportDashboard(int navType) {
        // Every reporting method swallows its exceptions, so reporting never fails the caller.
        try {
            String eventName;

            Map<String, Object> eventParams = new HashMap<>();
            // Parameters are built before the switch, but an unmapped navType returns without
            // sending them.
            eventParams.put("source_type", navType);
            eventParams.put("id", AppContextHolder.getInstance().getDeviceId());
            eventParams.put("version", Build.VERSION.RELEASE);
            eventParams.put("channelName", AppUtils.getChannelName());

            // Map different navTypes to different event names
            switch (navType) {
                // Only navTypes 2, 3, 5 and 6 are reported; any other value is ignored.
                case 2:
                    eventName = "dashboard_movie";
                    break;
                case 3:
                    eventName = "dashboard_series";
                    break;
                case 5:
                    eventName = "dashboard_kid";
                    break;
                case 6:
                    eventName = "dashboard_live";
                    break;
                default:
                    return; // Return directly for unhandled cases
            }

            AnalyticsReporter.logEventOrRoute(eventName, eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report playback completion event
     * @param playState Playback state
     * @param videoId Video ID
     * @param videoName Video name
     * @param episodeIndex Episode index
     * @param episodeList Episode list
     * @param playerType Player type
     * @param startTime Start time
     */
    public static void reportPlayFinish(int playState, int videoId, String videoName,
                                        int episodeIndex, List<SeriesBean> episodeList,
                                        String playerType, String startTime) {
        try {
            // If it's a series, append episode information
            if (episodeList != null && !episodeList.isEmpty() && episodeIndex >= 0) {
                // episodeIndex must be below the list size. Otherwise get throws, the catch
                // swallows it and no event is sent. The result looks like "Title, S1E3".
                videoName += ", S" + episodeList.get(episodeIndex).getSeason_number() +
                        "E" + episodeList.get(episodeIndex).getEpisode_number();
            }

            // getUptimeTimestamp is called separately for end_time, duration and total_time, so
            // these can differ slightly.
            String endTime = DeviceInfo.getUptimeTimestamp();
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("start_time", startTime);
            eventParams.put("end_time", endTime);

            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String duration = AppUtils.formatDuration(startTime, DeviceInfo.getUptimeTimestamp()); // Calculate duration from start to end
            String durationInfo = duration + ", " + deviceId + ", " + videoName;
            eventParams.put("duration", durationInfo);
            eventParams.put("video_id", videoId);
            eventParams.put("video_state", AppUtils.getVideoState(playState));
            eventParams.put("total_time", AppUtils.getTotalTime(startTime, DeviceInfo.getUptimeTimestamp()));

            // For state 1, the duration carries the player type instead of the video name
            if (playState == 1) {
                // Format: "<duration>, <playerType>, , <deviceId>". The doubled separator leaves
                // an empty third field.
                String detailedDuration = AppUtils.formatDuration(startTime, DeviceInfo.getUptimeTimestamp()) + ", " + playerType + ", " +
                        ", " + AppContextHolder.getInstance().getDeviceId();
                eventParams.put("duration", detailedDuration);
            }
            // The imdb_id key carries the video name, including any episode suffix.
            eventParams.put("imdb_id", videoName);

            AnalyticsReporter.logEventOrRoute("play_finish", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report first frame rendering time event
     * @param videoId Video ID
     * @param videoName Video name
     * @param startTime Start time
     * @param firstFrameTime First frame time
     * @param episodeIndex Episode index
     * @param playerType Player type
     * @param episodeList Episode list
     */
    public static void reportFirstScreen(int videoId, String videoName, String startTime,
                                         String firstFrameTime, int episodeIndex,
                                         String playerType, List<SeriesBean> episodeList) {
        try {
            // If it's a series, append episode information
            if (episodeList != null && !episodeList.isEmpty() && episodeIndex >= 0) {
                // Same rule as above: the index must lie within the list, or the event is dropped.
                videoName += ", S" + episodeList.get(episodeIndex).getSeason_number() +
                        "E" + episodeList.get(episodeIndex).getEpisode_number();
            }

            // Assemble event parameters
            Map<String, Object> eventParams = new HashMap<>();
            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String duration = AppUtils.formatDuration(startTime, firstFrameTime) + ", " +
                    playerType + ", " + deviceId + ", " + videoName;

            eventParams.put("duration", duration);
            // Here video_id is sent as a String; the other VOD events send an int.
            eventParams.put("video_id", String.valueOf(videoId));
            eventParams.put("imdb_id", videoName);

            AnalyticsReporter.logEventOrRoute("first_screen_time", eventParams);

            // Report timeout if the first frame time difference exceeds 5
            long frameTimeDiff = AppUtils.getTimeDiff(startTime, firstFrameTime);
            // The threshold is in whatever unit getTimeDiff returns. play_time_out is sent in
            // addition to first_screen_time, not instead of it.
            if (frameTimeDiff > 5) {
                Map<String, Object> timeoutParams = new HashMap<>();
                timeoutParams.put("duration", AppUtils.formatDuration(startTime, firstFrameTime));
                timeoutParams.put("time", DeviceInfo.getUptimeTimestamp());
                // In this event video_id joins the id and the device id as "<id>, <deviceId>".
                timeoutParams.put("video_id", videoId + ", " + AppContextHolder.getInstance().getDeviceId());
                timeoutParams.put("imdb_id", videoName);

                AnalyticsReporter.logEventOrRoute("play_time_out", timeoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report live streaming play finish event
     * @param playState Play state
     * @param channelId Channel ID
     * @param channelName Channel name
     * @param playerType Player type
     * @param startTime Start time
     */
    public static void reportLivePlayFinish(int playState, int channelId, String channelName,
                                            String playerType, String startTime) {
        try {
            String endTime = DeviceInfo.getUptimeTimestamp();

            // Assemble event parameters
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("start_time", startTime);
            eventParams.put("end_time", endTime);

            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String duration = AppUtils.formatDuration(startTime, DeviceInfo.getUptimeTimestamp()) + ", " +
                    deviceId + ", " + channelId + "_" + channelName;

            eventParams.put("duration", duration);
            eventParams.put("video_state", AppUtils.getVideoState(playState));
            eventParams.put("total_time", AppUtils.getTotalTime(startTime, DeviceInfo.getUptimeTimestamp()));

            // For state 1, the duration carries the player type instead of the channel
            if (playState == 1) {
                // Same layout as play_finish state 1, with an empty third field; channel data is
                // still sent as separate keys.
                String finishDuration = AppUtils.formatDuration(startTime, DeviceInfo.getUptimeTimestamp()) + ", " +
                        playerType + ", " + ", " + AppContextHolder.getInstance().getDeviceId();
                eventParams.put("duration", finishDuration);
            }

            eventParams.put("channel_id", channelId);
            eventParams.put("channel_name", channelName);

            AnalyticsReporter.logEventOrRoute("live_play_finish", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report live streaming first frame rendering time event
     * @param channelId Channel ID
     * @param channelName Channel name
     * @param startTime Start time
     * @param firstFrameTime First frame time
     */
    public static void reportLiveFirstFrame(int channelId, String channelName,
                                            String startTime, String firstFrameTime) {
        try {
            Map<String, Object> eventParams = new HashMap<>();
            String deviceId = AppContextHolder.getInstance().getDeviceId();
            // Only the channel id goes into duration; the name travels under channel_name.
            String duration = AppUtils.formatDuration(startTime, firstFrameTime) + ", " +
                    deviceId + ", " + channelId;

            eventParams.put("duration", duration);
            eventParams.put("channel_id", channelId);
            eventParams.put("channel_name", channelName);

            AnalyticsReporter.logEventOrRoute("live_play_first_frame", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report live playing event
     * @param playState Play state
     * @param channelId Channel ID
     * @param channelName Channel name
     * @param startTime Start time
     */
    public static void reportLivePlaying(int playState, int channelId, String channelName, String startTime) {
        try {
            String endTime = DeviceInfo.getUptimeTimestamp();

            // Assemble event parameters
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("start_time", startTime);
            eventParams.put("end_time", endTime);

            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String duration = AppUtils.formatDuration(startTime, DeviceInfo.getUptimeTimestamp()) + ", " +
                    deviceId + ", " + channelId + "_" + channelName;

            eventParams.put("duration", duration);
            eventParams.put("video_state", AppUtils.getVideoState(playState));
            eventParams.put("total_time", AppUtils.getTotalTime(startTime, DeviceInfo.getUptimeTimestamp()));
            eventParams.put("channel_id", channelId);
            eventParams.put("channel_name", channelName);

            AnalyticsReporter.logEventOrRoute("live_playing", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report live playback stuck event
     * @param channelId Channel ID
     * @param channelName Channel name
     * @param playTime Play time
     */
    public static void reportLiveStuck(int channelId, String channelName, String playTime) {
        try {
            Map<String, Object> eventParams = new HashMap<>();
            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String timeFromStart = AppUtils.formatDuration(playTime, DeviceInfo.getUptimeTimestamp()) + ", " +
                    deviceId + ", " + channelId;

            // The key is sent exactly as spelled. Changing it changes the field the event reports.
            eventParams.put("time_form_start", timeFromStart);
            eventParams.put("channel_id", channelId);
            eventParams.put("channel_name", channelName);

            AnalyticsReporter.logEventOrRoute("live_play_stuck", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report VOD playing event
     * @param playState Play state
     * @param videoId Video ID
     * @param videoName Video name
     * @param episodeIndex Episode index
     * @param episodeList Episode list
     * @param startTime Start time
     */
    public static void reportVodPlaying(int playState, int videoId, String videoName,
                                        int episodeIndex, List<SeriesBean> episodeList, String startTime) {
        try {
            // If it's a series, append episode information
            if (episodeList != null && !episodeList.isEmpty() && episodeIndex >= 0) {
                videoName += ", S" + episodeList.get(episodeIndex).getSeason_number() +
                        "E" + episodeList.get(episodeIndex).getEpisode_number();
            }

            String endTime = DeviceInfo.getUptimeTimestamp();
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("start_time", startTime);
            eventParams.put("end_time", endTime);

            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String duration = AppUtils.formatDuration(startTime, DeviceInfo.getUptimeTimestamp()) + ", " +
                    deviceId + ", " + videoName;

            eventParams.put("duration", duration);
            eventParams.put("video_id", videoId);
            eventParams.put("video_state", AppUtils.getVideoState(playState));
            eventParams.put("total_time", AppUtils.getTotalTime(startTime, DeviceInfo.getUptimeTimestamp()));
            eventParams.put("imdb_id", videoName);

            AnalyticsReporter.logEventOrRoute("vod_playing", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report VOD playback stuck event
     * @param videoId Video ID
     * @param videoName Video name
     * @param fromTime Start time
     * @param toTime End time
     */
    public static void reportVodStuck(int videoId, String videoName, String fromTime, String toTime) {
        try {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("start_time", fromTime);
            // The end time is taken now, not from toTime, and the same holds for duration and
            // total_time.
            eventParams.put("end_time", DeviceInfo.getUptimeTimestamp());

            String deviceId = AppContextHolder.getInstance().getDeviceId();
            String duration = AppUtils.formatDuration(fromTime, DeviceInfo.getUptimeTimestamp()) + ", " +
                    deviceId + ", " + videoName;

            eventParams.put("duration", duration);
            eventParams.put("total_time", AppUtils.getTotalTime(fromTime, DeviceInfo.getUptimeTimestamp()));
            eventParams.put("imdb_id", videoName);
            eventParams.put("video_id", videoId);

            AnalyticsReporter.logEventOrRoute("vod_play_stuck", eventParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
