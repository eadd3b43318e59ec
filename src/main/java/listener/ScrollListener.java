package listener;

/**
 * Scroll state of a content page, reported to the fragment that hosts it (the tab row above the
 * page).
 */
public interface ScrollListener {
    /** The page scrolled vertically by dy pixels (positive when scrolling down). */
    void onScrolled(int dy);

    /** Up was pressed at the top of the page: focus goes back to the tab row. */
    void onReachTop();

    /** The page went back to its first item, scrolled to the top. */
    void onListReady();
}
