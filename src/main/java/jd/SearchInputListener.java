package jd;

import android.view.View;

/** Events of the on-screen search keyboard. */
public interface SearchInputListener {
    /** The typed text changed. */
    void onInputTextChanged(String text);

    /** The search key was pressed with this text. */
    void onInputSubmit(String text);

    /**
     * Focus is about to move from the keyboard towards the results; previousFocus is the key that
     * had it. Returns true when the listener moved the focus itself.
     */
    boolean onNavigateFocus(View previousFocus);

    /** The keyboard hands focus out to the side menu; containerView gets focus back later. */
    void onFocusRequested(View containerView);
}
