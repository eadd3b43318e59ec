/*
 * Builds SQL query strings for a content catalogue of videos, series, tags, credits, subtitles and
 * config, and returns them as text for a caller to run. Many builders wrap a base-table column in
 * a lookup of the translated value in cms_mutil_language for the current language, falling back to
 * the base column, through localizedColumn and localizedCoalesce. Those lookups read the shared
 * language field, so setLanguage should be called on the instance, normally the one from
 * getInstance, before any such builder runs. Several string inputs are passed through
 * escapeLiteral before being placed between quotes, while ids, limits, years and scores are
 * appended as decimal text.
 */
package com.syvenor.data.db;

import java.util.List;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

/**
 * Each instance carries only the language field; every builder returns a new string and leaves the
 * instance unchanged, so one instance can serve repeated calls.
 */
public class CmsSqlQueries {

    /**
     * Wraps s in single quotes after doubling any quote inside it, e.g. it's becomes 'it''s';
     * selectVideosByCertificates maps its certificate list through this. A null s yields the text
     * 'null', because string concatenation renders null that way.
     */
    public static String quoteSql(String s){return "'" + escapeLiteral(s) + "'";}

    /**
     * Gives the same output as quoteSql; selectSeriesByCertificate maps its certificate list
     * through this one.
     */
    public static String quoteValue(String s) {
        return "'" + escapeLiteral(s) + "'";
    }
    /**
     * Gives the same output as quoteSql and quoteValue; selectVideosByCertificate uses this one
     * for its IN list.
     */
    public static String quoteItem(String s){ return "'" + escapeLiteral(s) + "'";}

    /**
     * Doubles every single quote so the value stays one string literal once the caller surrounds
     * it with quotes, e.g. a'b becomes a''b. A null input returns null instead of throwing, so the
     * caller's concatenation then prints null.
     */
    private static String escapeLiteral(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Lazily created shared instance; volatile so that a thread reading it after the locked write
     * sees a fully built object, which the double check in getInstance relies on.
     */
    public static volatile CmsSqlQueries instance;

    /**
     * Returns the one shared instance and creates it on first use. The outer check skips the lock
     * once the instance exists; the inner check, under the class lock, stops two threads that both
     * saw null from each creating one. The new instance has a null language, so setLanguage must
     * run before any localized builder.
     */
    public static CmsSqlQueries getInstance(){
        if(instance == null){
            synchronized (CmsSqlQueries.class){
                if(instance == null){
                    instance = new CmsSqlQueries();
                }
            }
        }
        return instance;
    }

    /**
     * Lists the sys_config rows whose deleted_at is 0; unlike most builders it does not read the
     * language.
     */
    public String selectAllConfig(){
        return "SELECT * FROM sys_config WHERE deleted_at IS 0";
    }


    /**
     * Fetches one video by id with title, description, video_pic and backdrop_path replaced by the
     * current language's translation when there is one. The aliased columns come after cv.*, so
     * each of those names appears twice in the result: the base column first, then the localized
     * one.
     */
    public String selectVideoById(int id) {
        return "SELECT cv.*, " +
                localizedColumn("cms_video", "title", "cv") + " AS title, " +
                localizedColumn("cms_video", "description", "cv") + " AS description, " +
                localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic, " +
                localizedColumn("cms_video", "backdrop_path", "cv") + " AS backdrop_path " +
                "FROM cms_video cv " +
                "WHERE cv.id = " + id + " AND cv.deleted_at IS 0";
    }

    /**
     * Multi-id form of selectVideoById; the ids are joined with commas, e.g. [4, 9, 12] gives IN
     * (4,9,12), and an empty list gives IN ().
     */
    public String selectVideosByIds(List<Integer> ids) {
        String idList = Stream.of(ids)
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        return "SELECT cv.*, " +
                localizedColumn("cms_video", "title", "cv") + " AS title, " +
                localizedColumn("cms_video", "description", "cv") + " AS description, " +
                localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic, " +
                localizedColumn("cms_video", "backdrop_path", "cv") + " AS backdrop_path " +
                "FROM cms_video cv " +
                "WHERE cv.id IN (" + idList + ") AND cv.deleted_at IS 0";
    }

    /**
     * Looks up videos by imdb_id with the same localized columns as selectVideoById. The escaped
     * value is used as a LIKE pattern, so a % or _ inside it acts as a wildcard and more than one
     * row can match.
     */
    public String selectVideoByImdbId(String imdb_id) {
        return "SELECT cv.*, " +
                localizedColumn("cms_video", "title", "cv") + " AS title, " +
                localizedColumn("cms_video", "description", "cv") + " AS description, " +
                localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic, " +
                localizedColumn("cms_video", "backdrop_path", "cv") + " AS backdrop_path " +
                "FROM cms_video cv " +
                "WHERE cv.imdb_id LIKE '" + escapeLiteral(imdb_id) + "' AND cv.deleted_at IS 0";
    }

    /**
     * Fetches one series by id with localized title, description, video_pic and backdrop_path,
     * plus videos taken from the translation stored under the field name video, falling back to
     * cs.videos.
     */
    public String selectSeriesById(int id) {
        return "SELECT cs.*, " +
                localizedColumn("cms_series", "title", "cs") + " AS title, " +
                localizedColumn("cms_series", "description", "cs") + " AS description, " +
                localizedColumn("cms_series", "video_pic", "cs") + " AS video_pic, " +
                localizedColumn("cms_series", "backdrop_path", "cs") + " AS backdrop_path, " +
                localizedCoalesce("cms_series", "video", "videos", "cs") + " AS videos " +
                "FROM cms_series cs " +
                "LEFT JOIN (SELECT * FROM cms_mutil_language WHERE table_name = 'cms_series' AND filed_name = 'title' AND deleted_at = 0 ORDER BY id ASC LIMIT 1) cmlTitle " +
                "ON cmlTitle.primary_id = cs.id AND cmlTitle.lang = '" + language + "' " +
                "LEFT JOIN (SELECT * FROM cms_mutil_language WHERE table_name = 'cms_series' AND filed_name = 'description' AND deleted_at = 0 ORDER BY id ASC LIMIT 1) cmlDesc " +
                "ON cmlDesc.primary_id = cs.id AND cmlDesc.lang = '" + language + "' " +
                "WHERE cs.id = " + id + " AND cs.deleted_at IS 0";
    }

    /**
     * Multi-id form of selectSeriesById; the ids are joined with commas into the IN list, the same
     * way selectVideosByIds does it.
     */
    public String selectSeriesByIds(List<Integer> ids) {
        String idList = Stream.of(ids)
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        return "SELECT cs.*, " +
                localizedColumn("cms_series", "title", "cs") + " AS title, " +
                localizedColumn("cms_series", "description", "cs") + " AS description, " +
                localizedColumn("cms_series", "video_pic", "cs") + " AS video_pic, " +
                localizedColumn("cms_series", "backdrop_path", "cs") + " AS backdrop_path, " +
                localizedCoalesce("cms_series", "video", "videos", "cs") + " AS videos " +
                "FROM cms_series cs " +
                "LEFT JOIN (SELECT * FROM cms_mutil_language WHERE table_name = 'cms_series' AND filed_name = 'title' AND deleted_at = 0 ORDER BY id ASC LIMIT 1) cmlTitle " +
                "ON cmlTitle.primary_id = cs.id AND cmlTitle.lang = '" + language + "' " +
                "LEFT JOIN (SELECT * FROM cms_mutil_language WHERE table_name = 'cms_series' AND filed_name = 'description' AND deleted_at = 0 ORDER BY id ASC LIMIT 1) cmlDesc " +
                "ON cmlDesc.primary_id = cs.id AND cmlDesc.lang = '" + language + "' " +
                "WHERE cs.id IN (" + idList + ") AND cs.deleted_at IS 0";
    }

    /**
     * Series counterpart of selectVideoByImdbId, with the same localized columns as
     * selectSeriesById; the escaped imdb_id is matched as a LIKE pattern.
     */
    public String selectSeriesByImdbId(String imdb_id) {
        return "SELECT cs.*, " +   localizedColumn("cms_series", "title", "cs") + " AS title, " +
                localizedColumn("cms_series", "description", "cs") + " AS description, " +
                localizedColumn("cms_series", "video_pic", "cs") + " AS video_pic, " +
                localizedColumn("cms_series", "backdrop_path", "cs") + " AS backdrop_path, " +
                localizedCoalesce("cms_series", "video", "videos", "cs") + " AS videos " +
                "FROM cms_series cs " +
                "WHERE cs.imdb_id LIKE '" + escapeLiteral(imdb_id) + "' AND cs.deleted_at IS 0";
    }

    /**
     * Lists the cms_video_source rows of one video id whose deleted_at is 0.
     */
    public String selectVideoSources(int videoId) {
        return "SELECT * FROM cms_video_source WHERE video_id = " + videoId + " AND deleted_at IS 0";
    }


    /**
     * Lists the crew of one video: credit rows with a non-empty job, each with the person's name
     * read from the cms_credits translations in the current language. sourceType picks which kind
     * of title the credit rows refer to; selectVideosByPerson pairs 2 with videos and 3 with
     * series.
     */
    public String selectCrewForVideo(int videoId, int sourceType){
        return "select cs.person_id, cs.job, cm.content as name, cc.profile_path from " +
                " cms_video_credits as cs left join cms_credits as cc on cs.person_id = cc.person_id left join cms_mutil_language " +
                "as cm on cc.id = cm.primary_id where cs.video_id = " + videoId +
                " and cs.job != '' and cs.source_type = " + sourceType +
                " and cm.table_name = 'cms_credits' and cm.lang='" + language + "';";
    }

    /**
     * Takes the newest series and videos separately and stacks them. Each branch is sorted
     * descending by the column named in order and cut to limit rows before UNION ALL, so up to
     * twice limit rows return, e.g. limit 10 can give 10 series then 10 videos. The language
     * parameter is used here instead of the instance field. source_type is the constant '3' for
     * series and '2' for videos, and videos get a NULL status so both branches have the same
     * columns. Only the video branch requires source_type above 0.
     */
    public String selectRecentSeriesAndVideos(String order, int limit, String language) {
        return "SELECT * from " +
                "(SELECT cv.id, " +
                "COALESCE(cmlTitle.content, cv.title) AS title, " +
                "COALESCE(cml.content, cv.video_pic) AS video_pic, " +
                "cv.status,'3' AS source_type, " +
                "cv.updated_at, cv.vote_average " +
                "FROM cms_series cv " +
                "LEFT JOIN cms_mutil_language cml " +
                "ON cml.table_name = 'cms_series' " +
                "AND cml.filed_name = 'video_pic' " +
                "AND cml.primary_id = cv.id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language cmlTitle " +
                "ON cmlTitle.table_name = 'cms_series' " +
                "AND cmlTitle.filed_name = 'title' " +
                "AND cmlTitle.primary_id = cv.id " +
                "AND cmlTitle.lang = '" + language + "' " +
                "AND cmlTitle.deleted_at = 0 " +
                "WHERE cv.deleted_at IS 0 " +
                "ORDER BY cv." + order + " DESC  LIMIT " + limit + ") temp_series " +
                "UNION ALL " +
                "SELECT * FROM " +
                "(SELECT cv.id, " +
                "COALESCE(cmlTitle.content, cv.title) AS title, " +
                "COALESCE(cml.content, cv.video_pic) AS video_pic," +
                "NULL as status," +
                "'2' AS source_type, " +
                "cv.updated_at, cv.vote_average " +
                "FROM cms_video cv " +
                "LEFT JOIN cms_mutil_language cml " +
                "ON cml.table_name = 'cms_video' " +
                "AND cml.filed_name = 'video_pic' " +
                "AND cml.primary_id = cv.id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language cmlTitle " +
                "ON cmlTitle.table_name = 'cms_video' " +
                "AND cmlTitle.filed_name = 'title' " +
                "AND cmlTitle.primary_id = cv.id " +
                "AND cmlTitle.lang = '" + language + "' " +
                "AND cmlTitle.deleted_at = 0 " +
                "WHERE cv.deleted_at IS 0 AND cv.source_type > 0 " +
                "ORDER BY cv." + order + " DESC " +
                "LIMIT " + limit + ") temp_video";
    }

    /**
     * Lists series and videos whose certificate is in the list, each item quoted through quoteSql,
     * e.g. [PG, R] gives IN ('PG','R'). Both branches keep only rows with source_type above 0 and
     * take source_type from the row, with a NULL status for videos. Neither branch has a LIMIT, so
     * every match is returned.
     */
    public String selectVideosByCertificates(List<String> certificates) {
        String certList = Stream.of(certificates).map(CmsSqlQueries::quoteSql).collect(Collectors.joining(","));
        return "SELECT * FROM " +
                "(SELECT cv.id, cv.updated_at, cv.vote_average, cv.status, cv.source_type, " +
                localizedColumn("cms_series", "title", "cv") + " AS title, " +
                localizedColumn("cms_series", "video_pic", "cv") + " AS video_pic " +
                "FROM cms_series cv " +
                "WHERE cv.deleted_at IS 0 AND cv.source_type > 0 AND cv.certificate IN (" + certList + ") " +
                "ORDER BY cv.release_date" +
                ") temp_series " +
                "UNION ALL " +
                "SELECT * FROM " +
                "(SELECT cv.id, cv.updated_at, cv.vote_average, null AS status, cv.source_type, " +
                localizedColumn("cms_video", "title", "cv") + " AS title, " +
                localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic " +
                "FROM cms_video cv " +
                "WHERE cv.deleted_at IS 0 AND cv.source_type > 0 AND cv.certificate IN (" + certList + ") " +
                "ORDER BY cv.release_date" +
                ") temp_video";
    }


    /**
     * Lists series and videos whose audios text contains ara anywhere, up to limit rows from each
     * branch, each branch ordered by release_date ascending. Only the video branch also requires
     * source_type above 0.
     */
    public String selectArabicAudioVideos(int limit){
        return "SELECT * from (SELECT cv.id, cv.updated_at, cv.vote_average, cv.status, cv.source_type, " +
                localizedColumn("cms_series", "title", "cv") + " AS title, " +
                localizedColumn("cms_series", "video_pic", "cv") + " AS video_pic " +
                "FROM cms_series cv " +
                "WHERE cv.deleted_at IS 0 AND cv.audios LIKE '%ara%' " +
                "ORDER BY cv.release_date LIMIT "+ limit +") temp_series " +
                "UNION ALL " +
                "SELECT * from (SELECT cv.id, cv.updated_at, cv.vote_average, null AS status, cv.source_type, " +
                localizedColumn("cms_video", "title", "cv") + " AS title, " +
                localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic " +
                "FROM cms_video cv " +
                "WHERE cv.deleted_at IS 0 AND cv.source_type > 0 AND cv.audios LIKE '%ara%' " +
                "ORDER BY cv.release_date LIMIT " + limit +") temp_video";
    }

    /**
     * Cast counterpart of selectCrewForVideo: it keeps credit rows with a non-empty character
     * instead of a non-empty job, and returns the character instead of the job, with the same name
     * lookup in the current language.
     */
    public String selectCastForVideo(int videoId, int sourceType){
        return "select cs.person_id, cs.character, " +
                " cm.content as name, cc.profile_path from " +
                " cms_video_credits as cs left join cms_credits as cc on cs.person_id = cc.person_id left join cms_mutil_language " +
                "as cm on cc.id = cm.primary_id where cs.video_id = "+ videoId + " and cs.character != '' and cs.source_type = "+ sourceType + " and cm.table_name = 'cms_credits' and cm.lang='"+ language +"';";
    }

    /**
     * Picks up to 50 random videos with source_type above 0 that pass the filters, returning
     * localized title, description, video_pic and backdrop_path after fv.*. minYear is compared
     * directly with release_date and minVote with vote_average, where a missing vote counts as 0.
     * Each row gets rn, a random number reduced modulo the count of live videos, and ORDER BY rn
     * shuffles the result. maxLanguages 0 turns the audio filter off. Otherwise audios must be
     * non-empty, not [], and hold fewer commas than maxLanguages, e.g. eng,ara,fra has 2 commas,
     * so it passes for 3 but not for 2.
     */
    public String selectRandomVideos(int maxLanguages, int minYear, int minVote) {
        return "WITH filtered_videos AS (" +
                "  SELECT cv.*, " +
                "    (ABS(RANDOM()) % (" +
                "SELECT COUNT(*) FROM cms_video WHERE source_type > 0 AND deleted_at IS 0" +
                ")) as rn" +
                "  FROM cms_video cv " +
                "  WHERE cv.source_type > 0 " +
                "    AND cv.deleted_at IS 0 " +
                "    AND cv.release_date >= " + minYear + " " +
                "    AND CAST(COALESCE(cv.vote_average, 0) AS REAL) >= " + minVote + " " +
                "    AND (" + maxLanguages + " = 0 OR (" +
                "        cv.audios IS NOT NULL " +
                "        AND cv.audios != '' " +
                "        AND cv.audios != '[]' " +
                "        AND (LENGTH(cv.audios) - LENGTH(REPLACE(cv.audios, ',', ''))) < " + maxLanguages +
                "   ))" +
                ")" +
                "SELECT fv.*, " +
                "  COALESCE(ml_title.content, fv.title) AS title, " +
                "  COALESCE(ml_desc.content, fv.description) AS description, " +
                "  COALESCE(ml_pic.content, fv.video_pic) AS video_pic, " +
                "  COALESCE(ml_back.content, fv.backdrop_path) AS backdrop_path " +
                "FROM filtered_videos fv " +
                "LEFT JOIN cms_mutil_language ml_title " +
                "  ON ml_title.table_name = 'cms_video' " +
                "  AND ml_title.filed_name = 'title' " +
                "  AND ml_title.primary_id = fv.id " +
                "  AND ml_title.lang = '" + language + "' " +
                "  AND ml_title.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_desc " +
                "  ON ml_desc.table_name = 'cms_video' " +
                "  AND ml_desc.filed_name = 'description' " +
                "  AND ml_desc.primary_id = fv.id " +
                "  AND ml_desc.lang = '" + language + "' " +
                "  AND ml_desc.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_pic " +
                "  ON ml_pic.table_name = 'cms_video' " +
                "  AND ml_pic.filed_name = 'video_pic' " +
                "  AND ml_pic.primary_id = fv.id " +
                "  AND ml_pic.lang = '" + language + "' " +
                "  AND ml_pic.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_back " +
                "  ON ml_back.table_name = 'cms_video' " +
                "  AND ml_back.filed_name = 'backdrop_path' " +
                "  AND ml_back.primary_id = fv.id " +
                "  AND ml_back.lang = '" + language + "' " +
                "  AND ml_back.deleted_at = 0 " +
                "ORDER BY rn " +
                "LIMIT 50";
    }

    /**
     * Series counterpart of selectRandomVideos with the same year, vote, audio-count and
     * random-order rules. It applies no source_type filter, and its rn modulus counts all
     * non-deleted series. It also returns videos, taken from the translation stored under the
     * field video when one exists.
     */
    public String selectRandomSeries(int maxLanguages, int minYear, int minVote) {
        return "WITH filtered_series AS (" +
                "  SELECT cs.*, " +
                "    (ABS(RANDOM()) % (" +
                "SELECT COUNT(*) FROM cms_series WHERE deleted_at IS 0" +
                ")) as rn" +
                "  FROM cms_series cs " +
                "  WHERE cs.deleted_at IS 0 " +
                "    AND cs.release_date >= " + minYear + " " +
                "    AND CAST(COALESCE(cs.vote_average, 0) AS REAL) >= " + minVote + " " +
                "    AND (" + maxLanguages + " = 0 OR (" +
                "        cs.audios IS NOT NULL " +
                "        AND cs.audios != '' " +
                "        AND cs.audios != '[]' " +
                "        AND (LENGTH(cs.audios) - LENGTH(REPLACE(cs.audios, ',', ''))) < " + maxLanguages +
                "   ))" +
                ")" +
                "SELECT fs.*, " +
                "  COALESCE(ml_title.content, fs.title) AS title, " +
                "  COALESCE(ml_desc.content, fs.description) AS description, " +
                "  COALESCE(ml_pic.content, fs.video_pic) AS video_pic, " +
                "  COALESCE(ml_back.content, fs.backdrop_path) AS backdrop_path, " +
                "  COALESCE(ml_video.content, fs.videos) AS videos " +
                "FROM filtered_series fs " +
                "LEFT JOIN cms_mutil_language ml_title " +
                "  ON ml_title.table_name = 'cms_series' " +
                "  AND ml_title.filed_name = 'title' " +
                "  AND ml_title.primary_id = fs.id " +
                "  AND ml_title.lang = '" + language + "' " +
                "  AND ml_title.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_desc " +
                "  ON ml_desc.table_name = 'cms_series' " +
                "  AND ml_desc.filed_name = 'description' " +
                "  AND ml_desc.primary_id = fs.id " +
                "  AND ml_desc.lang = '" + language + "' " +
                "  AND ml_desc.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_pic " +
                "  ON ml_pic.table_name = 'cms_series' " +
                "  AND ml_pic.filed_name = 'video_pic' " +
                "  AND ml_pic.primary_id = fs.id " +
                "  AND ml_pic.lang = '" + language + "' " +
                "  AND ml_pic.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_back " +
                "  ON ml_back.table_name = 'cms_series' " +
                "  AND ml_back.filed_name = 'backdrop_path' " +
                "  AND ml_back.primary_id = fs.id " +
                "  AND ml_back.lang = '" + language + "' " +
                "  AND ml_back.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language ml_video " +
                "  ON ml_video.table_name = 'cms_series' " +
                "  AND ml_video.filed_name = 'video' " +
                "  AND ml_video.primary_id = fs.id " +
                "  AND ml_video.lang = '" + language + "' " +
                "  AND ml_video.deleted_at = 0 " +
                "ORDER BY rn " +
                "LIMIT 50";
    }

    /**
     * Lists one video's non-deleted subtitles sorted by name, leaving out any whose name contains
     * forced.
     */
    public String selectSubtitles(int videoId) {
        return "SELECT * FROM cms_subtitle WHERE video_id = " + videoId + " AND deleted_at IS 0 AND name NOT LIKE '%forced%' ORDER BY name ASC";
    }

    /**
     * Lists the tags related to one video through cms_relations. Each tag_title is the first
     * matching translation in the current language, or ct.title when there is none. The relation
     * filters sit in the INNER JOIN condition, so tags with no live relation to this video are
     * dropped.
     */
    public String selectTagsForVideo(int videoId){
        return "SELECT COALESCE(" +
                "(SELECT cml.content FROM cms_mutil_language cml " +
                "WHERE cml.table_name = 'cms_tags' " +
                "AND cml.filed_name = 'title' " +
                "AND cml.primary_id = ct.id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 " +
                "LIMIT 1), ct.title" +
                ") AS tag_title, cr.tag_id, cr.video_id, cr.category_id " +
                "FROM cms_tags ct " +
                "INNER JOIN cms_relations cr " +
                "ON ct.id = cr.tag_id AND cr.video_id = " + videoId + " " +
                "AND cr.deleted_at IS 0 AND ct.deleted_at IS 0 ";
    }

    /**
     * Same as selectTagsForVideo, with the relations further limited to one category id.
     */
    public String selectTagsForVideoAndCategory(int videoId, int categoryId) {
        return "SELECT COALESCE(" +
                "(SELECT cml.content FROM cms_mutil_language cml " +
                "WHERE cml.table_name = 'cms_tags' " +
                "AND cml.filed_name = 'title' " +
                "AND cml.primary_id = ct.id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 " +
                "LIMIT 1), ct.title" +
                ") AS tag_title, cr.tag_id, cr.video_id, cr.category_id " +
                "FROM cms_tags ct " +
                "INNER JOIN cms_relations cr " +
                "ON ct.id = cr.tag_id AND cr.video_id = " + videoId + " " +
                "AND cr.category_id = " + categoryId + " " +
                "AND cr.deleted_at IS 0 AND ct.deleted_at IS 0 ";
    }

    /**
     * Batch form of selectTagsForVideoAndCategory for many video ids, joined with commas as in
     * selectVideosByIds. Instead of a subquery per row, it gathers the current language's
     * tag-title translations in a CTE and left-joins them, so a tag with no translation still
     * appears with ct.title.
     */
    public String selectTagsForVideos(List<Integer> videoIds, int categoryId) {
        String commaSeparatedIds = Stream.of(videoIds)
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return "WITH tag_translations AS (" +
                "    SELECT primary_id, content as title " +
                "    FROM cms_mutil_language " +
                "    WHERE table_name = 'cms_tags' " +
                "      AND filed_name = 'title' " +
                "      AND lang = '"+ language +"' " +
                "      AND deleted_at = 0" +
                ")" +
                "SELECT " +
                "    COALESCE(tt.title, ct.title) AS tag_title, " +
                "    cr.tag_id, " +
                "    cr.video_id, " +
                "    cr.category_id " +
                "FROM cms_tags ct " +
                "INNER JOIN cms_relations cr " +
                "    ON ct.id = cr.tag_id " +
                "    AND cr.video_id IN ("+ commaSeparatedIds +") " +
                "    AND cr.category_id = "+ categoryId +" " +
                "    AND cr.deleted_at = 0 " +
                "LEFT JOIN tag_translations tt " +
                "    ON tt.primary_id = ct.id " +
                "WHERE ct.deleted_at = 0";
    }

    /**
     * Turns the network ids into a run of conditions that each start with AND, so that
     * selectFilteredItems and countFilteredVideos can cut the first one off with substring(3).
     * With one id the condition uses =, e.g. [5] gives AND cv.network_id =5. With two or more,
     * each id gets !=, e.g. [5, 7] gives AND cv.network_id  !=5 AND cv.network_id  !=7. A null or
     * empty list gives an empty builder, which callers treat as no filter.
     */
    public StringBuilder buildNetworkClause(List<Integer> networks){
        StringBuilder whereClause = new StringBuilder();
        if(networks != null){
            for(Integer network: networks){
                whereClause.append("AND cv.network_id ")
                        .append(networks.size() > 1? " !=" : "=")
                        .append(network).append(" ");
            }
        }
        return whereClause;
    }

    /**
     * Builds region conditions the same way as buildNetworkClause, as substring matches on
     * cv.region with each value escaped. A single region gives AND  cv.region LIKE '%US%'. With
     * more regions each becomes NOT LIKE, e.g. [US, GB] leaves out rows whose region contains
     * either value. A null or empty list gives an empty builder.
     */
    public StringBuilder buildRegionClause(List<String> regions){
        StringBuilder whereClause = new StringBuilder();
        if(regions != null){
            for(String region: regions){
                whereClause.append("AND ")
                        .append(" cv.region")
                        .append(regions.size() > 1? " NOT" : "")
                        .append(" LIKE '%")
                        .append(escapeLiteral(region))
                        .append("%' ");
            }
        }
        return whereClause;
    }

    /**
     * Builds one page of filtered series (categoryId 3) or videos (any other category). It returns
     * id, updated_at, vote, source_type and the localized title and video_pic, plus status for
     * series only. The language parameter is used here, not the instance field. Each optional
     * filter is added only when its gate is met, so 0, null or an empty value switches it off.
     * orderBy is appended as a column name and sorted descending. take and skip become LIMIT and
     * OFFSET, e.g. take 20 and skip 40 return rows 41 to 60.
     */
    public String selectFilteredItems(
            int categoryId, int take, String language, int tagId, int skip,
            int yearStart, int yearEnd, int minScore, int maxScore, String originalLanguage,
            String audio, List<String> regions, List<Integer> networks, String orderBy) {

        // Category 3 selects the series table; every other id, 0 included, selects videos.
        String tableName = categoryId == 3 ? "cms_series" : "cms_video";
        StringBuilder regionClause = buildRegionClause(regions);

        StringBuilder networkClause = buildNetworkClause(networks);
        // When tagId is above 0, the query starts from cms_relations joined to the content table
        // so the tag and category can be matched; otherwise it reads the table alone. The score
        // range has strict bounds and applies only when minScore is above 0, e.g. minScore 6 and
        // maxScore 9 keep votes strictly between 6 and 9. The year range is inclusive and applies
        // only when yearStart is above 0. The region and network runs lose their leading AND
        // through substring(3) and are wrapped in parentheses.
        return "SELECT cv.id, cv.updated_at, cv.vote_average, " +
                (tableName.equals("cms_series") ? " cv.status, " : "") +
                "cv.source_type, " +
                "COALESCE(cmlTitle.content, cv.title) AS title, " +
                "COALESCE(cml.content, cv.video_pic) AS video_pic " +
                (tagId > 0 ? "FROM cms_relations cr INNER JOIN " + tableName + " cv ON cr.video_id = cv.id " : "FROM " + tableName + " cv ") +
                "LEFT JOIN cms_mutil_language cml " +
                "ON cml.table_name = '" + tableName + "' " +
                "AND cml.filed_name = 'video_pic' " +
                "AND cml.primary_id = cv.id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 " +
                "LEFT JOIN cms_mutil_language cmlTitle " +
                "ON cmlTitle.table_name = '" + tableName + "' " +
                "AND cmlTitle.filed_name = 'title' " +
                "AND cmlTitle.primary_id = cv.id " +
                "AND cmlTitle.lang = '" + language + "' " +
                "AND cmlTitle.deleted_at = 0 " +
                "WHERE cv.deleted_at IS 0 " +
                (tagId > 0 ? "AND cr.tag_id = " + tagId + " AND cr.category_id=" + categoryId + " AND cr.deleted_at IS 0 " : "") +
                "AND cv.source_type > 0 " +
                (minScore > 0 ? "AND CAST(COALESCE(cv.vote_average, 0) AS REAL) > " + minScore + " " +
                        "AND CAST(COALESCE(cv.vote_average, 0) AS REAL) < " + maxScore + " " : "") +
                (yearStart > 0 ? "AND cv.release_date BETWEEN " + yearStart + " AND " + yearEnd + " " : "") +
                (originalLanguage != null ? "AND (cv.original_language = '" + escapeLiteral(originalLanguage) + "' OR '" + escapeLiteral(originalLanguage) + "' IS NULL) " : "") +
                (audio != null && !audio.isEmpty() ? "AND (cv.audios IS NOT NULL AND cv.audios != '' AND cv.audios != '[]' AND cv.audios LIKE '%" + escapeLiteral(audio) + "%') " : "") +
                (regionClause.length() > 0 ? "AND (" + regionClause.toString().substring(3) + ") " : "") +
                (networkClause.length() > 0 ? "AND (" + networkClause.toString().substring(3) + ") " : "") +
                "ORDER BY cv." + orderBy + " DESC LIMIT " + take + " OFFSET " + skip + " ";
    }

    /**
     * Counts the rows matching the same filter clauses as selectFilteredItems, without the
     * translation joins, ordering or paging.
     */
    public String countFilteredVideos(
            int categoryId, int tagId, int yearStart, int yearEnd, int minScore,
            int maxScore, String originalLanguage, String audio, List<String> regions, List<Integer> networks) {

        // Shortcut for series when every filter has its neutral value: tag 0, years 0 to 9999,
        // scores -1 to 10, and no language, audio, regions or networks. Any other value, including
        // an empty regions list instead of null, falls through to the full query below.
        if (categoryId == 3 && tagId == 0 && yearStart == 0 && yearEnd == 9999 &&
                minScore == -1 && maxScore == 10 && originalLanguage == null && (audio == null || audio.isEmpty()) &&
                regions == null && networks == null) {
            return "SELECT COUNT(*) FROM cms_series WHERE deleted_at IS 0 AND source_type > 0";
        }

        StringBuilder regionClause = buildRegionClause(regions);
        String tableName = categoryId == 3 ? "cms_series" : "cms_video";
        StringBuilder networkClause = buildNetworkClause(networks);

        // When tagId is above 0, the count joins cms_relations so the tag and category can be
        // checked. Both branches already open the WHERE with cv.deleted_at, which is why every
        // further filter begins with AND.
        return "SELECT COUNT(*) " +
                (tagId > 0 ? "FROM cms_relations cr INNER JOIN " + tableName + " cv ON cr.video_id = cv.id WHERE cv.deleted_at IS 0 " : "FROM " + tableName + " cv WHERE cv.deleted_at IS 0 ") +
                (tagId > 0 ? "AND cr.tag_id = " + tagId + " AND cr.category_id=" + categoryId + " AND cr.deleted_at IS 0 " : "") +
                "AND cv.source_type > 0 " +
                (minScore > 0 ? "AND CAST(COALESCE(cv.vote_average, 0) AS REAL) > " + minScore + " " +
                        "AND CAST(COALESCE(cv.vote_average, 0) AS REAL) < " + maxScore + " " : "") +
                (yearStart > 0 ? "AND cv.release_date BETWEEN " + yearStart + " AND " + yearEnd + " " : "") +
                (originalLanguage != null ? "AND (cv.original_language = '" + escapeLiteral(originalLanguage) + "' OR '" + escapeLiteral(originalLanguage) + "' IS NULL) " : "") +
                (audio != null && !audio.isEmpty() ? "AND (cv.audios IS NOT NULL AND cv.audios != '' AND cv.audios != '[]' AND cv.audios LIKE '%" + escapeLiteral(audio) + "%') " : "") +
                (regionClause.length() > 0 ? "AND (" + regionClause.toString().substring(3) + ") " : "") +
                (networkClause.length() > 0 ? "AND (" + networkClause.toString().substring(3) + ") " : "");
    }

    /**
     * Lists all live categories in id order, each with its title localized for the current
     * language.
     */
    public String selectCategories() {
        return "SELECT cc.*, " +
                localizedColumn("cms_category", "title", "cc") + " AS title " +
                "FROM cms_category cc " +
                "WHERE cc.deleted_at = 0 " +
                "ORDER BY cc.id ASC";
    }

    /**
     * Returns the tag ids linked to one category, lowest first.
     */
    public String selectCategoryTagIds(int categoryId) {
        return "SELECT cct.tag_id FROM cms_category_tag cct " +
                "WHERE category_id = " + categoryId + " " +
                "AND deleted_at = 0 order by tag_id asc";
    }

    /**
     * Fetches tags by id in ascending id order, with title replaced by the current language's
     * translation when one exists. The ids are joined with commas as in selectVideosByIds.
     */
    public String selectTagsByIds(List<Integer> ids) {
        String idList = Stream.of(ids)
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return "SELECT ct.*, " +
                "COALESCE((SELECT cml.content FROM cms_mutil_language cml " +
                "WHERE cml.table_name = 'cms_tags' " +
                "AND cml.filed_name = 'title' " +
                "AND cml.primary_id = ct.id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 " +
                "LIMIT 1), ct.title) AS title " +
                "FROM cms_tags ct " +
                "WHERE ct.id IN (" + idList + ") " +
                "AND ct.deleted_at IS 0 " +
                "ORDER BY ct.id ASC";
    }

    /**
     * Searches series and video titles in the current language. Each match returns its id, its
     * video_pic translation, a constant source_type ('3' for series, '2' for videos) and its
     * title. title is a GLOB pattern tested against the lowercased translated title, and GLOB is
     * case-sensitive, so the pattern must itself be lowercase and carry its own wildcards, e.g.
     * *star* matches any title containing star. limit caps the matching ids per branch, not the
     * final rows. UNION drops duplicate rows, and only ids that also have a video_pic translation
     * in that language are returned.
     */
    public String searchTitles(String title, int limit){
        return "SELECT primary_id AS id, " +
                " content AS video_pic, '3' as source_type,"+
                " (SELECT content FROM cms_mutil_language WHERE table_name='cms_series' AND filed_name='title' AND primary_id = cml.primary_id AND lang='" + language + "' LIMIT 1) AS title" +
                " FROM cms_mutil_language cml WHERE " +
                "primary_id in (SELECT primary_id FROM cms_mutil_language as cml1 LEFT JOIN cms_series cs on cml1.primary_id=cs.id " +
                "WHERE table_name='cms_series' AND filed_name='title' AND " +
                "(LOWER(content) GLOB '" + escapeLiteral(title) + "') AND lang='" + language + "' and cs.deleted_at = 0 LIMIT " + limit + ")" +
                " and table_name='cms_series' AND filed_name='video_pic' AND lang='" + language + "' " +
                "UNION " +
                "SELECT primary_id AS id, " +
                "content AS video_pic, '2' as source_type," +
                " (SELECT content FROM cms_mutil_language WHERE table_name='cms_video' AND filed_name='title' AND primary_id = cml.primary_id AND lang='" + language + "' LIMIT 1) AS title" +
                " FROM cms_mutil_language cml WHERE " +
                "primary_id in (SELECT primary_id FROM cms_mutil_language as cml2 LEFT JOIN cms_video cv on cml2.primary_id=cv.id " +
                "WHERE table_name='cms_video' AND filed_name='title' AND " +
                "(LOWER(content) GLOB '" + escapeLiteral(title) + "') AND lang='" + language + "' and cv.deleted_at = 0 LIMIT " + limit + ")" +
                " and table_name='cms_video' AND  filed_name='video_pic' AND lang='" + language + "'";
    }


    /**
     * Runs the same search over titles stored in any language other than the current one, and
     * returns video_pic rows from those other languages too. The title column still comes from the
     * current language, so it is NULL when the title has no translation there. The branches are
     * combined with UNION ALL, so a title with video_pic rows in several other languages appears
     * once per row.
     */
    public String searchTitlesOtherLanguage(String title, int limit){
        return "SELECT primary_id AS id, " +
                " content AS video_pic, '3' AS source_type,"+
                " (SELECT content FROM cms_mutil_language WHERE table_name='cms_series' AND filed_name='title' AND primary_id = cml.primary_id AND lang='" + language + "' LIMIT 1) AS title" +
                " FROM cms_mutil_language cml WHERE " +
                "primary_id IN (SELECT primary_id FROM cms_mutil_language as cml1 LEFT JOIN cms_series cs on cml1.primary_id=cs.id " +
                "WHERE table_name='cms_series' AND filed_name='title' AND " +
                "(LOWER(content) GLOB '" + escapeLiteral(title) + "') AND lang!='" + language + "' AND cs.deleted_at = 0 LIMIT " + limit + ")" +
                " AND table_name='cms_series' AND filed_name='video_pic' AND lang!='" + language + "' " +
                "UNION ALL " +
                "SELECT primary_id AS id, " +
                "content AS video_pic, '2' AS source_type," +
                " (SELECT content FROM cms_mutil_language WHERE table_name='cms_video' AND filed_name='title' AND primary_id = cml.primary_id AND lang='" + language + "' LIMIT 1) AS title" +
                " FROM cms_mutil_language cml WHERE " +
                "primary_id IN (SELECT primary_id FROM cms_mutil_language as cml2 LEFT JOIN cms_video cv on cml2.primary_id=cv.id " +
                "WHERE table_name='cms_video' AND filed_name='title' AND " +
                "(LOWER(content) GLOB '" + escapeLiteral(title) + "') AND lang!='" + language + "' AND cv.deleted_at = 0 LIMIT " + limit + ")" +
                " AND table_name='cms_video' AND  filed_name='video_pic' AND lang!='" + language + "'";
    }

    /**
     * Finds people whose name translation in the current language matches name as a GLOB pattern.
     * name is lowercased before escaping so it can match LOWER(cm.content), which means name must
     * not be null. At most limit rows are returned.
     */
    public String searchCredits(String name, int limit ){
        return "SELECT cc.person_id, cm.content as name, cc.profile_path FROM cms_mutil_language AS cm JOIN cms_credits AS cc ON cm.primary_id = cc.id" +
                " WHERE cm.table_name = 'cms_credits' AND cm.lang = '" + language + "' AND LOWER(cm.content) GLOB '"+ escapeLiteral(name.toLowerCase()) + "' LIMIT " + limit +";";
    }


    /**
     * Returns the live cms_version row with the highest id.
     */
    public String selectLatestVersion() {
        return "SELECT * FROM cms_version" +
                " WHERE deleted_at IS 0" +
                " ORDER BY id DESC LIMIT 1";
    }

    /**
     * Reads the logo translation of one row of tableName, such as cms_video, in the current
     * language.
     */
    public String selectLogo(String tableName, int videoId) {
        return "SELECT * from cms_mutil_language WHERE table_name = '" + tableName + "' AND filed_name = 'logo' AND primary_id = " + videoId + " AND lang = '" + language + "' AND deleted_at IS 0 LIMIT 1";
    }

    /**
     * Batch form of selectLogo; an id with no logo in the current language simply has no row in
     * the result.
     */
    public String selectLogos(String tableName, List<Integer> ids){
        String idList = Stream.of(ids)
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return "SELECT * from cms_mutil_language WHERE table_name = '" + tableName + "' AND filed_name = 'logo' AND primary_id IN (" + idList + ") AND lang = '" + language + "' AND deleted_at IS 0";
    }

    /**
     * Same as selectLogo, but for the wide_backdrop_path field.
     */
    public String selectWideBackdrop(String tableName, int videoId) {
        return "SELECT * from cms_mutil_language WHERE table_name = '" + tableName + "' AND filed_name = 'wide_backdrop_path' AND primary_id = "+ videoId + " AND lang = '" + language + "' AND deleted_at IS 0 LIMIT 1";
    }

    /**
     * Batch form of selectWideBackdrop over a comma-joined list of ids.
     */
    public String selectWideBackdrops(String tableName, List<Integer> videoIds) {
        String idList = Stream.of(videoIds)
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        return "SELECT * from cms_mutil_language WHERE table_name = '" + tableName + "' AND filed_name = 'wide_backdrop_path' AND primary_id IN (" + idList + ") AND lang = '" + language + "' AND deleted_at IS 0";
    }

    /**
     * Fetches the config rows whose config_key equals key, with any quotes in key doubled.
     */
    public String selectConfigByKey(String key) {
        return "SELECT * FROM sys_config WHERE config_key = '" + escapeLiteral(key) + "' AND deleted_at IS 0";
    }
    /**
     * Counts the cms_live_channel rows whose deleted_at is 0.
     */
    public String countLiveChannels() {
        return "SELECT count(*) FROM cms_live_channel WHERE deleted_at = 0";
    }

    /**
     * General form of selectLogo: reads the first live translation of any named field of one row
     * in the current language.
     */
    public String selectLocalizedField(String tableName, String fieldName, int primaryId) {
        return "SELECT * FROM cms_mutil_language " +
                "WHERE table_name = '" + tableName + "' " +
                "AND filed_name = '" + fieldName + "' " +
                "AND primary_id = " + primaryId + " " +
                "AND lang = '" + language + "' " +
                "AND deleted_at IS 0 LIMIT 1";
    }

    /**
     * Picks up to 50 random videos whose certificate is in the list, each item quoted through
     * quoteItem. Here limit is not a row cap. It plays the role that maxLanguages has in
     * selectRandomVideos, so 0 turns off the audio filter, and otherwise audios must hold fewer
     * commas than limit. minYear and minVote are minimums on release_date and vote_average, where
     * a missing vote counts as 0.
     */
    public String selectVideosByCertificate(List<String> certificate, int limit, int minYear, int minVote){
        String certList = Stream.of(certificate)
                .map(CmsSqlQueries::quoteItem)
                .collect(Collectors.joining(","));

        return
                "SELECT cv.*, " +
                        localizedColumn("cms_video", "title", "cv") + " AS title, " +
                        localizedColumn("cms_video", "description", "cv") + " AS description, " +
                        localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic, " +
                        localizedColumn("cms_video", "backdrop_path", "cv") + " AS backdrop_path " +
                        "FROM cms_video cv " +
                        "WHERE cv.certificate IN (" + certList + ") " +
                        "AND cv.source_type > 0 " +
                        "AND cv.deleted_at IS 0 " +
                        "AND cv.release_date >= " + minYear + " " +
                        "AND CAST(COALESCE(cv.vote_average, 0) AS REAL) >= " + minVote + " " +
                        "AND (" + limit + " = 0 OR (" +
                        "cv.audios IS NOT NULL AND cv.audios != '' AND cv.audios != '[]' " +
                        "AND (LENGTH(cv.audios) - LENGTH(REPLACE(cv.audios, ',', ''))) < " + limit + ")) " +
                        "ORDER BY RANDOM() LIMIT 50";
    }

    /**
     * Series counterpart of selectVideosByCertificate, quoting items through quoteValue. It uses
     * the same certificate, year, vote and audio-count rules but no source_type filter, and videos
     * comes from the field video translation when one exists.
     */
    public String selectSeriesByCertificate(List<String> certificate, int limit, int minYear, int minVote){
        String certList = Stream.of(certificate)
                .map(CmsSqlQueries::quoteValue)
                .collect(Collectors.joining(","));

        return
        "SELECT cs.*, " +
                localizedColumn("cms_series", "title", "cs") + " AS title, " +
                localizedColumn("cms_series", "description", "cs") + " AS description, " +
                localizedColumn("cms_series", "video_pic", "cs") + " AS video_pic, " +
                localizedColumn("cms_series", "backdrop_path", "cs") + " AS backdrop_path, " +
                localizedCoalesce("cms_series", "video", "videos", "cs") + " AS videos " +
                "FROM cms_series cs " +
                "LEFT JOIN (SELECT * FROM cms_mutil_language WHERE table_name = 'cms_series' AND filed_name = 'title' AND deleted_at = 0 ORDER BY id ASC LIMIT 1) cmlTitle " +
                "ON cmlTitle.primary_id = cs.id AND cmlTitle.lang = '" + language + "' " +
                "LEFT JOIN (SELECT * FROM cms_mutil_language WHERE table_name = 'cms_series' AND filed_name = 'description' AND deleted_at = 0 ORDER BY id ASC LIMIT 1) cmlDesc " +
                "ON cmlDesc.primary_id = cs.id AND cmlDesc.lang = '" + language + "' " +
                "WHERE cs.certificate IN (" + certList + ") " +
                "AND cs.deleted_at IS 0 " +
                "AND cs.release_date >= " + minYear + " " +
                "AND CAST(COALESCE(cs.vote_average, 0) AS REAL) >= " + minVote + " " +
                "AND (" + limit + " = 0 OR (" +
                "cs.audios IS NOT NULL AND cs.audios != '' AND cs.audios != '[]' " +
                "AND (LENGTH(cs.audios) - LENGTH(REPLACE(cs.audios, ',', ''))) < " + limit + ")) " +
                "ORDER BY RANDOM() LIMIT 50";
    }

    /**
     * Lists every series and video in which a person has a credit row: series through credit
     * source_type 3 and videos through 2, each with localized title and video_pic. Series rows
     * keep their status and videos get NULL so the two branches line up for UNION ALL, which
     * returns a title once per matching credit row.
     */
    public String selectVideosByPerson(int personId){
        return "SELECT * FROM (" +
                "SELECT cs.id, cs.updated_at, cs.vote_average, cs.status, cs.source_type, " +
                localizedColumn("cms_series", "title", "cs") + " AS title, " +
                localizedColumn("cms_series", "video_pic", "cs") + " AS video_pic " +
                "FROM cms_video_credits cvc " +
                "INNER JOIN cms_series cs ON cvc.video_id = cs.id " +
                "WHERE cvc.person_id = " + personId + " AND cs.deleted_at IS 0 AND cvc.source_type = 3 " +
                "UNION ALL " +
                "SELECT cv.id, cv.updated_at, cv.vote_average, NULL AS status, cv.source_type, " +
                localizedColumn("cms_video", "title", "cv") + " AS title, " +
                localizedColumn("cms_video", "video_pic", "cv") + " AS video_pic " +
                "FROM cms_video_credits cvc " +
                "INNER JOIN cms_video cv ON cvc.video_id = cv.id " +
                "WHERE cvc.person_id = " + personId + " AND cv.deleted_at IS 0 AND cvc.source_type = 2" +
                ") temp";
    }


    /**
     * Shorthand for localizedCoalesce when the translated field and the fallback column share a
     * name, e.g. (cms_video, title, cv) falls back to cv.title.
     */
    public final String localizedColumn(String tableName, String columnName, String alias) {
        return localizedCoalesce(tableName, columnName, columnName, alias);
    }

    /**
     * Builds a COALESCE expression that prefers the first live translation of filedName for the
     * row alias.id in the current language, and otherwise uses alias.columnName. The alias must
     * name a table in the surrounding FROM that has an id column. For example, (cms_series, video,
     * videos, cs) reads translations stored under video but falls back to cs.videos. The language
     * field is read when the string is built, so it must be set first; a null language puts lang =
     * 'null' into the SQL.
     */
    public final String localizedCoalesce(String tableName, String filedName, String columnName, String alias) {
        return "COALESCE((SELECT cml.content FROM cms_mutil_language cml " +
                "WHERE cml.table_name = '" + tableName + "' " +
                "AND cml.filed_name = '" + filedName + "' " +
                "AND cml.primary_id = " + alias + ".id " +
                "AND cml.lang = '" + language + "' " +
                "AND cml.deleted_at = 0 LIMIT 1), " + alias + "." + columnName + ")";
    }

    /**
     * Returns the cms_external_ids rows for one cms_id.
     */
    public String selectExternalIdsByCmsId(int cmsId) {
        return "SELECT * FROM cms_external_ids WHERE cms_id = " + cmsId;
    }

    /**
     * Fetches the external-id rows for a list of tmdb ids and returns them in the order of that
     * list.
     */
    public String selectExternalIdsByTmdbIds(List<Integer> tmdbIds) {
        String idList = Stream.of(tmdbIds)
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        // A CASE maps each id to its position in the list so the sort follows the input order,
        // e.g. [42, 7] gives ORDER BY CASE tmdb_id WHEN 42 THEN 0 WHEN 7 THEN 1 END. A repeated id
        // keeps its first position, because CASE takes the first WHEN that matches.
        StringBuilder orderBy = new StringBuilder("ORDER BY CASE tmdb_id ");
        for (int i = 0; i < tmdbIds.size(); i++) {
            orderBy.append("WHEN ").append(tmdbIds.get(i)).append(" THEN ").append(i).append(" ");
        }
        orderBy.append("END");

        return "SELECT * FROM cms_external_ids WHERE tmdb_id IN (" + idList + ") " + orderBy.toString();
    }

    /**
     * Language code read by the builders that localize text, except selectRecentSeriesAndVideos
     * and selectFilteredItems, which take their own. It starts as null and is shared by everyone
     * using the singleton.
     */
    public String language;

    /**
     * Stores the language and returns this, so calls chain as in
     * getInstance().setLanguage(code).selectCategories(). On the shared instance, the new value is
     * seen by every later caller.
     */
    public CmsSqlQueries setLanguage(String language){
       this.language = language;
       return this;
    }
}
