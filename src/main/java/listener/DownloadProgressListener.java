package listener;

/** Progress of a download: its video id, download status code and percentage. */
public interface DownloadProgressListener {
    void onDownloadStatusChanged(int videoId, int status, int progress);
}
