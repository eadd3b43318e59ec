package com.syvenor.download;

import java.io.Serializable;

/**
 * State of one file transfer of TurboDownloader. Serializable: it is the extra
 * "syvenor_download_extra" of the progress broadcasts.
 */
public class FileInfo implements Serializable {
    /** Task id. */
    private String id;
    private String downloadUrl;
    private String filePath;
    /** Total bytes, 0 while unknown. */
    private long size;
    /** Bytes written so far. */
    private long downloadLocation;
    /** 44 downloading, 45 paused, 46 finished, 47 failed. */
    private int downloadStatus;

    public FileInfo(String id, String downloadUrl, String filePath) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(long downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
