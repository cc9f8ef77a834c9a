/*
 * Binds each task to a row by choosing one of four status images: failed, cleared, unlocked or
 * locked. It uses the same precedence as the task click handling in TaskActivity.
 */
package com.ld.smb.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.adapter.base.CommonAdapter;
import com.ld.smb.adapter.base.ViewHolder;
import com.ld.smb.bean.TaskBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class TaskAdapter<T> extends CommonAdapter<TaskBean> {
    public TaskAdapter(Context _context, int _layoutId, DisplayImageOptions _options) {
        super(_context, _layoutId, _options);
    }

    @Override
    public void convert(int position, ViewHolder helper, TaskBean item, DisplayImageOptions options) {
        // The view is looked up once, and exactly one of the four drawables is set on every bind,
        // so a reused row never keeps an old status.
        ImageView imgStatus = helper.getView(R.id.img_status);
        // Precedence: no attempts left beats answered, and answered beats lock state.
        if (item.getRest() == 0) { // 失败
            imgStatus.setImageResource(R.drawable.task_status_background_failure);
        } else {
            if (item.isReply()) {
                imgStatus.setImageResource(R.drawable.task_status_background_clearance);
            } else {
                if (item.isUnlocked()) {
                    imgStatus.setImageResource(R.drawable.task_status_background_unlock);
                } else {
                    imgStatus.setImageResource(R.drawable.task_status_background_lock);

                }
            }
        }
    }
}
