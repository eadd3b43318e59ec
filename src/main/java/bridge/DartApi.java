/*
 * Declares one callback per repository query plus one error callback, so a single implementer
 * receives every query's outcome. Each result is delivered as a raw JSON string, and parsing is
 * left to the implementer.
 */
package bridge;

/**
 * Receiver of the content repository's results (DataRepository). Each method gets the JSON result
 * of one repository query, on a repository pool thread; onError gets a query's failure and the
 * name of the call that failed.
 */
public interface DartApi {
    void onInit(String json);

    void onSetLanguage(String json);

    void onCountryCodeConfig(String json);

    void onLanguageConfig(String json);

    void onLanguageCountryConfig(String json);

    void onVideoSearch(String json);

    void onVideoList(String json);

    /**
     * A count is delivered through its own callback, apart from onVideoList's list result.
     */
    void onVideoListCount(String json);

    void onVideoSource(String json);

    void onCheckVersionUpdate(String json);

    void onCheckAppUpdate(String json);

    void onUpdateDataVersion(String json);

    void onUpdateVersionApp(String json);

    void onCreditsSearch(String json);

    void onActors(String json);

    void onCategory(String json);

    void onNewAndPopularList(String json);

    void onLimitDeviceConfig(String json);

    void onVideoDetail(String json);

    void onDisplaySubtitles(String json);

    void onRandomVideo(String json);

    void onRandomVideoList(String json);

    void onSearchList(String json);

    void onRecommendList(String json);

    void onSimilar(String json);

    void onVideoDetailByImdbId(String json);

    void onKidsPopularList(String json);

    void onKidsTopicConfig(String json);

    void onGenre(String json);

    void onListDetailByTmdbIds(String json);

    void onTrendingList(String json);

    void onTrendingNowList(String json);

    void onKidsTopicByIds(String json);

    void onCreators(String json);

    void onCreditVideoList(String json);

    void onTrendingNowItems(String json);

    void onTrendingNowContent(String json);

    void onKidsPopularListByIds(String json);

    void onCategoriesConfig(String json);

    void onListByTmdbIds(String json);

    void onSeriesList(String json);

    /**
     * As with videos, the series count arrives separately from onSeriesList.
     */
    void onSeriesListCount(String json);

    /**
     * The only callback without JSON; since results arrive on pool threads, an implementer that
     * updates views from here or from any callback above must move that work to the main thread.
     */
    void onError(Exception e, String call);
}
