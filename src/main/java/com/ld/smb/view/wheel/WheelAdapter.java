package com.ld.smb.view.wheel;

/**
 *
 * Adapter interface for wheel
 */
public interface WheelAdapter {
    
    /**
     * Text-based adapter; getMaximumLength reports the longest item's length.
     */
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
