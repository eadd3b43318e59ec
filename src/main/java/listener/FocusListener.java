package listener;

/**
 * The host of the content pages (the home shell). Pages hand focus back to it when the user
 * moves out of their left edge, and ask it for the page background.
 */
public interface FocusListener {
    /** Focus returns to the current navigation item and the side menu opens. */
    void onPageReady();

    void setBackgroundRes(int resId);
}
