package com.ld.smb.view.wheel;

/**
 *
 * Wheel changed listener interface
 */

public interface OnWheelChangedListener {

    /**
     * Receives the wheel plus its value before and after the change.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
