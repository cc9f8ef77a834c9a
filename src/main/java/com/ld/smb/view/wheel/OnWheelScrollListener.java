package com.ld.smb.view.wheel;

/**
 *
 * Wheel scrolled listener interface
 */

public interface OnWheelScrollListener {

    /**
     * Called in pairs: started when scrolling begins, finished when it ends.
     */
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);

}
