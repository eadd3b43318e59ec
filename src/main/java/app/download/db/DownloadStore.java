package app.download.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.bridge.VideoCloudPlugin;

import com.syvenor.bean.VideoInfoBean;
import com.syvenor.download.DownloadFile;
import com.syvenor.download.FileInfo;
import com.syvenor.record.PlayRecordDatabase;

import listener.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Videos and episodes saved for offline play. Rows live in download_file (DownloadFileDao); the
 * files are fetched one at a time with TurboDownloader while downloads are enabled, and each change
 * of a row's state or progress is stored and told to the progress listeners and, on the main
 * thread, to the embedded UI when its plug-in is up. A listener gets the episode id for an episode,
 * else the video id; the embedded UI gets the row id.
 */
public class DownloadStore {

    public static final int STATUS_WAITING = 42;
    public static final int STATUS_CONNECTING = 43;
    public static final int STATUS_DOWNLOADING = TurboDownloader.STATUS_DOWNLOADING;
    public static final int STATUS_PAUSED = TurboDownloader.STATUS_PAUSED;
    public static final int STATUS_FINISHED = TurboDownloader.STATUS_FINISHED;
    public static final int STATUS_FAILED = TurboDownloader.STATUS_FAILED;

    public static volatile DownloadStore instance;

    public final Context context;
    public final ExecutorService io = Executors.newSingleThreadExecutor();
    public final List<DownloadProgressListener> listeners = new CopyOnWriteArrayList<>();
    public final Handler main = new Handler(Looper.getMainLooper());
    /** Rows of download_file, kept in step with the table. */
    public final List<DownloadFile> downloads = new ArrayList<>();
    /** The running transfer by row id. */
    public final Map<Integer, TurboDownloader.Task> running = new HashMap<>();
    public DownloadFileDao dao;
    public boolean enabled;
    public boolean loaded;

    public DownloadStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadStore.class) {
                if (instance == null) {
                    instance = new DownloadStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loads the rows. Transfers cut off by the end of the process wait to go on.
     */
    public synchronized void init() {
        if (loaded) {
            return;
        }
        dao = PlayRecordDatabase.getInstance(context).downloadFileDao();
        downloads.clear();
        downloads.addAll(dao.loadAll());
        for (DownloadFile file : downloads) {
            int status = statusOf(file);
            if (status == STATUS_CONNECTING || status == STATUS_DOWNLOADING) {
                file.setStatus(STATUS_WAITING);
                store(file);
            }
        }
        loaded = true;
        startNext();
    }

    /**
     * While disabled nothing is fetched: a running transfer stops and waits.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            startNext();
        } else {
            for (DownloadFile file : downloads) {
                TurboDownloader.Task task = running.remove(file.getId());
                if (task != null) {
                    task.cancel();
                    file.setStatus(STATUS_WAITING);
                    changed(file);
                }
            }
        }
    }

    /**
     * Forgets the progress listeners (the screen that added them is going away).
     */
    public void release() {
        listeners.clear();
    }

    public void addProgressListener(DownloadProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Adds a download of a movie (episodeId null) or of one episode; a source already in the list is
     * not added again but goes on (resumeDownload). seriesTitle names the folder of an episode, title
     * is the name shown and given to the file, roleJson the role (profile) it belongs to.
     */
    public synchronized void addDownload(VideoInfoBean videoInfo, Integer episodeId, String cover, Integer runtime,
                                         String runtimeText, String playbackUrl, String seriesTitle, String title,
                                         String roleJson) {
        ensureLoaded();
        if (playbackUrl == null || playbackUrl.isEmpty()) {
            return;
        }
        DownloadFile held = findByUrl(playbackUrl);
        if (held != null) {
            resumeDownload(held.getId());
            return;
        }
        String name = title != null ? title : videoInfo.getTitle();
        String fileName = safeName(name + "_" + (episodeId != null ? episodeId : videoInfo.getId())) + extension(playbackUrl);
        File folder = new File(downloadDir(), safeName(seriesTitle != null ? seriesTitle : name));
        DownloadFile file = new DownloadFile(null, videoInfo.getId(), episodeId, null, playbackUrl,
                new File(folder, fileName).getAbsolutePath(), fileName, STATUS_WAITING, videoInfo.getSourceType(), 0, 0, 0,
                videoInfo.getBackdropPath(), cover, runtime, name, runtimeText, (int) (System.currentTimeMillis() / 1000),
                roleJson);
        dao.insert(file);
        DownloadFile stored = dao.findByDownloadUrl(playbackUrl);
        downloads.add(stored != null ? stored : file);
        notifyListeners(stored != null ? stored : file);
        startNext();
    }

    /**
     * All downloads, or only the finished ones.
     */
    public synchronized List<DownloadFile> getDownloads(boolean finishedOnly) {
        ensureLoaded();
        List<DownloadFile> list = new ArrayList<>();
        for (DownloadFile file : downloads) {
            if (!finishedOnly || statusOf(file) == STATUS_FINISHED) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Starts (again) the downloads of a video or episode id that are paused or failed.
     */
    public synchronized void startDownload(int videoId) {
        ensureLoaded();
        for (DownloadFile file : downloads) {
            int status = statusOf(file);
            if (keyId(file) == videoId && (status == STATUS_PAUSED || status == STATUS_FAILED)) {
                file.setStatus(STATUS_WAITING);
                changed(file);
            }
        }
        startNext();
    }

    /**
     * Pauses the download of a video or episode id that is under way, else starts it again.
     */
    public synchronized void toggleDownload(int videoId) {
        ensureLoaded();
        for (DownloadFile file : downloads) {
            if (keyId(file) == videoId) {
                int status = statusOf(file);
                if (status == STATUS_WAITING || status == STATUS_CONNECTING || status == STATUS_DOWNLOADING) {
                    pauseDownload(file.getId());
                } else if (status != STATUS_FINISHED) {
                    resumeDownload(file.getId());
                }
            }
        }
    }

    public synchronized void pauseDownload(Integer id) {
        DownloadFile file = findById(id);
        if (file == null || statusOf(file) == STATUS_FINISHED) {
            return;
        }
        TurboDownloader.Task task = running.remove(id);
        if (task != null) {
            task.cancel();
        }
        file.setStatus(STATUS_PAUSED);
        changed(file);
        startNext();
    }

    public synchronized void resumeDownload(Integer id) {
        DownloadFile file = findById(id);
        if (file == null || statusOf(file) == STATUS_FINISHED || running.containsKey(id)) {
            return;
        }
        file.setStatus(STATUS_WAITING);
        changed(file);
        startNext();
    }

    /**
     * Removes the download, its file and its transfer record.
     */
    public synchronized void deleteDownload(Integer id) {
        DownloadFile file = findById(id);
        if (file == null) {
            return;
        }
        TurboDownloader.Task task = running.remove(id);
        if (task != null) {
            task.cancel();
        }
        downloads.remove(file);
        io.execute(() -> {
            dao.delete(file);
            if (file.getFilePath() != null) {
                new File(file.getFilePath()).delete();
            }
            if (file.getDownloadId() != null) {
                record.DownloadRecordManager.getInstance(context).remove(file.getDownloadId());
            }
        });
        startNext();
    }

    // ---- transfers ----

    /**
     * Starts the oldest waiting download when enabled and none is running.
     */
    public synchronized void startNext() {
        if (!enabled || !loaded || !running.isEmpty()) {
            return;
        }
        for (DownloadFile file : downloads) {
            if (statusOf(file) == STATUS_WAITING) {
                start(file);
                return;
            }
        }
    }

    public final void start(DownloadFile file) {
        file.setStatus(STATUS_CONNECTING);
        TurboDownloader.Task[] holder = new TurboDownloader.Task[1];
        holder[0] = TurboDownloader.getInstance()
                .createTask(file.getDownloadUrl(), new File(file.getFilePath()), null)
                .setListener(info -> onTaskUpdate(file, holder[0], info));
        running.put(file.getId(), holder[0]);
        holder[0].start(context);
        file.setDownloadId(holder[0].getId());
        changed(file);
    }

    /**
     * Progress of a transfer. A transfer no longer running (paused, stopped or deleted here) only
     * leaves its byte counts; the row's state was set when it was stopped.
     */
    public synchronized void onTaskUpdate(DownloadFile file, TurboDownloader.Task task, FileInfo info) {
        if (!downloads.contains(file)) {
            return;
        }
        file.setTotalBytes((int) info.getSize());
        file.setCurrentBytes((int) info.getDownloadLocation());
        file.setProgress(info.getSize() > 0 ? (int) (info.getDownloadLocation() * 100 / info.getSize()) : 0);
        if (running.get(file.getId()) != task) {
            changed(file);
            return;
        }
        int status = info.getDownloadStatus();
        file.setStatus(status);
        if (status == STATUS_FINISHED) {
            file.setProgress(100);
            record.DownloadRecordManager.getInstance(context).remove(info.getId());
        }
        changed(file);
        if (status != STATUS_DOWNLOADING) {
            running.remove(file.getId());
            startNext();
        }
    }

    // ---- helpers ----

    public final void changed(DownloadFile file) {
        store(file);
        notifyListeners(file);
    }

    public final void store(DownloadFile file) {
        io.execute(() -> dao.update(file));
    }

    public final void notifyListeners(DownloadFile file) {
        int progress = file.getProgress() == null ? 0 : file.getProgress();
        for (DownloadProgressListener listener : listeners) {
            listener.onDownloadStatusChanged(keyId(file), statusOf(file), progress);
        }
        VideoCloudPlugin plugin = VideoCloudPlugin.instance;
        if (plugin != null) {
            int id = file.getId() == null ? 0 : file.getId();
            int status = statusOf(file);
            int current = file.getCurrentBytes() == null ? 0 : file.getCurrentBytes();
            int total = file.getTotalBytes() == null ? 0 : file.getTotalBytes();
            main.post(() -> plugin.sendDownloadProgress(id, progress, status, current, total));
        }
    }

    public final void ensureLoaded() {
        if (!loaded) {
            init();
        }
    }

    public final DownloadFile findById(Integer id) {
        for (DownloadFile file : downloads) {
            if (Objects.equals(file.getId(), id)) {
                return file;
            }
        }
        return null;
    }

    public final DownloadFile findByUrl(String url) {
        for (DownloadFile file : downloads) {
            if (url.equals(file.getDownloadUrl())) {
                return file;
            }
        }
        return null;
    }

    public static int keyId(DownloadFile file) {
        Integer id = file.getEpisodeId() != null ? file.getEpisodeId() : file.getVideoId();
        return id == null ? 0 : id;
    }

    public static int statusOf(DownloadFile file) {
        return file.getStatus() == null ? STATUS_WAITING : file.getStatus();
    }

    public final File downloadDir() {
        File external = context.getExternalFilesDir("download");
        return external != null ? external : new File(context.getFilesDir(), "download");
    }

    public static String safeName(String name) {
        return name == null ? "video" : name.replaceAll("[^\\p{L}\\p{N}._ -]", "_").trim();
    }

    public static String extension(String url) {
        String path = url.split("\\?")[0];
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash && path.length() - dot <= 5 ? path.substring(dot) : ".mp4";
    }
}
