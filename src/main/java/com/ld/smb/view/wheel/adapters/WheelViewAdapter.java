/*
 * Supplies a wheel with item views by index, an empty-item view and the item count, and lets
 * observers register for data-set changes.
 */
package com.ld.smb.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * Wheel view adapter interface
 */

public interface WheelViewAdapter {
    
    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
