/*
 * Binds each art item to a waterfall cell with its name and an image. A few listed art ids load a
 * bundled asset image, and the rest load their first picture from the media prefix.
 */
package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.ArtBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Description:瀑布流适配器
 */
public class WaterfallArtAdapter<T> extends CommonAdapter<ArtBean> {

    /**
     * Art ids whose picture is read from the app's assets under image/<id>.jpg instead of from the
     * network.
     */
    private String[] specialArts = new String[]{"A00020000091", "A00020000323", "A00020000483", "A00020000490"};

    public WaterfallArtAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, ArtBean item, DisplayImageOptions options) {
        helper.setText(R.id.news_title, item.getName());
        if (item.getPictures().size() > 0) {
            // Checked only when the item has a picture, so an art with no pictures always takes
            // the one-argument setImageView branch.
            for (int i = 0; i < specialArts.length; i++) {
                if (item.getArt_id().equals(specialArts[i])) {
                    helper.setImageView(R.id.news_pic, "assets://image/" + item.getArt_id() + ".jpg", options);
                    return;
                }
            }
            helper.setImageView(R.id.news_pic, "http://media.example/pictures" + item.getPictures().get(0).getUrl(), options);
        } else {
            helper.setImageView(R.id.news_pic);
        }
    }
}
