package app.download.db;

import com.syvenor.download.DownloadFile;

import java.util.List;

/**
 * Access to the download_file table; DownloadFileDaoImpl implements it and PlayRecordDatabase hands
 * it out. insert gives no id back: read the row again with findByDownloadUrl to learn it.
 */
public interface DownloadFileDao {
    void insert(DownloadFile downloadFile);

    void delete(DownloadFile downloadFile);

    void update(DownloadFile downloadFile);

    List<DownloadFile> loadAll();

    /**
     * Null when no row has this download url.
     */
    DownloadFile findByDownloadUrl(String url);
}
