/*
 * Binds each museum to a row with its name and, when available, its first picture, whose stored
 * url is appended to a fixed media prefix.
 */
package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.utils.CheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Description: 博物馆适配器
 */
public class MuseumAdapter extends CommonAdapter<MuseumBean> {
    public MuseumAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, MuseumBean _item, DisplayImageOptions _options) {
        // Only the first picture is used. With no pictures, or an empty url, no image is set here.
        if (_item.getPictures().size() > 0) {
            // The stored url is a path appended to the prefix, so a stored "/a.jpg" becomes the
            // prefix followed by "/a.jpg".
            if(CheckUtils.isNotEmpty(_item.getPictures().get(0).getUrl()))
                helper.setImageView(R.id.img_museum_bg, "http://media.example/pictures" + _item.getPictures().get(0).getUrl(), _options);
        }
        helper.setText(R.id.txv_museum_name, _item.getName());
    }
}
