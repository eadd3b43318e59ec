/*
 * Serves the app's content queries from the local SQLite content database and returns every answer
 * as a BaseResult JSON string. init must run first: it parses the language and data directory,
 * opens the database through EncryptedDatabase, creates the DataUpdateManager and only then sets
 * ready. Each public query method then passes a lambda to guard, which refuses to run until ready
 * is set and the handle is open, and turns any exception into an error answer. Inside, a method
 * reads its JSON parameters with params and the getInt/getString/getIntList helpers, builds SQL
 * with the shared CmsSqlQueries singleton and runs it through query. Rows that need their
 * JSON-text columns parsed then go through details. The handle, ready and currentLanguage are
 * shared by all calls, and currentLanguage is mirrored into the queries object, which then builds
 * the language-dependent SQL.
 */
package com.syvenor.data.db;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.BaseResult;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.db.entity.CmsExternalIds;

import listener.ApiListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The content database (video.db: videos, series, tags, categories, live channels, configs). Opens
 * it through EncryptedDatabase, answers the queries of DataRepository with the SQL of CmsSqlQueries
 * and hands version checks and updates on to DataUpdateManager. Every answer is a BaseResult JSON
 * string (lists as data.list); rows are column-name maps, so their JSON names are the column names.
 * Parameters come as JSON objects with the keys named at each method.
 */
public class DatabaseManager {

    /**
     * The same name is used for the asset that is opened on first use and for the file under the
     * app's database path that later opens read.
     */
    public static final String DB_NAME = "video.db";
    /** The downloaded replacement of the database, in the data directory. */
    public static final String DOWNLOAD_NAME = "video_download.db";
    /**
     * The language in effect before init or setLanguage supplies one; it is also pushed into the
     * queries object by the constructor.
     */
    public static final String DEFAULT_LANGUAGE = "en";
    /**
     * The default page size of filteredItems and the fixed item count of the recommend, trending,
     * popular and similar lists.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The row cap of each search query, and also the threshold below which searchVideos runs the
     * second, other-language search.
     */
    public static final int SEARCH_LIMIT = 50;
    /** Certificates of the kids lists. */
    public static final List<String> KIDS_CERTIFICATES = Arrays.asList("G", "PG", "TV-Y", "TV-Y7", "TV-G");
    /** Columns holding JSON text (or a comma list), handed on parsed. */
    public static final Set<String> LIST_COLUMNS = new HashSet<>(Arrays.asList("audios", "videos", "seasons",
            "subtitle_type", "subtitles"));

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before the constructor has finished.
     */
    public static volatile DatabaseManager instance;

    public final Context context;
    public final Gson gson = new Gson();
    public final CmsSqlQueries queries = CmsSqlQueries.getInstance();
    /**
     * Must change together with queries.setLanguage, which is why every change goes through
     * applyLanguage.
     */
    public String currentLanguage = DEFAULT_LANGUAGE;
    /**
     * Replaced on every openDatabase call; updateManager is given each new handle so both work on
     * the same connection.
     */
    public SQLiteDatabase database;
    public DataUpdateManager updateManager;
    /**
     * Null until init runs; after init it always ends with a file separator, so file names can be
     * appended directly.
     */
    public String dataDir;
    /**
     * Read by guard on every query; volatile so a change made under init's lock is seen by threads
     * that call query methods without locking.
     */
    public volatile boolean ready;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to the
     * caller's Activity, and syncs the default language into the queries singleton.
     */
    public DatabaseManager(Context context) {
        this.context = context.getApplicationContext();
        queries.setLanguage(currentLanguage);
    }

    /**
     * Double-checked creation: only the first call's context is used, and later calls get the same
     * instance whatever context they pass.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    // ---- opening and files ----

    /**
     * Opens the database (the asset copy on first use, the held file afterwards) and sets up updates.
     * params: ParamStruct JSON (language, path = data directory).
     */
    public synchronized String init(String params, String platform, String appVersion) {
        // Order matters: the language must be set before the update manager is created, because
        // the manager is handed currentLanguage, and the database must be open before the manager
        // is given its handle.
        try {
            // Gson returns null for a null or empty string, which is why every read of struct
            // below checks it first.
            ParamStruct struct = gson.fromJson(params, ParamStruct.class);
            if (struct != null && struct.getLanguage() != null && !struct.getLanguage().isEmpty()) {
                applyLanguage(struct.getLanguage());
            }
            // Without a path in the params the app's files directory is used as the data
            // directory.
            String path = struct != null && struct.getPath() != null ? struct.getPath() : context.getFilesDir().getAbsolutePath();
            // For example "/data/app/files" becomes "/data/app/files/" and "/data/app/files/" is
            // kept as it is, so later joins such as dataDir + DOWNLOAD_NAME give a valid path.
            dataDir = path.endsWith(File.separator) ? path : path + File.separator;
            openDatabase();
            // A failed open leaves ready false, so guard rejects every query until init succeeds.
            if (database == null || !database.isOpen()) {
                setReady(false);
                return BaseResult.errorResult("init failed: " + DB_NAME + " could not be opened");
            }
            // The manager receives the data directory, both file names, platform and app version;
            // the two calls after it pass the current language and names again and the freshly
            // opened handle.
            updateManager = DataUpdateManager.getInstance(context, dataDir, DB_NAME, DOWNLOAD_NAME, platform, appVersion,
                    currentLanguage);
            updateManager.setUpdateParams(currentLanguage, DB_NAME, DOWNLOAD_NAME);
            updateManager.setDatabase(database);
            // Set only after both the database and the update manager are in place.
            setReady(true);
            return BaseResult.successResult(true);
        } catch (Exception e) {
            VideoCloudLog.logDebug("init failed: " + e.getMessage());
            return BaseResult.errorResult("init failed: " + e.getMessage());
        }
    }

    /**
     * Closes the current handle before reopening, so a call after an update switches every later
     * query to the file now on disk.
     */
    public final void openDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        File file = context.getDatabasePath(DB_NAME);
        EncryptedDatabase encryptedDatabase = EncryptedDatabase.getInstance(context);
        // A missing or zero-length file is treated alike: both go to openDatabaseByName, which per
        // the class comment uses the asset copy on first use.
        if (file.exists() && file.length() > 0) {
            database = encryptedDatabase.openDatabaseFile(file);
        } else {
            // Creates the databases directory first, so the file can be created there.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            database = encryptedDatabase.openDatabaseByName(DB_NAME);
        }
        // Before init the manager is still null and init hands it the handle itself; afterwards
        // each reopen must be passed on here.
        if (updateManager != null) {
            updateManager.setDatabase(database);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return DB_NAME;
    }

    /**
     * Before init dataDir is null, and the path falls back to a "local" folder under the files
     * directory, e.g. ".../files/local/video_download.db".
     */
    public String getDownloadedDbPath() {
        String dir = dataDir != null ? dataDir : context.getFilesDir().getAbsolutePath() + File.separator + "local" + File.separator;
        return dir + DOWNLOAD_NAME;
    }

    /**
     * Version of the held data (latest row of cms_version), "" when unknown.
     */
    public String getDbVersion() {
        // Not wrapped in guard: on a closed database query returns no rows and the answer is "".
        List<Map<String, Object>> rows = query(queries.selectLatestVersion());
        Object version = rows.isEmpty() ? null : rows.get(0).get("version");
        return version == null ? "" : String.valueOf(version);
    }

    // ---- language and configs ----

    public String setLanguage(String language) {
        // A null or empty language is rejected and the current one is kept.
        if (language == null || language.isEmpty()) {
            return BaseResult.errorResult("setLanguage failed: no language");
        }
        applyLanguage(language);
        // The update manager only exists after init; before that only the local language and the
        // queries object change.
        if (updateManager != null) {
            updateManager.setUpdateParams(currentLanguage, DB_NAME, DOWNLOAD_NAME);
        }
        return BaseResult.successResult(currentLanguage);
    }

    /**
     * The single place that changes the language, so the field and the SQL builder never disagree.
     */
    public final void applyLanguage(String language) {
        currentLanguage = language;
        queries.setLanguage(language);
    }

    /**
     * Raw value of a sys_config entry, null when absent.
     */
    public String getConfigValue(String key) {
        // Only the first matching row counts; a missing row and a NULL config_value both give
        // null.
        List<Map<String, Object>> rows = query(queries.selectConfigByKey(key));
        Object value = rows.isEmpty() ? null : rows.get(0).get("config_value");
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The country code config (sys_config country_code); the argument names the asking device.
     */
    public String getCountryCodeConfig(String deviceKey) {
        // The deviceKey argument is not used by the lookup; every caller gets the same stored
        // value.
        return guard("getCountryCodeConfig", () -> BaseResult.successResult(getConfigValue("country_code")));
    }

    /**
     * How many devices one account may use (sys_config limit_device).
     */
    public String getLimitDeviceConfig() {
        return guard("getLimitDeviceConfig", () -> BaseResult.successResult(getConfigValue("limit_device")));
    }

    public String getShowLive() {
        // True when at least one live channel is counted; zero rows also give false, because count
        // answers 0 for them.
        return guard("getShowLive", () -> BaseResult.successResult(count(queries.countLiveChannels()) > 0));
    }

    /**
     * Counts of movies, series and live channels.
     */
    public String getTotalNumbers() {
        return guard("getTotalNumbers", () -> {
            Map<String, Object> totals = new LinkedHashMap<>();
            // The movie and series counts use inline SQL rather than CmsSqlQueries, so any change
            // to those filters has to be made here as well.
            totals.put("movies", count("SELECT COUNT(*) FROM cms_video WHERE deleted_at IS 0 AND source_type > 0"));
            totals.put("series", count("SELECT COUNT(*) FROM cms_series WHERE deleted_at IS 0"));
            totals.put("live", count(queries.countLiveChannels()));
            return BaseResult.successResult(totals);
        });
    }

    // ---- lists ----

    /**
     * params: category_id (2 movies, 3 series), page (from 1), page_size, tag_id, year_start, year_end,
     * min_score, max_score, original_language, audio, regions, networks, order_by (a cms_video column,
     * default updated_at). Answer: data.list of VideoJoin rows.
     */
    public String getVideoList(String mapStr) {
        // Without a category_id the movie category 2 is used; getSeriesList below uses 3.
        return guard("getVideoList", () -> BaseResult.successList(filteredItems(params(mapStr), 2)));
    }

    public String getVideoListCount(String mapStr) {
        return guard("getVideoListCount", () -> BaseResult.successResult(filteredCount(params(mapStr), 2)));
    }

    public String getSeriesList(String params) {
        return guard("getSeriesList", () -> BaseResult.successList(filteredItems(params(params), 3)));
    }

    public String getSeriesListCount(String params) {
        return guard("getSeriesListCount", () -> BaseResult.successResult(filteredCount(params(params), 3)));
    }

    /**
     * Shared by the movie and series lists; absent filters fall back to wide defaults (years
     * 0–9999, score -1–10, tag 0, null lists). Worked example: page 3 with page_size 20 gives
     * offset (3 - 1) * 20 = 40; page 0 or a negative page is clamped to 1 and gives offset 0.
     */
    public final List<Map<String, Object>> filteredItems(Map<String, Object> p, int defaultCategory) {
        int pageSize = getInt(p, "page_size", PAGE_SIZE);
        int page = Math.max(1, getInt(p, "page", 1));
        return query(queries.selectFilteredItems(getInt(p, "category_id", defaultCategory), pageSize, currentLanguage,
                getInt(p, "tag_id", 0), (page - 1) * pageSize, getInt(p, "year_start", 0), getInt(p, "year_end", 9999),
                getInt(p, "min_score", -1), getInt(p, "max_score", 10), getString(p, "original_language"),
                getString(p, "audio"), getStringList(p, "regions"), getIntList(p, "networks"),
                orderColumn(getString(p, "order_by"))));
    }

    /**
     * Takes the same filters and defaults as filteredItems but has no paging or ordering; both
     * must be kept in step so the count matches the listed items.
     */
    public final int filteredCount(Map<String, Object> p, int defaultCategory) {
        return count(queries.countFilteredVideos(getInt(p, "category_id", defaultCategory), getInt(p, "tag_id", 0),
                getInt(p, "year_start", 0), getInt(p, "year_end", 9999), getInt(p, "min_score", -1),
                getInt(p, "max_score", 10), getString(p, "original_language"), getString(p, "audio"),
                getStringList(p, "regions"), getIntList(p, "networks")));
    }

    /**
     * Only known columns may order a list (the name goes into the SQL text).
     */
    public static String orderColumn(String orderBy) {
        // For example "title" or null both give "updated_at", while "release_date" is kept.
        List<String> allowed = Arrays.asList("updated_at", "release_date", "vote_average", "id", "created_at");
        return orderBy != null && allowed.contains(orderBy) ? orderBy : "updated_at";
    }

    /**
     * Categories of cms_category (localized titles).
     */
    public String getCategory() {
        return guard("getCategory", () -> BaseResult.successList(query(queries.selectCategories())));
    }

    /**
     * params: category_id. The tags of the category, in id order.
     */
    public String getGenre(String mapStr) {
        // The default category is 2 when params are missing or not a JSON object.
        return guard("getGenre", () -> BaseResult.successList(tagsOfCategory(getInt(params(mapStr), "category_id", 2))));
    }

    /**
     * Two steps: the category's tag ids from the link table, then those tags' rows. With no linked
     * tags the second query is skipped and an empty list is returned; a NULL tag_id becomes 0.
     */
    public final List<Map<String, Object>> tagsOfCategory(int categoryId) {
        List<Integer> tagIds = new ArrayList<>();
        for (Map<String, Object> row : query(queries.selectCategoryTagIds(categoryId))) {
            tagIds.add(toInt(row.get("tag_id"), 0));
        }
        return tagIds.isEmpty() ? new ArrayList<>() : query(queries.selectTagsByIds(tagIds));
    }

    /**
     * params: category_id. One row per tag of the category (TagVideo: tag_id, tag_title, videoList)
     * with the newest items of the tag.
     */
    public String getRecommendList(String params) {
        // Runs one item query per tag of the category, with no filters, offset 0 and newest first;
        // tags without any item are left out of the answer.
        return guard("getRecommendList", () -> {
            int categoryId = getInt(params(params), "category_id", 2);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> tag : tagsOfCategory(categoryId)) {
                // The tag row's id is used as the tag filter; a missing id becomes 0.
                int tagId = toInt(tag.get("id"), 0);
                List<Map<String, Object>> items = query(queries.selectFilteredItems(categoryId, PAGE_SIZE, currentLanguage,
                        tagId, 0, 0, 9999, -1, 10, null, null, null, null, "updated_at"));
                if (!items.isEmpty()) {
                    rows.add(tagRow(tagId, String.valueOf(tag.get("title")), items));
                }
            }
            return BaseResult.successList(rows);
        });
    }

    /**
     * mode "popular" orders by vote, any other mode by update time. One TagVideo row named by the
     * mode, series and movies together.
     */
    public String getNewAndPopularList(String mode) {
        return guard("getNewAndPopularList", () -> {
            // Only the exact, case-sensitive text "popular" orders by vote; null or any other mode
            // orders by update time.
            String order = "popular".equals(mode) ? "vote_average" : "updated_at";
            List<Map<String, Object>> items = query(queries.selectRecentSeriesAndVideos(order, PAGE_SIZE, currentLanguage));
            // The single row has tag_id 0 and the mode itself as its title.
            return BaseResult.successList(Collections.singletonList(tagRow(0, mode, items)));
        });
    }

    /**
     * The best rated series and movies, as the search screen's suggestions (VideoJoin rows).
     */
    public String getSearchList() {
        return guard("getSearchList", () -> BaseResult.successList(
                query(queries.selectRecentSeriesAndVideos("vote_average", PAGE_SIZE, currentLanguage))));
    }

    /**
     * Trending: two TagVideo rows (series, movies) of the newest items.
     */
    public String getTrendingList() {
        return guard("getTrendingList", () -> {
            // One combined query, split afterwards, so the two rows together hold at most
            // PAGE_SIZE items.
            List<Map<String, Object>> items = query(queries.selectRecentSeriesAndVideos("updated_at", PAGE_SIZE, currentLanguage));
            List<Map<String, Object>> series = new ArrayList<>();
            List<Map<String, Object>> movies = new ArrayList<>();
            // A row without a usable source_type defaults to 2 and lands in the movie list.
            for (Map<String, Object> item : items) {
                (toInt(item.get("source_type"), 2) == 3 ? series : movies).add(item);
            }
            // Series row first, then movies, as in searchVideos.
            return BaseResult.successList(Arrays.asList(tagRow(3, "series", series), tagRow(2, "movies", movies)));
        });
    }

    /**
     * The newest series and movies (VideoJoin rows).
     */
    public String getTrendingNowList() {
        return guard("getTrendingNowList", () -> BaseResult.successList(
                query(queries.selectRecentSeriesAndVideos("updated_at", PAGE_SIZE, currentLanguage))));
    }

    /**
     * Full rows of the newest movies.
     */
    public String getTrendingNowItems() {
        return guard("getTrendingNowItems", () -> BaseResult.successList(detailsOfRecent(2)));
    }

    /**
     * Full rows of the newest series.
     */
    public String getTrendingNowContent() {
        return guard("getTrendingNowContent", () -> BaseResult.successList(detailsOfRecent(3)));
    }

    /**
     * Filters the combined recent list by type and then loads full rows for the matching ids. For
     * example, if 15 of the 20 newest items are series, the movie call gets at most 5 rows. An
     * empty match returns an empty list without a second query.
     */
    public final List<Map<String, Object>> detailsOfRecent(int sourceType) {
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> item : query(queries.selectRecentSeriesAndVideos("updated_at", PAGE_SIZE, currentLanguage))) {
            if (toInt(item.get("source_type"), 2) == sourceType) {
                ids.add(toInt(item.get("id"), 0));
            }
        }
        return detailsByIds(ids, sourceType);
    }

    /**
     * Kids titles: full rows of movies and series with a kids certificate.
     */
    public String getKidsPopularList() {
        return guard("getKidsPopularList", () -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            // Movie rows come first, then series, each with its JSON-text columns parsed by
            // details.
            rows.addAll(details(query(queries.selectVideosByCertificate(KIDS_CERTIFICATES, 0, 0, 0))));
            rows.addAll(details(query(queries.selectSeriesByCertificate(KIDS_CERTIFICATES, 0, 0, 0))));
            return BaseResult.successList(rows);
        });
    }

    /**
     * genresJson: a JSON array of ids, or {"ids": [...], "source_type": 2|3}. Full rows; without a
     * source type both movies and series with those ids.
     */
    public String getKidsPopularListByIds(String genresJson) {
        return guard("getKidsPopularListByIds", () -> BaseResult.successList(detailsForIds(genresJson)));
    }

    public String getKidsTopicByIds(String genresJson) {
        return guard("getKidsTopicByIds", () -> BaseResult.successList(detailsForIds(genresJson)));
    }

    /**
     * A JSON array means those ids for both movies and series; an object may narrow the type. For
     * example {"ids":[5,7],"source_type":3} loads only series 5 and 7, while a source_type of 0,
     * missing or any value other than 2 or 3 loads both. Null, a non-object text or an empty id
     * list gives an empty list.
     */
    public final List<Map<String, Object>> detailsForIds(String json) {
        List<Integer> ids;
        int sourceType = 0;
        if (json != null && json.trim().startsWith("[")) {
            // Gson parses the array's numbers as Double, and toIntList truncates them; entries
            // that are not numbers become 0.
            ids = toIntList(gson.fromJson(json, List.class));
        } else {
            Map<String, Object> p = params(json);
            ids = getIntList(p, "ids");
            sourceType = getInt(p, "source_type", 0);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return rows;
        }
        if (sourceType != 3) {
            rows.addAll(detailsByIds(ids, 2));
        }
        if (sourceType != 2) {
            rows.addAll(detailsByIds(ids, 3));
        }
        return rows;
    }

    /**
     * Any sourceType other than 3 is treated as a movie, and an empty id list skips the query.
     */
    public final List<Map<String, Object>> detailsByIds(List<Integer> ids, int sourceType) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return details(query(sourceType == 3 ? queries.selectSeriesByIds(ids) : queries.selectVideosByIds(ids)));
    }

    /**
     * params: {"tmdb_ids": [...]} or a JSON array of TMDB ids. Full rows, in the order of the ids.
     */
    public String getListDetailByTmdbIds(String params) {
        return guard("getListDetailByTmdbIds", () -> BaseResult.successList(byTmdbIds(params)));
    }

    /**
     * As getListDetailByTmdbIds, as poster items (VideoJoin rows).
     */
    public String getListByTmdbIds(String jsonStr) {
        return guard("getListByTmdbIds", () -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> row : byTmdbIds(jsonStr)) {
                Map<String, Object> item = new LinkedHashMap<>();
                // Only these keys are copied into a smaller item; a key the detail row lacks is
                // put in with a null value.
                for (String key : Arrays.asList("id", "title", "video_pic", "source_type", "updated_at", "vote_average", "status")) {
                    item.put(key, row.get(key));
                }
                items.add(item);
            }
            return BaseResult.successList(items);
        });
    }

    /**
     * Maps TMDB ids to CMS rows through the external-ids table, then loads each match's full row
     * with its own query. A missing cms_id becomes 0 and a missing source_type is taken as a
     * movie.
     */
    public final List<Map<String, Object>> byTmdbIds(String json) {
        List<Integer> tmdbIds = json != null && json.trim().startsWith("[")
                ? toIntList(gson.fromJson(json, List.class)) : getIntList(params(json), "tmdb_ids");
        List<Map<String, Object>> rows = new ArrayList<>();
        if (tmdbIds == null || tmdbIds.isEmpty()) {
            return rows;
        }
        for (Map<String, Object> ids : query(queries.selectExternalIdsByTmdbIds(tmdbIds))) {
            int sourceType = toInt(ids.get("source_type"), 2);
            List<Map<String, Object>> found = detailsByIds(Collections.singletonList(toInt(ids.get("cms_id"), 0)), sourceType);
            rows.addAll(found);
        }
        return rows;
    }

    // ---- search ----

    /**
     * nameKey: the engine's params, {"title": text searched in the titles}. Matches in the current
     * language first, then titles of other languages; the answer has one TagVideo row for series
     * (tag_id 3) and one for movies (2).
     */
    public String searchVideos(String nameKey) {
        // The current-language search runs first. Only when it returns fewer than SEARCH_LIMIT
        // rows does the other-language search run, and its rows are added only when new. For
        // example, 12 first matches and 50 others with 4 repeats give 58 rows, so the total can
        // exceed SEARCH_LIMIT.
        return guard("searchVideos", () -> {
            String pattern = globPattern(getString(params(nameKey), "title"));
            List<Map<String, Object>> found = query(queries.searchTitles(pattern, SEARCH_LIMIT));
            if (found.size() < SEARCH_LIMIT) {
                Set<String> seen = new HashSet<>();
                for (Map<String, Object> row : found) {
                    // The key joins type and id, e.g. "3:5", because a movie and a series may
                    // share an id.
                    seen.add(row.get("source_type") + ":" + row.get("id"));
                }
                for (Map<String, Object> row : query(queries.searchTitlesOtherLanguage(pattern, SEARCH_LIMIT))) {
                    if (seen.add(row.get("source_type") + ":" + row.get("id"))) {
                        found.add(row);
                    }
                }
            }
            List<Map<String, Object>> series = new ArrayList<>();
            List<Map<String, Object>> movies = new ArrayList<>();
            for (Map<String, Object> row : found) {
                (toInt(row.get("source_type"), 2) == 3 ? series : movies).add(row);
            }
            return BaseResult.successList(Arrays.asList(tagRow(3, "series", series), tagRow(2, "movies", movies)));
        });
    }

    public String searchCredits(String nameKey) {
        // Unlike searchVideos, nameKey is used directly as the search text rather than read as
        // JSON params.
        return guard("searchCredits", () -> BaseResult.successList(query(queries.searchCredits(globPattern(nameKey), SEARCH_LIMIT))));
    }

    /**
     * GLOB pattern matching the text anywhere, case folded as the queries fold the titles.
     */
    public static String globPattern(String text) {
        // Escapes the GLOB wildcards by wrapping each one in brackets. "[" is replaced first so
        // the brackets added by the later replacements are not escaped again. Example: " Star?* "
        // becomes "*star[?][*]*". Lower-casing uses the default locale.
        String key = text == null ? "" : text.trim().toLowerCase();
        return "*" + key.replace("[", "[[]").replace("*", "[*]").replace("?", "[?]") + "*";
    }

    // ---- one video ----

    /**
     * params: id, source_type (2 movie, 3 series). The full row with sources, tags, actors, creators,
     * subtitle names, logo and wide backdrop (VideoInfoBean shape).
     */
    public String getVideoDetail(String params) {
        return guard("getVideoDetail", () -> {
            Map<String, Object> p = params(params);
            // Missing params give id 0 and type 2, which usually finds no row and gives the "video
            // not found" answer.
            Map<String, Object> detail = detail(getInt(p, "id", 0), getInt(p, "source_type", 2));
            return detail == null ? BaseResult.errorResult("video not found") : BaseResult.successResult(detail);
        });
    }

    public String getVideoDetailByImdbId(String imdbId) {
        return guard("getVideoDetailByImdbId", () -> {
            // Movies are looked up first; the series table is checked only when no movie has the
            // IMDb id, and the type found decides which detail is built.
            List<Map<String, Object>> rows = query(queries.selectVideoByImdbId(imdbId));
            int sourceType = 2;
            if (rows.isEmpty()) {
                rows = query(queries.selectSeriesByImdbId(imdbId));
                sourceType = 3;
            }
            if (rows.isEmpty()) {
                return BaseResult.errorResult("video not found");
            }
            return BaseResult.successResult(detail(toInt(rows.get(0).get("id"), 0), sourceType));
        });
    }

    /**
     * Builds the detail answer from the main row (JSON columns parsed) plus several extra queries.
     * Sources, tags and subtitles are looked up by id only, while cast, crew, logo and backdrop
     * also use the type or table. Returns null when the main row is missing.
     */
    public final Map<String, Object> detail(int id, int sourceType) {
        List<Map<String, Object>> rows = query(sourceType == 3 ? queries.selectSeriesById(id) : queries.selectVideoById(id));
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> detail = details(rows).get(0);
        // The table name selects where the logo and wide-backdrop image rows are looked up.
        String table = sourceType == 3 ? "cms_series" : "cms_video";
        detail.put("videos_sources", query(queries.selectVideoSources(id)));
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map<String, Object> tag : query(queries.selectTagsForVideo(id))) {
            // Renames tag_id and tag_title to id and title in the nested tag items.
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", tag.get("tag_id"));
            item.put("title", tag.get("tag_title"));
            tags.add(item);
        }
        detail.put("tags", tags);
        detail.put("actors", query(queries.selectCastForVideo(id, sourceType)));
        detail.put("creators", query(queries.selectCrewForVideo(id, sourceType)));
        List<String> subtitles = new ArrayList<>();
        for (Map<String, Object> subtitle : query(queries.selectSubtitles(id))) {
            subtitles.add(String.valueOf(subtitle.get("name")));
        }
        detail.put("subtitles", subtitles);
        // Only the first image row is used; with none, the key is left out instead of set to null.
        List<Map<String, Object>> logo = query(queries.selectLogo(table, id));
        if (!logo.isEmpty()) {
            detail.put("logo", logo.get(0).get("content"));
        }
        List<Map<String, Object>> wide = query(queries.selectWideBackdrop(table, id));
        if (!wide.isEmpty()) {
            detail.put("wide_backdrop_path", wide.get(0).get("content"));
        }
        return detail;
    }

    /**
     * params: video_id. The subtitle names (without forced ones).
     */
    public String getDisplaySubtitles(String params) {
        return guard("getDisplaySubtitles", () -> {
            List<String> names = new ArrayList<>();
            // Without video_id the id 0 is queried, which normally gives an empty list.
            for (Map<String, Object> row : query(queries.selectSubtitles(getInt(params(params), "video_id", 0)))) {
                names.add(String.valueOf(row.get("name")));
            }
            return BaseResult.successList(names);
        });
    }

    /**
     * params: video_id. The sources of the video.
     */
    public String getVideoSource(String selectedMapStr) {
        return guard("getVideoSource", () -> BaseResult.successList(
                query(queries.selectVideoSources(getInt(params(selectedMapStr), "video_id", 0)))));
    }

    /**
     * params: id, source_type. The title, or null when there is no such video.
     */
    public String getVideoName(String jsonStr) {
        // Not wrapped in guard or BaseResult: the answer is the bare title, or null when no row or
        // no title exists, including when the database is closed.
        Map<String, Object> p = params(jsonStr);
        int id = getInt(p, "id", 0);
        List<Map<String, Object>> rows = query(getInt(p, "source_type", 2) == 3 ? queries.selectSeriesById(id) : queries.selectVideoById(id));
        return rows.isEmpty() || rows.get(0).get("title") == null ? null : String.valueOf(rows.get(0).get("title"));
    }

    /**
     * params: video_id (or id), source_type. Cast of the video.
     */
    public String getActors(String params) {
        return guard("getActors", () -> {
            Map<String, Object> p = params(params);
            // video_id wins; id is used only when video_id is missing or not a number, e.g.
            // {"id":9} queries video 9.
            return BaseResult.successList(query(queries.selectCastForVideo(getInt(p, "video_id", getInt(p, "id", 0)),
                    getInt(p, "source_type", 2))));
        });
    }

    public String getCreators(String mapStr) {
        return guard("getCreators", () -> {
            Map<String, Object> p = params(mapStr);
            return BaseResult.successList(query(queries.selectCrewForVideo(getInt(p, "video_id", getInt(p, "id", 0)),
                    getInt(p, "source_type", 2))));
        });
    }

    /**
     * params: person_id. Movies and series the person worked on (VideoJoin rows).
     */
    public String getCreditVideoList(String params) {
        // Without person_id, person 0 is queried.
        return guard("getCreditVideoList", () -> BaseResult.successList(
                query(queries.selectVideosByPerson(getInt(params(params), "person_id", 0)))));
    }

    /**
     * params: id, source_type. Items sharing the first tag of the video, the video itself left out.
     */
    public String getSimilar(String params) {
        // Only the first tag returned for the video decides the list. PAGE_SIZE + 1 rows are
        // fetched so that after removing the video itself up to PAGE_SIZE remain, e.g. 21 fetched,
        // 20 kept. A video without tags gives an empty list.
        return guard("getSimilar", () -> {
            Map<String, Object> p = params(params);
            int id = getInt(p, "id", 0);
            int sourceType = getInt(p, "source_type", 2);
            List<Map<String, Object>> similar = new ArrayList<>();
            List<Map<String, Object>> tags = query(queries.selectTagsForVideo(id));
            if (!tags.isEmpty()) {
                int tagId = toInt(tags.get(0).get("tag_id"), 0);
                // A tag row without category_id falls back to the requested source type as the
                // category.
                int categoryId = toInt(tags.get(0).get("category_id"), sourceType);
                for (Map<String, Object> item : query(queries.selectFilteredItems(categoryId, PAGE_SIZE + 1, currentLanguage,
                        tagId, 0, 0, 9999, -1, 10, null, null, null, null, "vote_average"))) {
                    if (toInt(item.get("id"), 0) != id) {
                        similar.add(item);
                    }
                }
            }
            return BaseResult.successList(similar);
        });
    }

    /**
     * params: max_languages (0 = any), min_year, min_vote, source_type. One random item, full row.
     */
    public String getRandomVideo(String params) {
        return guard("getRandomVideo", () -> {
            List<Map<String, Object>> rows = randomRows(params(params));
            // Only the first row is returned; an empty result gives the "no video" error answer.
            return rows.isEmpty() ? BaseResult.errorResult("no video") : BaseResult.successResult(rows.get(0));
        });
    }

    public String getRandomVideoList(String params) {
        return guard("getRandomVideoList", () -> BaseResult.successList(randomRows(params(params))));
    }

    /**
     * Source type 3 picks random series and anything else random movies; all three filters default
     * to 0.
     */
    public final List<Map<String, Object>> randomRows(Map<String, Object> p) {
        int maxLanguages = getInt(p, "max_languages", 0);
        int minYear = getInt(p, "min_year", 0);
        int minVote = getInt(p, "min_vote", 0);
        return details(query(getInt(p, "source_type", 2) == 3 ? queries.selectRandomSeries(maxLanguages, minYear, minVote)
                : queries.selectRandomVideos(maxLanguages, minYear, minVote)));
    }

    public CmsExternalIds getCmsExternalIds(int id) {
        List<Map<String, Object>> rows = query(queries.selectExternalIdsByCmsId(id));
        // The row map is turned into the entity by writing it to JSON and reading it back, so
        // column names have to match the entity's field names as Gson maps them.
        return rows.isEmpty() ? null : gson.fromJson(gson.toJson(rows.get(0)), CmsExternalIds.class);
    }

    // ---- versions and updates (DataUpdateManager) ----

    public String checkVersionUpdate() {
        // Both update checks answer the "not initialised" error until init has created the
        // manager.
        return updateManager == null ? notInitialised() : updateManager.checkVersionUpdate();
    }

    public String checkAppUpdate(String params) {
        return updateManager == null ? notInitialised() : updateManager.checkAppUpdate(params);
    }

    /**
     * params: {"isDiffUpdate": true|false} (as checkVersionUpdate answered), or "true"/"false".
     */
    public String updateDataVersion(String params, ApiListener listener) {
        if (updateManager == null) {
            return notInitialised();
        }
        boolean diff;
        // Accepts an object or a bare word. Examples: {"isDiffUpdate":true} and
        // {"isDiffUpdate":"true"} give true; a missing key parses "null" and gives false; a bare
        // "TRUE" gives true, because parseBoolean ignores case.
        if (params != null && params.trim().startsWith("{")) {
            Object value = params(params).get("isDiffUpdate");
            diff = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
        } else {
            diff = Boolean.parseBoolean(params == null ? "false" : params.trim());
        }
        return updateManager.updateDataVersion(diff, listener);
    }

    /**
     * params: ParamStruct JSON; its force_update is the download mode (1 = also report the apk ready).
     */
    public String updateVersionApp(String params, ApiListener listener) {
        if (updateManager == null) {
            return notInitialised();
        }
        // Null or empty params give a null struct, and download mode 0.
        ParamStruct struct = gson.fromJson(params, ParamStruct.class);
        return updateManager.updateAppVersion(struct == null ? 0 : struct.getForceUpdate(), listener);
    }

    public static String notInitialised() {
        return BaseResult.errorResult("database not initialised");
    }

    // ---- helpers ----

    public interface Answer {
        /**
         * Lets query bodies throw checked exceptions, which guard catches and turns into error
         * answers.
         */
        String get() throws Exception;
    }

    /**
     * Runs one query method: an error answer when the database is not ready or the query fails.
     */
    public final String guard(String name, Answer answer) {
        // Checks run in order: the ready flag, then a null handle, then an open handle. A handle
        // closed elsewhere is therefore refused even while ready is still true.
        if (!ready || database == null || !database.isOpen()) {
            return BaseResult.errorResult(name + " failed: database not ready");
        }
        try {
            return answer.get();
        } catch (Exception e) {
            VideoCloudLog.logDebug(name + " failed: " + e.getMessage());
            return BaseResult.errorResult(name + " failed: " + e.getMessage());
        }
    }

    /**
     * Rows as column-name maps (integers as Long, reals as Double); empty when the database is closed.
     */
    public final List<Map<String, Object>> query(String sql) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            return rows;
        }
        // No bind arguments are used; all values are already part of the SQL text built by
        // CmsSqlQueries.
        Cursor cursor = database.rawQuery(sql, null);
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    // Integers go in as Long and reals as Double. Text and any other type are read
                    // as a string and passed through ApiProxy.redirect before they are stored.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(columns[i], cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(columns[i], cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(columns[i], null);
                            break;
                        default:
                            row.put(columns[i], ApiProxy.redirect(cursor.getString(i)));
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return rows;
    }

    /**
     * Reads the first column of the first row, e.g. COUNT(*) giving Long 42 answers 42; no rows or
     * no columns answer 0.
     */
    public final int count(String sql) {
        List<Map<String, Object>> rows = query(sql);
        if (rows.isEmpty() || rows.get(0).isEmpty()) {
            return 0;
        }
        return toInt(rows.get(0).values().iterator().next(), 0);
    }

    /**
     * Full rows: the JSON-text columns (audios, videos, seasons, ...) parsed.
     */
    public final List<Map<String, Object>> details(List<Map<String, Object>> rows) {
        // Changes the given rows in place and returns the same list. Text starting with "[" or "{"
        // is parsed as JSON; other text is split on commas with the spaces around them removed,
        // e.g. "en , fr" gives ["en","fr"]. Empty text gives an empty list, and non-text values
        // are left as they are.
        for (Map<String, Object> row : rows) {
            for (String column : LIST_COLUMNS) {
                Object value = row.get(column);
                if (value instanceof String) {
                    String text = ((String) value).trim();
                    if (text.startsWith("[") || text.startsWith("{")) {
                        // Numbers inside the parsed JSON come back as Double, and objects as maps.
                        row.put(column, gson.fromJson(JsonParser.parseString(text), Object.class));
                    } else {
                        row.put(column, text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split("\\s*,\\s*")));
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Builds the TagVideo shape used by the grouped lists: tag_id, tag_title and videoList.
     */
    public static Map<String, Object> tagRow(int tagId, String title, List<Map<String, Object>> items) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("tag_id", tagId);
        row.put("tag_title", title);
        row.put("videoList", items);
        return row;
    }

    /**
     * Anything that is not a JSON object (null, blank, arrays or plain text) gives an empty map,
     * so every key falls back to its default. JSON numbers come back as Double.
     */
    public final Map<String, Object> params(String json) {
        if (json == null || json.trim().isEmpty() || !json.trim().startsWith("{")) {
            return new HashMap<>();
        }
        Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        return map == null ? new HashMap<>() : map;
    }

    public static int getInt(Map<String, Object> p, String key, int defaultValue) {
        return toInt(p.get(key), defaultValue);
    }

    /**
     * Numbers are truncated and numeric strings parsed, e.g. 3.9 gives 3 and "7.5" gives 7.
     * Anything else (booleans, unparsable text, null) gives the default. A Long outside the int
     * range wraps through intValue.
     */
    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * An empty value is treated like a missing one and gives null. Non-text values are turned into
     * text, e.g. a Gson-parsed 5 becomes "5.0".
     */
    public static String getString(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value == null || String.valueOf(value).isEmpty() ? null : String.valueOf(value);
    }

    /**
     * A value that is not a list, or an empty list, gives null, the same value the list methods
     * pass when a filter is not used.
     */
    public static List<String> getStringList(Map<String, Object> p, String key) {
        Object value = p.get(key);
        if (!(value instanceof List) || ((List<?>) value).isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Object item : (List<?>) value) {
            list.add(String.valueOf(item));
        }
        return list;
    }

    /**
     * Like getStringList, no list or an empty one gives null rather than an empty list.
     */
    public static List<Integer> getIntList(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value instanceof List && !((List<?>) value).isEmpty() ? toIntList((List<?>) value) : null;
    }

    /**
     * Null gives an empty list, and entries that are not numbers become 0 instead of being
     * dropped.
     */
    public static List<Integer> toIntList(List<?> values) {
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (Object item : values) {
                list.add(toInt(item, 0));
            }
        }
        return list;
    }
}
