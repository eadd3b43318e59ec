/*
 * Fetches a JSON config from the server and keeps a local copy, either as a plain file
 * (typeVersion) or as a zip archive (typeDiff). It also holds shared helpers for copying, moving,
 * reading and deleting files. fetchConfigContent gets a lookup value, a file and a preference key
 * from the type, then sends the saved target id through HttpClientHelper.head2. The result either
 * reads the local file or downloads a new one through downloadAndApply. Each of those paths
 * completes one SettableFuture, and the calling thread blocks on it. The downloaded target id is
 * stored in the private "diff" shared preferences only after a download succeeds.
 */
package com.syvenor.data.db;

import android.content.Context;

import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.syvenor.data.db.bean.ExportVersionInfo;
import com.syvenor.data.ApiProxy;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.ProgressNotifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Request;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public abstract class DatabaseFileManager {

    /**
     * Type codes that choose the lookup value, file name, preference key and parsing path; for any
     * other value those helpers return null.
     */
    public static int typeVersion = 1;
    public static int typeDiff = 2;

    /**
     * Forwards every argument unchanged to downloadAndApply.
     */
    public static void downloadConfig(Context context, String url, File configFile, String preferenceKey, String targetId, SettableFuture future, String requestId, int type) {
        downloadAndApply(context, url, configFile, preferenceKey, targetId, future, requestId, type);
    }

    /**
     * Forwards to readConfigForType, which completes the future with the file contents or an
     * exception.
     */
    public static void loadConfig(File configFile, int type, SettableFuture future) {
        readConfigForType(configFile, type, future);
    }

    /**
     * Streams the named asset into destPath in 1024-byte chunks and truncates any existing file
     * there. Both streams are closed on every path, and a close failure is added as suppressed to
     * the first error. An IOException, such as a missing asset, is only logged, so the caller gets
     * no failure signal.
     */
    public static void copyAssetToFile(Context context, String assetName, String destPath) {
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(destPath);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        // read returns -1 at end of stream; a count of zero also ends the copy.
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    new File(destPath);
                } catch (Throwable th) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th3) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            inputStream.close();
        } catch (IOException e) {
            VideoCloudLog.logDebug("assetsToFile error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates the destination's parent directories, then renames. A destination with no parent
     * throws NullPointerException. A failed File.renameTo, for example across file systems, is
     * only logged.
     */
    public static void moveFile(String sourcePath, String destPath) {
        File sourceFile = new File(sourcePath);
        File destFile = new File(destPath);
        Objects.requireNonNull(destFile.getParentFile());
        if (destFile.getParentFile().exists() || destFile.getParentFile().mkdirs()) {
            if (!sourceFile.renameTo(destFile)) {
                VideoCloudLog.logError("copyFile failed");
            }
        }
    }

    // Asks the server for the current target id and downloads the config only when it differs from the saved one
    public static String fetchConfigContent(Context context, String contentName, String baseDir, int type) {
        // The listener callbacks complete this future, and the calling thread waits on it at the
        // end.
        SettableFuture future = SettableFuture.create();
        String value = queryTargetValue(context, contentName, type);
        // With no lookup value for this name and type there is nothing to request.
        if (value == null || value.isEmpty()) {
            return null;
        }
        String targetIdKey = getTargetIdKey(type);
        File configFile = getConfigFile(baseDir, type);
        if (configFile == null) {
            return null;
        }
        // An empty id is sent when no local file exists, so a leftover preference cannot make a
        // missing file count as current.
        String savedTargetId = !configFile.exists() ? "" : getSavedTargetId(context, targetIdKey);
        ApiProxy apiProxy = ApiProxy.getInstance(context);
        // The random request id links the URL to the later cancelRequest calls made when the
        // request ends.
        String requestId = UUID.randomUUID().toString();
        String url = apiProxy.buildUrl(requestId, value, savedTargetId);
        try {
            HttpClientHelper.head2(url, "X-Current-Target-Fid", new HttpClientHelper.DownloadListener() {
                @Override
                public void onSuccess(String targetId) {
                    // Example: with saved id abc, returned id abc and the file present, the local
                    // copy is read. A different id or a missing file starts a fresh download into
                    // the same file.
                    if (savedTargetId.equals(targetId) && configFile.exists()) {
                        loadConfig(configFile, type, future);
                    } else {
                        downloadConfig(context, url, configFile, targetIdKey, targetId, future, requestId, type);
                    }
                }

                @Override
                public void onFailure2(Request request, Exception exc) {
                    AppLogUtils.getInstance().logError("head request failed: " + exc.getMessage() + ", url: " + url);
                    ApiProxy.getInstance(context).cancelRequest(requestId);
                    // Deleting the local copy makes the next call send an empty saved id.
                    configFile.delete();
                    future.setException(exc);
                }

                @Override
                public void onProgress(int percent) {
                    ProgressNotifier.reportProgress(this, percent);
                }
            });
            // Blocks until a value or exception is set; an exception arrives as ExecutionException
            // and is caught below.
            return (String) future.get();
        } catch (Exception e) {
            // Any failure returns null; setException on a future that is already completed has no
            // effect.
            future.setException(e);
            return null;
        }
    }

    /**
     * Downloads url under configFile's own name and folder. On success it records targetId under
     * preferenceKey and parses the file. On failure it deletes the file and fails the future, and
     * the old preference stays.
     */
    public static void downloadAndApply(final Context context, String url, final File configFile, final String preferenceKey, final String targetId, final SettableFuture future, final String requestId, final int type) {
        HttpClientHelper.download(url, configFile.getName(), configFile.getParent(), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String result) {
                ApiProxy.getInstance(context).cancelRequest(requestId);
                // The id is saved before parsing, so it is kept even if reading the file then
                // fails.
                saveDiffPreference(context, preferenceKey, targetId);
                loadConfig(configFile, type, future);
            }

            @Override
            public void onFailure2(Request request, Exception exc) {
                VideoCloudLog.logError("downloadFile failed: " + exc.getMessage());
                ApiProxy.getInstance(context).cancelRequest(requestId);
                configFile.delete();
                future.setException(exc);
            }

            @Override
            public void onProgress(int percent) {
                ProgressNotifier.reportProgress(this, percent);
            }
        });
    }

    /**
     * Delegates to DownloadReceiverManager, not to the HttpClientHelper path used by the methods
     * above.
     */
    public static void downloadWithListener(Context context, String url, File saveFile, HttpClientHelper.DownloadListener callback) {
        DownloadReceiverManager.getInstance(context).downloadFile(url, saveFile, callback);
    }

    /**
     * Runs the version-type flow and parses the text with Gson. A null, failed or unparseable
     * result gives null, and an empty body also parses to null.
     */
    public static ExportVersionInfo getExportVersionInfo(Context context, String contentName, String baseDir) {
        try {
            String configContent = fetchConfigContent(context, contentName, baseDir, typeVersion);
            if (configContent != null) {
                return (ExportVersionInfo) new Gson().fromJson(configContent, ExportVersionInfo.class);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: typeVersion with zokuDemoTV looks up zokotv. typeDiff uses the default content for
     * exactly zoku and the diff entry for any other name.
     */
    public static String queryTargetValue(Context context, String contentName, int type) {
        if (type == typeVersion) {
            String key = contentName.replaceAll("DemoTV", "tv").replaceAll("zoku", "zoko");
            return DatabaseUtils.getInstance(context).getContentByName(key);
        } else if (type == typeDiff) {
            if (contentName.equals("zoku")) {
                return DatabaseUtils.getInstance(context).getDefaultContent();
            }
            return DatabaseUtils.getInstance(context).getContentByName("diff");
        } else {
            return null;
        }
    }

    /**
     * File names shared by the fetch and read steps; both sit directly in baseDir.
     */
    public static File getConfigFile(String baseDir, int type) {
        if (type == typeVersion) {
            return new File(baseDir, "latest.config.json");
        }
        if (type == typeDiff) {
            return new File(baseDir, "diff.config.json.zip");
        }
        return null;
    }

    /**
     * Preference keys under which each type's last downloaded target id is stored.
     */
    public static String getTargetIdKey(int type) {
        if (type == typeVersion) {
            return "version_target_id";
        }
        if (type == typeDiff) {
            return "diff_target_id";
        }
        return null;
    }

    /**
     * A missing key gives an empty string, the same id that is sent when no file exists.
     */
    public static String getSavedTargetId(Context context, String key) {
        return context.getSharedPreferences("diff", 0).getString(key, "");
    }

    // The diff config arrives zipped: extract it next to the archive and read the first entry
    public static void readConfigForType(File configFile, int type, SettableFuture future) {
        // The version config is read as-is, and an unreadable file yields an empty string. Any
        // type other than the two known ones leaves the future uncompleted.
        if (type == typeVersion) {
            future.set(readFileAsString(configFile));
        } else if (type == typeDiff) {
            try {
                ZipFile archive = new ZipFile(configFile);
                List<FileHeader> entries = archive.getFileHeaders();
                // An archive with no entries completes the future with an exception.
                if (entries != null && !entries.isEmpty()) {
                    // The absolute path keeps getParentFile non-null even for a bare file name.
                    File targetDir = configFile.getAbsoluteFile().getParentFile();
                    for (FileHeader entry : entries) {
                        // Every entry is checked before anything is written, so one bad name
                        // aborts the whole extraction with an IOException.
                        ensureInsideDir(targetDir, entry.getFileName());
                    }
                    archive.extractAll(configFile.getParent());
                    // Only the first entry is read, resolved in the archive's folder; the other
                    // extracted entries stay on disk.
                    String fileAsString = readFileAsString(new File(configFile.getParent() + File.separator + entries.get(0).getFileName()));
                    future.set(fileAsString);
                } else {
                    future.setException(new IOException("Zip archive has no entries"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                future.setException(e);
            }
        }
    }

    /**
     * Resolves both paths canonically, which collapses .. segments, then requires the entry to be
     * the directory itself or lie below it. Example: dir /data/x with entry ../y resolves to
     * /data/y and fails the /data/x/ prefix test. The trailing separator also rejects /data/xy.
     */
    private static void ensureInsideDir(File dir, String entryName) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String entryPath = new File(dir, entryName).getCanonicalPath();
        if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
    }

    /**
     * Joins lines with no separators between them, decoding with the platform default charset. An
     * IOException, including a missing file, returns an empty string.
     */
    public static String readFileAsString(File file) {
        try (FileInputStream inputStream = new FileInputStream(file);
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
            }
            reader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveDiffPreference(Context context, String key, String value) {
        // apply writes to disk asynchronously, but getSavedTargetId sees the new value at once.
        context.getSharedPreferences("diff", 0).edit().putString(key, value).apply();
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. If listFiles
     * returns null on an I/O error, only the directory itself is tried; delete failures are
     * ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

}
