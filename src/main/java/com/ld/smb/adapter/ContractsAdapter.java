package com.ld.smb.adapter;

import android.content.Context;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.CheckUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ContractsAdapter<T> extends CommonAdapter<UserBean> {
    public ContractsAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, UserBean item, DisplayImageOptions options) {
        helper.setText(R.id.txv_name, item.getNickname());
        String phone = item.getMobile();
        // Only runs when CheckUtils.isEmpty returns true. Keeps the first three characters, so the
        // value needs at least three or substring throws. "12345678901" gives "123 · · · · · · ·
        // ·".
        if (CheckUtils.isEmpty(phone)) {
            helper.setText(R.id.txv_phone, phone.substring(0, 3) + " · · · · · · · ·");
        }
    }
}
