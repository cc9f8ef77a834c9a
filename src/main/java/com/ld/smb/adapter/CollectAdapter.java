/*
 * Binds each Collect item to a row: the author and explanation go into two text views, and the
 * item's image loads into img_collect using the display options passed to the adapter.
 */
package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.Collect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CollectAdapter<T> extends CommonAdapter<Collect> {
    public CollectAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, Collect item, DisplayImageOptions options) {
        helper.setText(R.id.txt_name, item.getAuthor());
        helper.setText(R.id.txt_url, item.getExplanation());
        helper.setImageView(R.id.img_collect, item.getImage(), options);
    }
}
