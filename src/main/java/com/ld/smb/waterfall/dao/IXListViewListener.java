/*
 * Callbacks for a list asking to refresh or load more.
 */
package com.ld.smb.waterfall.dao;

public interface IXListViewListener {
    
    void onRefresh();

    void onLoadMore();

}
