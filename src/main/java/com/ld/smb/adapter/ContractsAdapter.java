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
        // Keeps up to the first three characters: "12345678901" gives "123 · · · · · · · ·". With
        // no number the row's text is cleared, so a recycled row does not keep another's.
        if (CheckUtils.isNotEmpty(phone)) {
            helper.setText(R.id.txv_phone, phone.substring(0, Math.min(3, phone.length())) + " · · · · · · · ·");
        } else {
            helper.setText(R.id.txv_phone, "");
        }
    }
}
