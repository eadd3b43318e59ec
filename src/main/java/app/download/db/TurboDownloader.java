/*
 * Runs file downloads on a shared pool of three threads. createTask builds a Task, and start picks
 * up the stored record for the same path and address or makes a new one, marks it downloading and
 * queues run. run sends the request, writes the body to disk and calls update about every 500 ms
 * and finish once at the end, each of which saves the task's FileInfo and tells the listener and
 * any receivers. cancel only sets a flag, which the copy loop reads between chunks. The task's
 * FileInfo is changed on the pool thread while the record manager and the listener see that same
 * object.
 */
package app.download.db;

import android.content.Context;
import android.content.Intent;

import com.syvenor.data.ApiProxy;
import com.syvenor.download.FileInfo;
import com.syvenor.utils.HttpClientHelper;

import record.DownloadRecordManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files into the app's folders, resuming a partial file with a Range request. turbo://
 * addresses are fetched through the server (ApiProxy.resolveTurboUrl). Each task's state is kept by
 * DownloadRecordManager and, when the task has an action, broadcast inside the app with that action
 * and the FileInfo as extra "syvenor_download_extra"; a task listener gets the same updates.
 */
public class TurboDownloader {

    /**
     * Values stored as the FileInfo's download status; finish writes one of them, and a paused or
     * failed task keeps its bytes on disk, so start resumes it.
     */
    public static final int STATUS_DOWNLOADING = 44;
    public static final int STATUS_PAUSED = 45;
    public static final int STATUS_FINISHED = 46;
    public static final int STATUS_FAILED = 47;

    public static final String EXTRA_INFO = "syvenor_download_extra";

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the synchronized block.
     */
    public static volatile TurboDownloader instance;
    /**
     * At most three transfers run at once; tasks started beyond that wait in the pool's queue
     * while their record already says downloading.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static TurboDownloader getInstance() {
        if (instance == null) {
            synchronized (TurboDownloader.class) {
                if (instance == null) {
                    instance = new TurboDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * The transfers not yet taken away (running, paused, failed or finished).
     */
    public List<FileInfo> getTasks(Context context) {
        return DownloadRecordManager.getInstance(context).getAll();
    }

    public Task createTask(String url, File saveFile, String action) {
        return new Task(url, saveFile, action);
    }

    public interface TaskListener {
        /** Called on the download thread after each change of the task's state. */
        void onUpdate(FileInfo info);
    }

    public class Task {
        public final String url;
        public final File saveFile;
        public final String action;
        public TaskListener listener;
        /**
         * volatile because cancel is called from another thread while the copy loop reads the flag
         * on a pool thread.
         */
        public volatile boolean cancelled;
        /**
         * Null until start runs, so getId returns null before then; afterwards it is the same
         * object saved in the record manager.
         */
        public FileInfo info;

        public Task(String url, File saveFile, String action) {
            this.url = url;
            this.saveFile = saveFile;
            this.action = action;
        }

        public Task setListener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        public String getId() {
            return info == null ? null : info.getId();
        }

        /**
         * Runs the transfer in the background. A record for the same file and address is taken up
         * again (the bytes already written are kept).
         */
        public Task start(Context context) {
            Context appContext = context.getApplicationContext();
            DownloadRecordManager records = DownloadRecordManager.getInstance(appContext);
            // Clearing the flag lets a task that was cancelled be started again.
            cancelled = false;
            FileInfo old = records.getFileInfo(saveFile.getAbsolutePath());
            // Records are found by absolute path and reused only when the address matches; the
            // same path with a new address drops the old record and gets a fresh random id.
            if (old != null && url.equals(old.getDownloadUrl())) {
                info = old;
            } else {
                if (old != null) {
                    records.remove(old.getId());
                }
                info = new FileInfo(UUID.randomUUID().toString(), url, saveFile.getAbsolutePath());
            }
            // Saved as downloading before the job is queued, so getTasks lists the task even while
            // it waits for a free thread.
            info.setDownloadStatus(STATUS_DOWNLOADING);
            records.save(info);
            // The application context is passed on because the job can outlive the screen that
            // started it.
            executor.execute(() -> run(appContext));
            return this;
        }

        /**
         * Stops the transfer; its state becomes paused and start resumes it.
         */
        public void cancel() {
            cancelled = true;
        }

        public final void run(Context context) {
            File parent = saveFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Bytes already in the file set the resume point: with 3,000,000 bytes on disk the
            // request carries Range bytes=3000000-.
            long done = saveFile.exists() ? saveFile.length() : 0;
            // A size of 0 means unknown, so this shortcut only ends a transfer without a request
            // when the stored total is known and already reached.
            if (info.getSize() > 0 && done >= info.getSize()) {
                info.setDownloadLocation(done);
                finish(context, STATUS_FINISHED);
                return;
            }
            String address = url.startsWith("turbo://") ? ApiProxy.getInstance(context).resolveTurboUrl(url) : url;
            Request.Builder request = new Request.Builder().url(address);
            if (done > 0) {
                request.header("Range", "bytes=" + done + "-");
            }
            HttpClientHelper.getInstance();
            try (Response response = HttpClientHelper.client.newCall(request.build()).execute()) {
                ResponseBody body = response.body();
                // A non-success status or no body marks the task failed and leaves the file as it
                // is.
                if (!response.isSuccessful() || body == null) {
                    finish(context, STATUS_FAILED);
                    return;
                }
                // Only 206 Partial Content continues the file; any other success means the whole
                // body is coming, so done goes back to 0 and the file is opened without append,
                // which truncates it.
                boolean append = response.code() == 206;
                if (!append) {
                    done = 0;
                }
                long length = body.contentLength();
                // contentLength is -1 when the length is unknown; otherwise total = bytes kept +
                // bytes to come, e.g. 3,000,000 + 7,000,000 = 10,000,000; unknown is stored as 0.
                info.setSize(length >= 0 ? done + length : 0);
                info.setDownloadLocation(done);
                // Reports the total and the starting position before any body bytes are read.
                update(context);
                long lastReport = System.currentTimeMillis();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(saveFile, append)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The flag is checked only after a read returns, so a pause takes effect
                        // once the next chunk arrives; that chunk is not written and done counts
                        // only bytes already written.
                        if (cancelled) {
                            info.setDownloadLocation(done);
                            finish(context, STATUS_PAUSED);
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // Progress is saved and broadcast at most every 500 ms to limit record
                        // writes and broadcasts.
                        if (System.currentTimeMillis() - lastReport >= 500) {
                            lastReport = System.currentTimeMillis();
                            info.setDownloadLocation(done);
                            update(context);
                        }
                    }
                }
                info.setDownloadLocation(done);
                // With an unknown length the total becomes the number of bytes received.
                if (info.getSize() <= 0) {
                    info.setSize(done);
                }
                finish(context, STATUS_FINISHED);
            } catch (IOException e) {
                // The file length is what the next start resumes from, so it is read from disk; a
                // cancelled task that fails here is paused rather than failed.
                info.setDownloadLocation(saveFile.exists() ? saveFile.length() : 0);
                finish(context, cancelled ? STATUS_PAUSED : STATUS_FAILED);
            }
        }

        public final void finish(Context context, int status) {
            info.setDownloadStatus(status);
            update(context);
        }

        /**
         * Saves the shared info, calls the listener on the calling pool thread, then broadcasts
         * only to this app's package through setPackage.
         */
        public final void update(Context context) {
            DownloadRecordManager.getInstance(context).save(info);
            if (listener != null) {
                listener.onUpdate(info);
            }
            if (action != null) {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                // The extra gets a new FileInfo holding the current values, not the object the
                // pool thread keeps changing.
                intent.putExtra(EXTRA_INFO, copy(info));
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Builds a separate FileInfo with the same id, address, path, size, position and status.
     */
    public static FileInfo copy(FileInfo info) {
        FileInfo copy = new FileInfo(info.getId(), info.getDownloadUrl(), info.getFilePath());
        copy.setSize(info.getSize());
        copy.setDownloadLocation(info.getDownloadLocation());
        copy.setDownloadStatus(info.getDownloadStatus());
        return copy;
    }
}
