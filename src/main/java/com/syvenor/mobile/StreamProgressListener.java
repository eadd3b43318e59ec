/*
 * Receives the Content-Length probed for a proxied stream and writes "size - runtime" into the
 * controller's file-size line on the UI thread. Failures are ignored, and progress values go to
 * ProgressNotifier.
 */
package com.syvenor.mobile;

import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.ProgressNotifier;
import com.syvenor.utils.ScreenUtils2;

import okhttp3.Request;

public class StreamProgressListener implements HttpClientHelper.DownloadListener {
    public final VideoController videoController;

    public StreamProgressListener(VideoController videoController) {
        this.videoController = videoController;
    }

    @Override
    public void onSuccess(String contentLength) {
        // A missing, empty or non-numeric length is dropped, which leaves the runtime-only text
        // that updateFileName wrote.
        if (contentLength == null || contentLength.isEmpty()) return;
        try {
            long bytes = Long.parseLong(contentLength);
            String size = ScreenUtils2.formatFileSize(bytes);
            // Parsing and formatting run on the callback thread; only the view update is posted.
            videoController.activity.runOnUiThread(() -> this.showRuntime(size));
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onFailure2(Request request, Exception e) {
    }

    @Override
    public void onProgress(int progress) {
        ProgressNotifier.reportProgress(this, progress);
    }

    public final void showRuntime(String size) {
        videoController.updateFileName();
        String timeLeft = ScreenUtils2.formatRuntime(videoController.videoInfo.getRuntime());
        // Source type 3 shows the current episode's runtime, read at episodeIndex, instead of the
        // series runtime.
        if (videoController.videoInfo.getSourceType() == 3) {
            timeLeft = ScreenUtils2.formatRuntime(((SeriesBean) videoController.episodes.get(videoController.episodeIndex)).getRuntime() + "");
        }
        videoController.binding.fileSizeText.setText(size + " - " + timeLeft);
    }
}
