package com.ld.smb.view.wheel;

/**
 *
 * Wheel clicked listener interface
 */

public interface OnWheelClickedListener {

    /**
     * Receives the wheel and the index of the clicked item.
     */
    void onItemClicked(WheelView wheel, int itemIndex);

}
