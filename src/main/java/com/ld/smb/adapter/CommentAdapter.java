/*
 * Binds each comment to a row with the avatar, nickname, content and date, and alternates the row
 * background by position.
 */
package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.CommentBean;
import com.ld.smb.common.utils.CheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CommentAdapter extends CommonAdapter<CommentBean> {

    public CommentAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, CommentBean item, DisplayImageOptions options) {
        // When head is empty, no image call is made, so the avatar view keeps the image it already
        // shows.
        if(CheckUtils.isNotEmpty(item.getHead())){
            helper.setImageView(R.id.img_userhead, item.getHead(), options);
        }
        helper.setText(R.id.txv_nickname, item.getNickname());
        helper.setText(R.id.txv_comment, item.getContent());
        helper.setText(R.id.txv_date, item.getDate());
        // Even positions get the light gray background, odd ones the layout's white (a reused row may come gray).
        if(position % 2 == 0) {
            helper.setLayoutBg(R.id.lay_item_comment, R.color.gray_light);
        } else {
            helper.setLayoutBg(R.id.lay_item_comment, R.color.white);
        }
    }
}
