package com.ld.smb.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.smb.R;

/**
 * Toast弹窗工具类
 */
public class T {

    private static Toast TOAST = null;

    /**
     * 
     * @param context 上下文对象Context
     * 
     * @param content 文字类型内容
     */
    public static void toast(Context context, String content) {

        // The context must be an Activity, or this cast throws ClassCastException.
        View toastRoot = ((Activity) context).getLayoutInflater().inflate(R.layout.toast, null);

        // One Toast is reused across calls, made with the application context rather than the
        // first Activity; later calls replace its view and text and show it again.
        if (TOAST == null) {
            TOAST = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            TOAST.setDuration(Toast.LENGTH_SHORT);
        }

        TextView text = (TextView) toastRoot.findViewById(R.id.txv_toast);
        text.setText(content);

        // setView replaces the text given to makeText; content appears only through txv_toast.
        TOAST.setView(toastRoot);
        TOAST.setGravity(Gravity.CENTER, 0, 0);
        TOAST.show();
    }

    public static void toast(Context context, int resId) {

        View toastRoot = ((Activity) context).getLayoutInflater().inflate(R.layout.toast, null);

        if (TOAST == null) {
            TOAST = Toast.makeText(context.getApplicationContext(), context.getString(resId), Toast.LENGTH_SHORT);
        } else {
            TOAST.setDuration(Toast.LENGTH_SHORT);
        }

        TextView text = (TextView) toastRoot.findViewById(R.id.txv_toast);
        text.setText(context.getString(resId));

        TOAST.setView(toastRoot);
        TOAST.setGravity(Gravity.CENTER, 0, 0);
        TOAST.show();
    }
}
