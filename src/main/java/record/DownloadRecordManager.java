package record;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvenor.download.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the state of TurboDownloader's file transfers across restarts, one record per task, in the
 * preferences file download_records. A record lives from the start of a transfer until its finished
 * file has been taken (remove), so a file with no record is complete.
 */
public class DownloadRecordManager {

    public static final String PREFS_NAME = "download_records";

    public static volatile DownloadRecordManager instance;
    public final SharedPreferences prefs;
    public final Gson gson = new Gson();

    public DownloadRecordManager(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DownloadRecordManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadRecordManager.class) {
                if (instance == null) {
                    instance = new DownloadRecordManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void save(FileInfo info) {
        prefs.edit().putString(info.getId(), gson.toJson(info)).commit();
    }

    public synchronized void remove(String id) {
        if (id != null) {
            prefs.edit().remove(id).commit();
        }
    }

    public synchronized List<FileInfo> getAll() {
        List<FileInfo> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                list.add(gson.fromJson((String) entry.getValue(), FileInfo.class));
            }
        }
        return list;
    }

    /**
     * The record of the transfer into this file, or null.
     */
    public synchronized FileInfo getFileInfo(String path) {
        for (FileInfo info : getAll()) {
            if (info.getFilePath() != null && info.getFilePath().equals(path)) {
                return info;
            }
        }
        return null;
    }
}
