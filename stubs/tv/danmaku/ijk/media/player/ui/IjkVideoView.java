// Stand-in for the ijkplayer fork: a video view that decodes and draws nothing but runs the player states on the clock.
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaSource;
import tv.danmaku.ijk.media.player.misc.ExoTrackInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed. Opening a
 * source reads it (readMedia): a failure is posted as onError, else onPrepared on the main looper.
 * While playing, the position advances with SystemClock.uptimeMillis times the speed, and completion
 * is posted for the moment it reaches the duration (an unknown duration, 0, plays on without end,
 * like a live stream).
 */
public class IjkVideoView extends FrameLayout implements IMediaPlayer {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_VIDEO = 2;
    private static final int TRACK_TEXT = 3;
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView artworkView;
    private final Runnable completion = this::complete;
    private IMediaPlayer.Listener listener;

    private volatile int state = STATE_IDLE;
    private boolean startWhenPrepared;
    private boolean renderingStarted;
    private volatile long basePosition;
    private volatile long baseTime;
    private volatile float speed = 1f;
    private volatile int duration;
    private int videoWidth;
    private int videoHeight;
    private long totalBytes;
    private final List<ITrackInfo> tracks = new ArrayList<>();
    private final int[] selectedTracks = {-1, -1, -1, -1};

    private int resizeMode;
    private int playerType;
    private int decodeType;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private SurfaceTexture outputTexture;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(artworkView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void addListener(IMediaPlayer.Listener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /** Opens the source and prepares it; playback waits for start(). */
    public void setMediaSource(MediaSource source, int position, String language) {
        open(source.getUri(), source.getHeaders(), position, language, false);
    }

    /** Opens a local file (read directly; the proxy that would serve it is not needed) and plays it when prepared. */
    public void setMediaSourceStart(File file, String proxyUrl, int position, String language) {
        open(Uri.fromFile(file), Collections.emptyMap(), position, language, true);
    }

    /** Opens the URL and plays it when prepared. */
    public void setMediaSourceStart(String url, int position, String language) {
        open(Uri.parse(url), Collections.emptyMap(), position, language, true);
    }

    /** Opens a live source and plays it when prepared. */
    public void setMediaSourceLive(MediaSource source, int position) {
        open(source.getUri(), source.getHeaders(), position, null, true);
    }

    private void open(Uri uri, Map<String, String> headers, int position, String language, boolean autoStart) {
        release();
        state = STATE_PREPARING;
        startWhenPrepared = autoStart;
        basePosition = Math.max(position, 0);
        artworkView.setVisibility(VISIBLE);
        notifyListener(l -> l.onInfo(this, MEDIA_INFO_BUFFERING_START, 0));
        try {
            readMedia(uri, headers, language);
        } catch (IOException | RuntimeException e) {
            state = STATE_ERROR;
            notifyListener(l -> l.onLog(this, "open failed: " + e));
            notifyListener(l -> l.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO));
            return;
        }
        handler.post(this::prepared);
    }

    /**
     * Reads the source as a player opens it: a file, or the answer to a GET with the headers (an
     * answer other than 2xx fails). An HLS playlist's length is the sum of its #EXTINF, 0 (live)
     * without #EXT-X-ENDLIST; an MP4's comes from mvhd and its tracks from each trak.
     */
    private void readMedia(Uri uri, Map<String, String> headers, String language) throws IOException {
        byte[] bytes;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            headers.forEach(connection::setRequestProperty);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
        }
        totalBytes = bytes.length;
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.startsWith("#EXTM3U")) {
            double seconds = 0;
            for (Matcher m = Pattern.compile("#EXTINF:([0-9.]+)").matcher(text); m.find(); ) {
                seconds += Double.parseDouble(m.group(1));
            }
            duration = text.contains("#EXT-X-ENDLIST") ? (int) (seconds * 1000) : 0;
            return;
        }
        List<String[]> found = new ArrayList<>();
        readBoxes(ByteBuffer.wrap(bytes), 0, bytes.length, found, null);
        int[] counts = new int[4];
        boolean languageMatched = false;
        for (String[] track : found) {
            int type = "vide".equals(track[0]) ? TRACK_VIDEO : "soun".equals(track[0]) ? TRACK_AUDIO
                    : "subt".equals(track[0]) ? TRACK_TEXT : 0;
            if (type == 0) {
                continue;
            }
            String trackLanguage = "und".equals(track[1]) ? null : track[1];
            int index = counts[type]++;
            tracks.add(new ExoTrackInfo(type, index, 0, trackLanguage));
            // The first track of each type plays, except that an audio track in the asked
            // language wins over the others.
            boolean matches = type == TRACK_AUDIO && trackLanguage != null && trackLanguage.equalsIgnoreCase(language);
            if (selectedTracks[type] < 0 || (matches && !languageMatched)) {
                selectedTracks[type] = index;
                languageMatched |= matches;
            }
        }
    }

    /**
     * MP4 boxes (version 0): mvhd gives the length, each trak a track {handler, language} from its
     * hdlr and mdhd, and the first tkhd with a size the picture's.
     */
    private void readBoxes(ByteBuffer b, int from, int to, List<String[]> found, String[] track) {
        for (int at = from, size; at + 8 <= to && (size = b.getInt(at)) >= 8; at += size) {
            String type = new String(b.array(), at + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("trak")) {
                String[] inner = new String[2];
                found.add(inner);
                readBoxes(b, at + 8, at + size, found, inner);
            } else if (type.equals("moov") || type.equals("mdia")) {
                readBoxes(b, at + 8, at + size, found, track);
            } else if (type.equals("mvhd")) {
                duration = (int) (b.getInt(at + 24) * 1000L / b.getInt(at + 20));
            } else if (type.equals("tkhd") && videoWidth == 0) {
                videoWidth = b.getInt(at + 84) >>> 16;
                videoHeight = b.getInt(at + 88) >>> 16;
            } else if (type.equals("mdhd") && track != null) {
                int code = b.getShort(at + 28);
                track[1] = new String(new char[]{(char) (0x60 + (code >> 10 & 31)), (char) (0x60 + (code >> 5 & 31)), (char) (0x60 + (code & 31))});
            } else if (type.equals("hdlr") && track != null) {
                track[0] = new String(b.array(), at + 16, 4, StandardCharsets.US_ASCII);
            }
        }
    }

    private void prepared() {
        state = STATE_PREPARED;
        if (duration > 0) {
            basePosition = Math.min(basePosition, duration);
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
        if (videoWidth > 0 && listener != null) {
            listener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (listener != null) {
            listener.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
        }
        if (startWhenPrepared && state == STATE_PREPARED) {
            start();
        }
    }

    public void start() {
        switch (state) {
            case STATE_PREPARING:
                startWhenPrepared = true;
                return;
            case STATE_COMPLETED:
                basePosition = 0;
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
                break;
            default:
                return;
        }
        baseTime = SystemClock.uptimeMillis();
        state = STATE_PLAYING;
        scheduleCompletion();
        if (!renderingStarted) {
            renderingStarted = true;
            artworkView.setVisibility(GONE);
            notifyListener(l -> l.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
    }

    /** Seeks to the position, then plays. */
    public void start(int position) {
        seekTo(position);
        start();
    }

    public void pause() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = false;
        } else if (state == STATE_PLAYING) {
            basePosition = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    public void seekTo(int position) {
        int target = Math.max(position, 0);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        if (state == STATE_PREPARING) {
            basePosition = target;
            return;
        }
        if (state < STATE_PREPARED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        basePosition = target;
        baseTime = SystemClock.uptimeMillis();
        scheduleCompletion();
        notifyListener(l -> l.onInfo(this, MEDIA_INFO_BUFFERING_START, 0));
        notifyListener(l -> l.onInfo(this, MEDIA_INFO_BUFFERING_END, 0));
    }

    /** Stops playback; the view goes back to idle. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        startWhenPrepared = false;
        basePosition = 0;
    }

    /** Stops and forgets the source, its tracks and its duration. */
    public void release() {
        stop();
        renderingStarted = false;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        totalBytes = 0;
        tracks.clear();
        java.util.Arrays.fill(selectedTracks, -1);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == STATE_PLAYING && duration > 0 && speed > 0) {
            long remaining = (long) Math.ceil((duration - basePosition) / speed);
            handler.postAtTime(completion, baseTime + Math.max(remaining, 0));
        }
    }

    private void complete() {
        basePosition = duration;
        state = STATE_COMPLETED;
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        switch (state) {
            case STATE_PLAYING:
                long position = basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed);
                return (int) (duration > 0 ? Math.min(position, duration) : position);
            case STATE_PREPARING:
            case STATE_PREPARED:
            case STATE_PAUSED:
                return (int) basePosition;
            case STATE_COMPLETED:
                return duration;
            default:
                return 0;
        }
    }

    /** The length in ms once prepared; 0 while unknown. */
    public int getDuration() {
        return state >= STATE_PREPARED ? duration : 0;
    }

    /** Everything read counts as buffered: the whole length, or up to now when it is unknown. */
    public long getBufferedPosition() {
        if (state < STATE_PREPARED) {
            return 0;
        }
        return duration > 0 ? duration : getCurrentPosition();
    }

    /** Bytes read from the source. */
    public long getTotalByte() {
        return totalBytes;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setSpeed(float speed) {
        if (state == STATE_PLAYING) {
            basePosition = getCurrentPosition();
            baseTime = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        scheduleCompletion();
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setPlayer(int playerType) {
        this.playerType = playerType;
    }

    /** 1 hardware decoding, 0 software; nothing is decoded here. */
    public void decode(int decodeType) {
        this.decodeType = decodeType;
    }

    /** The texture frames would be drawn into. */
    public void setExoPlayer(SurfaceTexture surfaceTexture) {
        this.outputTexture = surfaceTexture;
    }

    /** Shown until playback starts. */
    public void setDrawableArtwork(Drawable drawable) {
        artworkView.setImageDrawable(drawable);
    }

    public List<ITrackInfo> getTrackInfo() {
        return new ArrayList<>(tracks);
    }

    /** Index of the playing track of the type within its group; -1 for none (or automatic video choice). */
    public int getSelectedTrack(int trackType) {
        return trackType > 0 && trackType < selectedTracks.length ? selectedTracks[trackType] : -1;
    }

    /** Every track of a type sits in group 0. */
    public int getSelectedGroupTrack(int trackType) {
        return getSelectedTrack(trackType) < 0 ? -1 : 0;
    }

    /** Plays the given track; for video an index that names no track means automatic choice. */
    public void selectGroupTrack(int trackType, int groupIndex, int trackIndex) {
        if (trackType <= 0 || trackType >= selectedTracks.length) {
            return;
        }
        ITrackInfo chosen = null;
        for (ITrackInfo track : tracks) {
            if (track.getTrackType() == trackType && track.getGroupIndex() == groupIndex && track.getIndex() == trackIndex) {
                chosen = track;
            }
        }
        if (chosen == null && trackType != TRACK_VIDEO) {
            return;
        }
        selectedTracks[trackType] = chosen == null ? -1 : trackIndex;
        final ITrackInfo info = chosen;
        if (trackType == TRACK_VIDEO) {
            notifyListener(l -> l.onVideoTrackSelect(info));
        } else if (trackType == TRACK_AUDIO) {
            notifyListener(l -> l.onAudioTrackSelect(info));
        } else {
            notifyListener(l -> l.onSubtitleTrackSelect(info));
        }
    }

    private interface Event {
        void send(IMediaPlayer.Listener listener);
    }

    /** Delivers an event on the main looper to the listener set at that time. */
    private void notifyListener(Event event) {
        handler.post(() -> {
            if (listener != null) {
                event.send(listener);
            }
        });
    }
}
