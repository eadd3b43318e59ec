package com.syvenor.library_view.autosize.internal;

/**
 * Implemented by a screen that adapts to its own design size instead of the global one.
 */
public interface CustomAdapt {

    /** True to scale by the screen width, false by the screen height. */
    boolean isBaseOnWidth();

    /** The design size in dp along the side chosen by isBaseOnWidth. */
    float getSizeInDp();
}
