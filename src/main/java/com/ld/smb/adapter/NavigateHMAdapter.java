/*
 * Binds each art item to a row with its name and the first of its pictures, loaded from the fixed
 * media prefix plus the stored url.
 */
package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.ArtBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NavigateHMAdapter<T> extends CommonAdapter<ArtBean> {
    public NavigateHMAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, ArtBean item, DisplayImageOptions options) {
        helper.setText(R.id.txv_navigate_hm_title, item.getName());
        // With no pictures, the one-argument setImageView is called instead of loading any url.
        if (item.getPictures().size() > 0)
            helper.setImageView(R.id.img_navigate_hm, "http://media.example/pictures" + item.getPictures().get(0).getUrl(), options);
        else
            helper.setImageView(R.id.img_navigate_hm);
    }
}
