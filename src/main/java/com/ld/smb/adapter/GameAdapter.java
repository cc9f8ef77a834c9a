/*
 * Binds each game to a row with its picture, a status label with a matching background color, a
 * title and an optional subtitle.
 */
package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.GameBean;
import com.ld.smb.common.utils.CheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GameAdapter<T> extends CommonAdapter<GameBean> {

    public GameAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, GameBean item, DisplayImageOptions options) {
        helper.setImageView(R.id.img_view, item.getPicture(), options);
        String status = "";
        // Status codes 1 to 5 each set both a label and a color; codes 3 and 5 share the same
        // gray.
        switch (item.getStatus()) {
            case 1: // 进行中
                status = "进行中";
                helper.setBackground(R.id.txv_status, R.color.blueC0);
                break;
            case 2: // 报名中
                status = "报名中";
                helper.setBackground(R.id.txv_status, R.color.redC0);
                break;
            case 3: // 赛事结束
                status = "賽事结束";
                helper.setBackground(R.id.txv_status, R.color.grayC0);
                break;
            case 4: // 策划中
                status = "策划中";
                helper.setBackground(R.id.txv_status, R.color.blackC0);
                break;
            case 5: // 报名结束
                status = "报名结束";
                helper.setBackground(R.id.txv_status, R.color.grayC0);
                break;
            // Any other status leaves the label empty and does not set the background.
            default:
                break;
        }
        helper.setText(R.id.txv_status, status);
        helper.setText(R.id.txv_title, item.getTitle());
        // An empty subtitle is written as "" so the row never shows text left over from an earlier
        // bind.
        if (CheckUtils.isNotEmpty(item.getSubTitle())) {
            helper.setText(R.id.txv_subTitle, item.getSubTitle());
        } else {
            helper.setText(R.id.txv_subTitle, "");
        }
    }
}
