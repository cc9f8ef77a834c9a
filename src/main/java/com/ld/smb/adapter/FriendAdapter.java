/*
 * Binds each user to a friend row with avatar, nickname and signature. It loads the avatar from
 * its URL when one exists and falls back to the bundled default head.
 */
package com.ld.smb.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.CheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendAdapter<T> extends CommonAdapter<UserBean> {
    public FriendAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, UserBean item, DisplayImageOptions options) {
        // Without an avatar the row shows the default head. Nickname and signature are always set.
        if (CheckUtils.isNotEmpty(item.getAvatar())) {
            helper.setImageView(R.id.img_head, item.getAvatar(), options);
        } else {
            ImageView head = helper.getView(R.id.img_head);
            // Cancels any pending load bound to this view first, so an image requested earlier for
            // this view cannot replace the default head when it finishes.
            ImageLoader.getInstance().cancelDisplayTask(head);
            head.setImageResource(R.drawable.icon_user_head_default);
        }
        helper.setText(R.id.txt_name, item.getNickname());
        helper.setText(R.id.txt_signature, item.getSignature());
    }
}
