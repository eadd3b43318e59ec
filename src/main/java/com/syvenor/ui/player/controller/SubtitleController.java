/*
 * Manages the subtitle tracks of one video in the player. It builds a selectable list from CMS
 * subtitle records plus AI translation placeholders, picks a default from the saved preference and
 * the locale, then fetches the chosen file from the cache directory, an external directory or the
 * network, and parses it on a background thread. Parsed results and failures reach the UI through
 * the main-looper handler: message 1 carries a TimedTextObject to display, and message 2 shows the
 * failure text. Selecting an AI entry asks for confirmation, submits a translation of a native
 * track, polls the task every three seconds until progress reaches 100, then stores the returned
 * URL in that entry and selects it. init or initWithOptions must run before attachViews, because
 * attachViews shows the loadingText that init sets; release tears everything down and clears the
 * shared instance.
 */
package com.syvenor.ui.player.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.bean.AiSubtitleResult;
import com.syvenor.bean.InnerSubtitleBean;
import com.syvenor.bean.SubtitleBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.entity.CmsSubtitle;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.FileDecryptor;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.LanguageUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ProgressNotifier;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.SubtitleUtils;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.AiDialogHelper;
import com.syvenor.view.AiDialogHolder;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import listener.ActionCallback;
import listener.ActionHelper;
import player.PlayerControlListener;

import com.annimon.stream.IntStream;
import com.annimon.stream.OptionalInt;
import stream.StreamQuery;

import tv.danmaku.ijk.media.player.ui.subtitleconverter.SubtitleView;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.FormatASS;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.FormatSCC;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.FormatSRT;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.FormatSTL;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.FormatTTML;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.TimedTextFileFormat;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.TimedTextObject;

import xyz.abelardo.R;

/**
 * Process-wide singleton that keeps list, selection, download and translation state between calls.
 * Views, the listener and the activity are mostly held through weak references, so a dead screen
 * yields null rather than being kept alive.
 */
public class SubtitleController {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * controller.
     */
    public static volatile SubtitleController instance;
    public WeakReference<SubtitleView> subtitleViewRef;
    public WeakReference<TextView> textViewRef;
    public String cacheDirPath;
    public String loadingText;
    public String failedText;
    /**
     * Prefixes cached subtitle file names as "<videoId>_<name>" and is sent with translation
     * requests.
     */
    public int videoId;
    public WeakReference<Activity> activityRef;
    /**
     * Strong reference used for strings, dialogs, runOnUiThread and the repeated
     * isDestroyed/isFinishing liveness checks.
     */
    public Activity activity;
    /**
     * Set from the dataSource argument; looked up for a pre-fetched copy only when no cached file
     * exists at all.
     */
    public String externalDir;
    public String cachedProxyKey;
    /**
     * Id of the latest proxied download. Each callback clears it only while it still matches, so a
     * finished older download cannot wipe the id of a newer one.
     */
    public String requestId;
    /**
     * After a non-empty list loads, index 0 is always a fresh "Off" entry, followed by the sorted
     * remaining entries.
     */
    public final List<SubtitleBean> subtitleBeans = new ArrayList<>();
    public int selectedIndex = 0;
    /**
     * Queue of AI translations the user confirmed; the head is the one being translated or polled,
     * and applyTranslatedSubtitle removes it. release sets it to null.
     */
    public List<SubtitleBean> pendingSubtitles = new ArrayList<>();
    /**
     * Non-null only while the AI progress dialog is showing; once the user cancels it, progress
     * goes to the listener instead.
     */
    public AiDialogHolder aiDialog;
    /**
     * A live scheduler means a translation poll is running, and several methods treat it as the
     * "busy" flag that decides whether to start a new translation or queue it.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Task id of the current poll; applyAiResult ignores results for any other id.
     */
    private String pollingTaskId;
    /**
     * Cleared when a translation is queued behind a running one, so its later poll does not open a
     * dialog the user never asked for; set back to true once the queue empties.
     */
    public boolean dialogEnabled = true;
    public boolean landscape = false;
    public TimedTextObject timedText;
    public WeakReference<PlayerControlListener> listenerRef;

    // For Handler to notice UI thread to load caption
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Sent by parseSubtitle with the parsed TimedTextObject; it is stored here on the main
            // thread before the view is updated.
            if (msg.what == 1) {
                timedText = (TimedTextObject) msg.obj;
                showSubtitleView();
            }

            // Sent on parse failure, a non-timeout download failure or a null bean; it shows
            // failedText and stops the view.
            if (msg.what == 2) {
                clearSubtitleView();
            }
        }
    };

    /**
     * Double-checked locking: the second null test inside the lock stops two threads from each
     * creating a controller.
     */
    public static SubtitleController getInstance() {
        if (instance == null) {
            synchronized (SubtitleController.class) {
                if (instance == null) {
                    instance = new SubtitleController();
                }
            }
        }
        return instance;
    }

    public void attachViews(Activity activity, SubtitleView subtitleView, TextView textView) {
        this.activityRef = new WeakReference<>(activity);
        this.subtitleViewRef = new WeakReference<>(subtitleView);
        this.textViewRef = new WeakReference<>(textView);

        // Clears any text from a previous video; the reference cannot be null yet because textView
        // is still strongly held by the parameter.
        textViewRef.get().setText("");
        textViewRef.get().setVisibility(View.VISIBLE);

        // If language is set to "Off", never show the loading text
        String saved = PrefsManager.getInstance().getString("flutter.spSubtitleLanguage", null);
        // When no preference is saved yet, the loading text is shown.
        if (saved == null || !saved.equals("Off")) {
            textView.setText(loadingText);
        }
    }

    public void setListener(PlayerControlListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * loadCachedOrDownload touches files and may decrypt or download, so it runs on its own thread
     * rather than the caller's.
     */
    public void downloadSubtitle(String url, String type, String title) {
        new Thread(() -> {
            loadCachedOrDownload(type, title, url);
        }).start();
    }

    public final void loadCachedOrDownload(String type, String title, String url) {
        // The type is appended unless the title already ends with it, e.g. type "srt" and title
        // "12_en" give "12_en.srt", while "12_en.srt" stays unchanged.
        final String fileName = (type != null && !type.isEmpty() && !title.endsWith("." + type))
                ? title + "." + type : title;

        File cachedFile = new File(cacheDirPath + File.separator + fileName);
        if (cachedFile.exists()) {
            // A cached file under 100 bytes is treated as incomplete and falls through to a fresh
            // download. The external directory is skipped in that case because it sits in the else
            // branch.
            if (cachedFile.length() >= 100) {
                parseSubtitleAsync(cachedFile, fileName);
                return;
            }
        } else if (externalDir != null) {
            File externalFile = new File(externalDir, fileName);
            if (externalFile.exists()) {
                copyAndParse(externalFile, fileName);
                return;
            }
        }

        // Reached when nothing usable is found locally.
        downloadFromUrl(url, type, title);
    }

    public final void parseSubtitleAsync(File file, String fileName) {
        new Thread(() -> parseSubtitle(file, fileName)).start();
    }

    /**
     * Writes a decrypted copy into the cache under the external file's name, which equals fileName
     * here, so the next call finds it as a cached file.
     */
    public final void copyAndParse(File externalFile, String fileName) {
        FileDecryptor decryptor = new FileDecryptor();
        String keyO = ApiProxy.getInstance(MyApplication.getAppContext()).getDecryptKey();
        File copyFile = new File(cacheDirPath + File.separator + externalFile.getName());
        decryptor.decryptFile(externalFile, copyFile, keyO);
        parseSubtitleAsync(copyFile, fileName);
    }

    public final void downloadFromUrl(String url, String type, String title) {
        final String fileName = (type != null && !type.isEmpty() && !title.endsWith("." + type))
                ? title + "." + type : title;

        // Every call replaces requestId, including the retry after a timeout, so only the most
        // recent request is cancelled by release.
        requestId = UUID.randomUUID().toString();
        final String currentRequestId = requestId;
        // Relative URLs go through the local proxy, keyed by this request id; absolute http(s)
        // URLs are downloaded directly.
        String resolvedUrl = url.startsWith("http") ? url
                : ApiProxy.getInstance(MyApplication.getAppContext()).getProxyUrl(requestId, url);
        // Built from the same directory and name passed to download; parseSubtitle reads this path
        // once the download succeeds.
        File file = new File(cacheDirPath + File.separator + fileName);

        HttpClientHelper.download(resolvedUrl, fileName, cacheDirPath, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String s) {
                // The proxy request is released on success and on failure alike.
                ApiProxy.getInstance(MyApplication.getAppContext()).cancelRequest(currentRequestId);
                if (currentRequestId.equals(requestId)) requestId = null;
                parseSubtitleAsync(file, fileName);
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                ApiProxy.getInstance(MyApplication.getAppContext()).cancelRequest(currentRequestId);
                if (currentRequestId.equals(requestId)) requestId = null;
                // Only messages containing "timeout" or "time out", case-insensitively, trigger a
                // retry, and only while the activity is alive; the retry calls downloadFromUrl
                // again with a new request id.
                if (e != null && e.getMessage() != null &&
                        (e.getMessage().toLowerCase(Locale.ROOT).contains("timeout") || e.getMessage().toLowerCase(Locale.ROOT).contains("time out"))) {
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        downloadFromUrl(url, type, title);
                    }
                } else {
                    // Any other failure shows the failure text.
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onProgress(int cent) {
                ProgressNotifier.reportProgress(this, cent);
            }
        });
    }

    /**
     * Applies the entry at index: tracks with a file are downloaded and shown, AI placeholders
     * start the translation flow, and "Off" only records the index. Out-of-range indexes are
     * ignored before the listener is told to refresh.
     */
    public void selectSubtitle(int index, boolean auto) {
        if (index < 0) return;
        if (index >= subtitleBeans.size()) return;
        if (listenerRef != null) {
            PlayerControlListener listener = listenerRef.get();
            if (listener != null) {
                listener.onRefreshSubtitleRequested();
            }
        }

        SubtitleBean bean = subtitleBeans.get(index);
        if (bean != null) {
            if (bean.getInnerSubtitleBean() != null) {
                if (selectedIndex != index) {
                    // The loading text is shown only when switching tracks, so reselecting the
                    // current one keeps the subtitles on screen while it reloads.
                    handler.post(this::showLoadingText);
                }
                // The download title combines video id and track name, e.g. video 12 and name "en"
                // give "12_en", which becomes the cache file name.
                downloadSubtitle(bean.getInnerSubtitleBean().getUrl(), bean.getInnerSubtitleBean().getType(), videoId + "_" + bean.getInnerSubtitleBean().getName());
                selectedIndex = index;
            } else if (bean.getTitle().contains("(AI)")) {
                // selectedIndex is left alone here; applyTranslatedSubtitle selects the entry once
                // the translation exists.
                requestTranslation(bean);
            } else {
                // Off selected
                selectedIndex = index;
            }

            // Automatic choices (default pick, finished translation) don't overwrite the user's
            // saved language; only manual ones do.
            if(!auto) {
                PrefsManager.getInstance().putString("flutter.spSubtitleLanguage", ScreenUtils2.toLanguageKey(subtitleBeans.get(index).getTitle()));
            }
        } else {
            selectedIndex = index;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Forwards a playback position only when a real file-backed track is selected. Index 0 ("Off")
     * and AI placeholders without a file are skipped.
     */
    public void seekSubtitle(int currentPosition) {
        if (subtitleBeans.isEmpty()) return;
        if (selectedIndex <= 0) return;
        if (subtitleBeans.size() <= selectedIndex) return;
        if (subtitleBeans.get(selectedIndex).getInnerSubtitleBean() == null) return;
        if (subtitleViewRef == null || subtitleViewRef.get() == null) return;

        subtitleViewRef.get().seekTo(currentPosition);
    }

    public SubtitleController init(Activity activity, int videoId) {
        return initWithOptions(activity, videoId, false, null);
    }

    /**
     * Resets the list and paths for a new video, then starts loading the list. It returns the
     * static instance rather than this.
     */
    public SubtitleController initWithOptions(Activity activity, int videoId, boolean isLandscape, String dataSource) {
        this.activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
        this.videoId = videoId;
        this.landscape = isLandscape;
        this.externalDir = dataSource;
        this.loadingText = activity.getApplicationContext().getString(R.string.subtitle_loading);
        this.failedText = activity.getString(R.string.subtitle_failed);
        // Entries from the previous video are dropped before the new list loads.
        this.subtitleBeans.clear();
        cacheDirPath = activity.getCacheDir().getAbsolutePath() + File.separator + "captions";

        // The result arrives in onSubtitleListLoaded through the callback.
        loadSubtitleList();

        return instance;
    }

    public void loadSubtitleList() {
        SubtitleUtils.getInstance().loadSubtitles(videoId, subtitles -> onSubtitleListLoaded(subtitles));
    }

    /**
     * Turns CMS records into beans, adds AI placeholders, sorts, forces "Off" to index 0 and then
     * picks a default on the UI thread. An empty list instead notifies the listener and hides the
     * text view.
     */
    public final void onSubtitleListLoaded(List<CmsSubtitle> subtitles) {
        if (!subtitles.isEmpty()) {
            for (CmsSubtitle subtitle : subtitles) {
                String title = "";
                try {
                    // Convert listItem name to known item
                    title = LanguageUtils.getInstance().getSubtitleLabel(subtitle.getName());
                } catch (Exception e) {
                    // A failed lookup leaves title empty, so the record is skipped just below.
                    VideoLog.debug("get subtitle name error: " + e);
                }
                if (title == null || title.isEmpty()) {
                    continue;
                }

                // The second argument is the record's position in the source list.
                SubtitleBean subtitleBean = new SubtitleBean(title, subtitles.indexOf(subtitle), new InnerSubtitleBean(subtitle.getName(), subtitle.getTurboUrl(), subtitle.getType()));

                // Titles are compared exactly; the first record with a given label wins and later
                // duplicates are skipped.
                if (StreamQuery.of(subtitleBeans).anyMatch(s -> isSameTitle(subtitleBean, s))) {
                    continue;
                }

                subtitleBeans.add(subtitleBean);
            }

            // Placeholders are added before sorting so they take part in the order.
            addAiLanguages();

            ScreenUtils2.sortSubtitles(subtitleBeans);

            // Any "Off" already in the list is removed and a new one is inserted at index 0 after
            // sorting, so its position does not depend on the sort.
            SubtitleBean off = StreamQuery.of(subtitleBeans).filter(SubtitleController::isOff).findFirst().orElse(null);
            if (off != null) {
                subtitleBeans.remove(off);
            }

            // Default to Off (index 0) until pickDefaultSubtitle runs
            SubtitleBean offBean = new SubtitleBean("Off", -1, null);
            subtitleBeans.add(0, offBean);
            selectedIndex = 0;

            // pickDefaultSubtitle needs the activity for a string, so it runs on the UI thread and
            // only while the activity is alive.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(this::pickDefaultSubtitle);
            }
        } else {
            if (listenerRef.get() != null) {
                listenerRef.get().onRefreshSubtitleRequested();
            }

            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(this::hideTextView);
            }
        }
    }

    /**
     * Tries in turn: the saved language (or, for the "others" label, the first non-preset track),
     * the app locale's name, then the device language. Then it falls back to the first track that
     * is neither AI nor Off, and finally to index 0. Example: saved "Français" when only
     * "Français(AI)" exists finds no match, because every matcher skips AI titles, so the app
     * locale name is tried next.
     */
    public final void pickDefaultSubtitle() {
        String title = PrefsManager.getInstance().getString("flutter.spSubtitleLanguage", null);
        String title2 = LanguageUtils.getInstance().getSubtitleName(AppContextHolder.getInstance().getLocale());
        String title3 = LanguageUtils.getInstance().getSubtitleName(Locale.getDefault().getLanguage());

        if (title == null) {
            title = title2;
        } else {
            if (title.equals(activity.getString(R.string.others))) {
                title = StreamQuery.of(subtitleBeans).filter(s -> isNotPresetLanguage(s)).findFirst().map(s -> s.getTitle()).orElse(title2);
            }
        }

        OptionalInt index = findSubtitleIndex(title);
        if (!index.isPresent()) {
            index = findSubtitleIndex(title2);
        }
        if (!index.isPresent()) {
            index = findSubtitleIndex(title3);
        }

        int defaultPos;
        if (index.isPresent()) {
            defaultPos = index.getAsInt();
        } else if (subtitleBeans.size() > 1) {
            // If no such track exists, the orElse bean is not in the list, indexOf gives -1 and
            // selectSubtitle returns at once, leaving "Off" selected.
            SubtitleBean bean = StreamQuery.of(subtitleBeans).filter(SubtitleController::isNotAiNotOff).findFirst().orElse(new SubtitleBean("Off", -1, null));
            defaultPos = subtitleBeans.indexOf(bean);
        } else {
            defaultPos = 0;
        }
        selectSubtitle(defaultPos, true);
    }

    /**
     * Seven passes from strictest to loosest; the first pass with any hit returns its lowest
     * index. Every pass skips titles containing uppercase "AI". Example: query "English" against
     * ["Off","English (US)"] fails both equality passes and matches index 1 in the contains pass.
     */
    public final OptionalInt findSubtitleIndex(String title) {
        OptionalInt index = IntStream.range(0, subtitleBeans.size())
                .filter(i -> matchExactTitle(title, i)).findFirst();
        // Pass 2 accepts exact matches that contain "(CC)", e.g. query "english(cc)" fails pass 1
        // and is found here.
        if (!index.isPresent()) {
            index = IntStream.range(0, subtitleBeans.size())
                    .filter(i -> matchTitleNoAi(title, i)).findFirst();
        }
        if (!index.isPresent()) {
            index = IntStream.range(0, subtitleBeans.size())
                    .filter(i -> containsTitle(title, i)).findFirst();
        }
        if (!index.isPresent()) {
            index = IntStream.range(0, subtitleBeans.size())
                    .filter(i -> titleContainedIn(title, i)).findFirst();
        }
        // The base-name passes compare only the text before the first "(", so "English(CC)" is
        // compared as "English".
        if (!index.isPresent()) {
            index = IntStream.range(0, subtitleBeans.size())
                    .filter(i -> matchBaseName(title, i)).findFirst();
        }
        if (!index.isPresent()) {
            index = IntStream.range(0, subtitleBeans.size())
                    .filter(i -> baseNameContains(title, i)).findFirst();
        }
        if (!index.isPresent()) {
            index = IntStream.range(0, subtitleBeans.size())
                    .filter(i -> queryContainedBaseName(title, i)).findFirst();
        }
        return index;
    }

    /**
     * Case-insensitive equality that also rejects closed-caption titles, so a plain track wins
     * over a "(CC)" one.
     */
    public final boolean matchExactTitle(String title, int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).equals(title.toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI")
                && !subtitleBeans.get(i).getTitle().contains("(CC)");
    }

    public final boolean matchTitleNoAi(String title, int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).equals(title.toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI");
    }

    public final boolean containsTitle(String title, int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI");
    }

    /**
     * Reverse containment: query "Português (Brasil)" matches a track titled "Português".
     */
    public final boolean titleContainedIn(String title, int i) {
        return title.toLowerCase(Locale.ROOT).contains(subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI");
    }

    public final boolean matchBaseName(String title, int i) {
        return subtitleBeans.get(i).getTitle().split("\\(")[0].toLowerCase(Locale.ROOT).equals(title.toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI");
    }

    public final boolean baseNameContains(String title, int i) {
        return subtitleBeans.get(i).getTitle().split("\\(")[0].toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI");
    }

    public final boolean queryContainedBaseName(String title, int i) {
        return title.toLowerCase(Locale.ROOT).contains(subtitleBeans.get(i).getTitle().split("\\(")[0].toLowerCase(Locale.ROOT))
                && !subtitleBeans.get(i).getTitle().contains("AI");
    }

    /**
     * For each of six languages, adds a placeholder with no file when no existing title mentions
     * that language, so the user can request a translation into it. Checks run after each add,
     * against the list as it stands at that moment.
     */
    public final void addAiLanguages() {
        if (!IntStream.range(0, subtitleBeans.size()).filter(this::containsEnglish).findFirst().isPresent()) {
            subtitleBeans.add(new SubtitleBean("English(AI)", 1, null));
        }
        if (!IntStream.range(0, subtitleBeans.size()).filter(this::containsSpanish).findFirst().isPresent()) {
            subtitleBeans.add(new SubtitleBean("Español(AI)", 2, null));
        }
        if (!IntStream.range(0, subtitleBeans.size()).filter(this::containsPortuguese).findFirst().isPresent()) {
            subtitleBeans.add(new SubtitleBean("Português(AI)", 3, null));
        }
        if (!IntStream.range(0, subtitleBeans.size()).filter(this::containsFrench).findFirst().isPresent()) {
            subtitleBeans.add(new SubtitleBean("Français(AI)", 4, null));
        }
        if (!IntStream.range(0, subtitleBeans.size()).filter(this::containsArabic).findFirst().isPresent()) {
            subtitleBeans.add(new SubtitleBean("بالعربية(AI)", 5, null));
        }
        if (!IntStream.range(0, subtitleBeans.size()).filter(this::containsTurkish).findFirst().isPresent()) {
            subtitleBeans.add(new SubtitleBean("Türkçe(AI)", 6, null));
        }
    }

    public final boolean containsEnglish(int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains("english");
    }

    public final boolean containsSpanish(int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains("español");
    }

    public final boolean containsPortuguese(int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains("português");
    }

    public final boolean containsFrench(int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains("français");
    }

    public final boolean containsArabic(int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains("العربية");
    }

    public final boolean containsTurkish(int i) {
        return subtitleBeans.get(i).getTitle().toLowerCase(Locale.ROOT).contains("türkçe");
    }

    /**
     * Cancels downloads and proxy requests, stops the view, drops references and the poll
     * scheduler, and clears the singleton so the next getInstance builds a new controller.
     */
    public void release() {
        HttpClientHelper.cancelAll2();
        // Lets SubtitleUtils load this video's list again later.
        SubtitleUtils.getInstance().removeLoadedVideoId(videoId);

        if (subtitleViewRef != null && subtitleViewRef.get() != null) {
            subtitleViewRef.get().setStop();
            subtitleViewRef.clear();
            subtitleViewRef = null;
        }
        if (cachedProxyKey != null) {
            ApiProxy.getInstance(MyApplication.getAppContext()).cancelRequest(cachedProxyKey);
            cachedProxyKey = null;
        }
        if (requestId != null) {
            ApiProxy.getInstance(MyApplication.getAppContext()).cancelRequest(requestId);
            requestId = null;
        }
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        if (textViewRef != null) {
            textViewRef.clear();
            textViewRef = null;
        }
        pendingSubtitles = null;
        subtitleBeans.clear();
        videoId = 0;
        activityRef = null;
        timedText = null;
        // shutdownNow stops further polls for a running translation.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        instance = null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns a new list of the titles, in the same order as the indexes used by selectSubtitle.
     */
    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        for (SubtitleBean bean : subtitleBeans) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    public final void showLoadingText() {
        if (textViewRef == null || textViewRef.get() == null) {
            return;
        }
        textViewRef.get().setVisibility(View.VISIBLE);
        textViewRef.get().setText(loadingText);
    }

    public final void hideTextView() {
        textViewRef.get().setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread from handler message 1. The text view is hidden only when there is
     * data to show.
     */
    public final void showSubtitleView() {
        if (subtitleViewRef == null || subtitleViewRef.get() == null) {
            return;
        }
        if (textViewRef == null || textViewRef.get() == null) {
            return;
        }

        if (timedText != null) {
            textViewRef.get().setVisibility(View.GONE);
            subtitleViewRef.get().setData(timedText);
            subtitleViewRef.get().setLanguage(1);
        }
    }

    /**
     * Runs from handler message 2: it shows failedText in place of subtitles and empties and stops
     * the view.
     */
    public final void clearSubtitleView() {
        if (subtitleViewRef == null || subtitleViewRef.get() == null) {
            return;
        }
        if (textViewRef == null || textViewRef.get() == null) {
            return;
        }

        textViewRef.get().setVisibility(View.VISIBLE);
        textViewRef.get().setText(failedText);
        subtitleViewRef.get().setData(null);
        subtitleViewRef.get().setStop();
    }

    /**
     * Chooses the parser by file extension, case-sensitively; any other ending, such as ".vtt" or
     * ".SRT", returns null.
     */
    @Nullable
    private static TimedTextFileFormat getTimedTextFileFormat(String fileName) {
        return fileName.endsWith(".srt") ? new FormatSRT()
                : fileName.endsWith(".ass") ? new FormatASS()
                : fileName.endsWith(".scc") ? new FormatSCC()
                : fileName.endsWith(".stl") ? new FormatSTL()
                : fileName.endsWith(".xml") ? new FormatTTML()
                : null;
    }

    public final void parseSubtitle(File file, String fileName) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // A missing parser or a null parse result is handled like a parse error below.
            TimedTextObject timedTextObject = getTimedTextFileFormat(fileName) == null ? null : getTimedTextFileFormat(fileName).parseFile(file.getName(), fis);

            if (timedTextObject == null) {
                // Deleting the file makes the next selection download it again instead of reusing
                // a broken cached copy.
                file.delete(); // Remove erroneous subtitle file
                handler.sendEmptyMessage(2);
            } else {
                // The parsed object travels to the main thread inside the message, and
                // handleMessage stores it in timedText.
                Message subMessage = new Message();
                subMessage.what = 1;
                subMessage.obj = timedTextObject;
                handler.sendMessage(subMessage);
            }
        } catch (Exception e) {
            VideoLog.debug("parseSubtitle error: " + e);
            file.delete(); // Remove erroneous subtitle file
            handler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive, unlike the title helpers further down.
     */
    public static boolean isOff(SubtitleBean s) {
        return s.getTitle().equalsIgnoreCase("Off");
    }

    /**
     * If this language is already queued and a poll is running, it only brings back the progress
     * dialog when it was dismissed. Otherwise it pauses playback and asks the user to confirm.
     */
    public final void requestTranslation(SubtitleBean bean) {
        if (pendingSubtitles != null && !pendingSubtitles.isEmpty() && scheduler != null && !scheduler.isShutdown()) {
            SubtitleBean current = StreamQuery.of(pendingSubtitles).filter(s -> hasSameTitle(bean, s)).findFirst().orElse(null);
            if (current != null) {
                if (aiDialog == null) {
                    showAiDialog();
                }
                return;
            }
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPauseRequested();
        }
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(() -> showConfirmDialog(bean));
        }
    }

    /**
     * On confirm the bean is queued. When idle, translation starts at once with a loading overlay;
     * when busy, it waits in the queue, playback resumes and later dialogs are suppressed. Cancel
     * only resumes playback.
     */
    public final void showConfirmDialog(SubtitleBean bean) {
        AiDialogHelper.showAiGenerateDialog(activity, landscape, bean.getTitle(), new ActionCallback() {
            @Override
            public void onCancel() {
                ActionHelper.onCancel(this);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onResumeRequested();
                }
            }

            @Override
            public void onConfirm() {
                pendingSubtitles.add(bean);
                if (scheduler == null || scheduler.isShutdown()) {
                    translateSubtitle(bean, true);
                } else {
                    dialogEnabled = false;
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onResumeRequested();
                    }
                }
            }
        });
    }

    /**
     * Picks the source track: the best "English" match, else the first non-AI track with a file,
     * and gives up if neither exists. It then submits a translation into the language parsed from
     * the target title. When a poll is running it falls back to requestTranslation.
     */
    public final void translateSubtitle(SubtitleBean bean, boolean isNew) {
        if (scheduler == null || scheduler.isShutdown()) {
            SubtitleBean englishBean;
            OptionalInt englishIndex = findSubtitleIndex("English");
            if (!englishIndex.isPresent()) {
                englishBean = StreamQuery.of(subtitleBeans).filter(s -> isNativeSubtitle(s)).findFirst().orElse(new SubtitleBean("Off", -1, null));
                if (englishBean == null) {
                    return;
                }
                if (englishBean.getTitle().equals("Off")) {
                    return;
                }
            } else {
                englishBean = subtitleBeans.get(englishIndex.getAsInt());
            }
            // Only user-started requests show the overlay; queued follow-ups run without it.
            if (isNew) {
                CommonUtils.showLoading(activity);
            }
            ApiRepository.getInstance().submitTranslation(
                    englishBean.getInnerSubtitleBean().getName(),
                    videoId,
                    englishBean.getInnerSubtitleBean().getUrl(),
                    CommonUtils.detectLanguageCode(bean.getTitle()),
                    new DataCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((BaseModel) response);
                        }

                        @Override
                        public void onError(String error) {
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                activity.runOnUiThread(() -> showTranslationError(error));
                            }
                        }

                        public void handleResponse(BaseModel response) {
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                // Any code other than 200, or a null response, counts as failure
                                // and shows the server message or a generic one.
                                if (response != null && response.getCode() == 200) {
                                    activity.runOnUiThread(() -> handleTaskResult(response, bean));
                                } else {
                                    activity.runOnUiThread(() -> handleTranslationFailure(response));
                                }
                            }
                        }

                        public final void handleTranslationFailure(BaseModel response) {
                            CommonUtils.dismissLoading();
                            CommonUtils.showToastOnMain(activity, response != null ? response.getMsg() : activity.getString(R.string.translation_failed));
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onResumeRequested();
                            }
                        }

                        public final void handleTaskResult(BaseModel response, SubtitleBean bean) {
                            CommonUtils.dismissLoading();
                            // getData is serialised and read back as a string map to get task_id
                            // and turbo_url.
                            Map<String, String> dataMap = new Gson().fromJson(new Gson().toJson(response.getData()), new TypeToken<Map<String, String>>() {
                            }.getType());
                            String taskId = dataMap.get("task_id");
                            if (taskId == null || taskId.isEmpty()) {
                                CommonUtils.showToastOnMain(activity, activity.getString(R.string.translation_failed));
                                if (listenerRef != null && listenerRef.get() != null) {
                                    listenerRef.get().onResumeRequested();
                                }
                            } else {
                                // A turbo_url means the result is already available, so it is
                                // applied at once without polling.
                                String turboUrl = dataMap.get("turbo_url");
                                if (turboUrl != null && !turboUrl.isEmpty()) {
                                    applyTranslatedSubtitle(turboUrl, bean.getTitle());
                                    if (listenerRef != null && listenerRef.get() != null) {
                                        listenerRef.get().onResumeRequested();
                                    }
                                } else {
                                    startAiPolling(taskId);
                                }
                            }
                        }

                        private void showTranslationError(String error) {
                            CommonUtils.dismissLoading();
                            VideoLog.error("Translation error: " + error);
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onResumeRequested();
                            }
                        }
                    }
            );
        } else {
            requestTranslation(bean);
        }
    }

    /**
     * Stores the URL as an "srt" file on the entry with that exact title and selects it
     * automatically. Selecting it then downloads "<videoId>_<title>.srt", e.g.
     * "12_Español(AI).srt". Afterwards it pops the queue head, stops polling and starts the next
     * queued item, e.g. [Español(AI), Français(AI)] leaves Français(AI) to be submitted.
     */
    public final void applyTranslatedSubtitle(String turboUrl, String title) {
        SubtitleBean current = StreamQuery.of(subtitleBeans).filter(s -> titleEquals(title, s)).findFirst().orElse(null);
        if (current != null) {
            int currentIndex = subtitleBeans.indexOf(current);
            subtitleBeans.get(currentIndex).setInnerSubtitleBean(new InnerSubtitleBean(title, turboUrl, "srt"));
            selectSubtitle(currentIndex, true);
        }

        // The head is removed whether or not a matching entry was found, so the queue keeps
        // moving.
        if (!pendingSubtitles.isEmpty()) {
            pendingSubtitles.remove(0);
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (!pendingSubtitles.isEmpty()) {
            translateSubtitle(pendingSubtitles.get(0), false);
        } else {
            dialogEnabled = true;
        }
    }

    /**
     * The first poll runs immediately, then each one starts 3000 ms after the previous run
     * returns. The single-thread executor is also what the busy checks test.
     */
    public final void startAiPolling(String taskId) {
        if (dialogEnabled) {
            showAiDialog();
        }
        pollingTaskId = taskId;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(() -> pollAiResult(taskId), 0L, 3000L, TimeUnit.MILLISECONDS);
    }

    public final void showAiDialog() {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Needs a non-empty queue, since its title comes from the head.
            aiDialog = AiDialogHelper.showAiLoadingDialog(activity, landscape, pendingSubtitles.get(0).getTitle(), new ActionCallback() {
                @Override
                public void onCancel() {
                    ActionHelper.onCancel(this);
                    aiDialog = null;
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onResumeRequested();
                    }
                }

                @Override
                public void onConfirm() {
                }
            });
        }
    }

    /**
     * Each poll fetches task progress. Errors are only logged, and the next scheduled poll tries
     * again.
     */
    public final void pollAiResult(String taskId) {
        ApiRepository.getInstance().getAiTranslationResult(taskId, new DataCallback() {
            @Override
            public void onSuccess(Object response) {
                handleAiResult((BaseModel) response);
            }

            @Override
            public void onError(String error) {
                VideoLog.error("Error fetching AI subtitle result: " + error);
            }

            public void handleAiResult(BaseModel response) {
                try {
                    if (response != null && response.getData() != null) {
                        AiSubtitleResult result = new Gson().fromJson(new Gson().toJson(response.getData()), AiSubtitleResult.class);
                        if (result == null) {
                            return;
                        }

                        int progress = result.getProgress();
                        if (aiDialog != null) {
                            aiDialog.setProgress(progress);
                        }
                        // The listener hears progress only while the dialog is hidden, so progress
                        // is never reported in both places.
                        if (listenerRef != null && listenerRef.get() != null && aiDialog == null && pendingSubtitles != null && !pendingSubtitles.isEmpty()) {
                            listenerRef.get().onSubtitleProgress(pendingSubtitles.get(0).getTitle(), progress);
                        }
                        // At 100 the dialog closes and the result is applied on the UI thread.
                        if (progress >= 100) {
                            // Dismiss loading dialog
                            if (aiDialog != null) {
                                aiDialog.dismiss();
                            }

                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                activity.runOnUiThread(() -> applyAiResult(result));
                            }
                        }
                    }
                } catch (Exception e) {
                    VideoLog.error("Error parsing AI subtitle result: " + e.getMessage());
                }
            }

            public final void applyAiResult(AiSubtitleResult result) {
                // pollingTaskId is cleared before applying, so a later poll that still reports 100
                // before the scheduler stops is ignored here.
                if (pendingSubtitles.isEmpty() || !taskId.equals(pollingTaskId)) {
                    return;
                }
                pollingTaskId = null;
                applyTranslatedSubtitle(result.getTurboUrl(), pendingSubtitles.get(0).getTitle());
            }
        });
    }

    /**
     * Exact, case-sensitive title equality, used to skip duplicate list entries.
     */
    public static boolean isSameTitle(SubtitleBean s, SubtitleBean s2) {
        return s2.getTitle().equals(s.getTitle());
    }

    public static boolean titleEquals(String title, SubtitleBean s) {
        return s.getTitle().equals(title);
    }

    public static boolean hasSameTitle(SubtitleBean bean, SubtitleBean s) {
        return s.getTitle().equals(bean.getTitle());
    }

    /**
     * Here too, "AI" is matched case-sensitively anywhere in the title.
     */
    public static boolean isNotAiNotOff(SubtitleBean s) {
        return !s.getTitle().contains("AI") && !s.getTitle().equals("Off");
    }

    /**
     * Only four preset names plus "Off" are excluded, so French and Turkish titles count as
     * non-preset here.
     */
    public static boolean isNotPresetLanguage(SubtitleBean s) {
        return !s.getTitle().contains("English") && !s.getTitle().contains("Español") && !s.getTitle().contains("Português") && !s.getTitle().contains("بالعربية") && !s.getTitle().contains("Off");
    }

    /**
     * A possible translation source: not an AI entry, and it has a file to download.
     */
    public static boolean isNativeSubtitle(SubtitleBean s) {
        return !s.getTitle().contains("AI") && s.getInnerSubtitleBean() != null;
    }
}
