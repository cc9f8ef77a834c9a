/*
 * Holds a single centred loading dialog with a spinning WhorlView, managed entirely through static
 * methods. Every show overload first calls close, inflates a layout, shows the dialog and only
 * then starts the WhorlView. The dialog and views are stored in static fields, so only one dialog
 * is tracked at a time. close stops the animation and dismisses whichever dialog is current.
 */
package com.ld.smb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ld.smb.R;

public class Loading {
    /**
     * Shared by all overloads and close; replaced on every show and not cleared by close.
     */
    private static Dialog DIALOG = null;
    private static WhorlView whorlview = null;
    private static TextView txvMessage = null;
    private static TextView txvNotice = null;

    /**
     * Shows the big layout with its default text; the user cannot cancel it.
     */
    public static void show(Context context) {
        close();// 先关掉仍在显示的上一个，否则它的引用被覆盖后再也关不掉
        DIALOG = new Dialog(context, R.style.DimEnabled_false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_big, null);
        whorlview = (WhorlView) view.findViewById(R.id.whorlview);
        DIALOG.setContentView(view);
        Window dialogWindow = DIALOG.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DIALOG.setCancelable(false);
        DIALOG.show();
        whorlview.start();
    }

    /**
     * Same as the one-argument form, but with message written into the big layout's message text.
     */
    public static void show(Context context, String message) {
        close();
        DIALOG = new Dialog(context, R.style.DimEnabled_false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_big, null);
        whorlview = (WhorlView) view.findViewById(R.id.whorlview);
        txvMessage = (TextView) view.findViewById(R.id.txv_loading_message);
        txvMessage.setText(message);
        DIALOG.setContentView(view);
        Window dialogWindow = DIALOG.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DIALOG.setCancelable(false);
        DIALOG.show();
        whorlview.start();
    }

    /**
     * The only overload that makes the second notice line visible and lets the user cancel the
     * dialog.
     */
    public static void show(Context context, String message, String notice) {
        close();
        DIALOG = new Dialog(context, R.style.DimEnabled_false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_big, null);
        whorlview = (WhorlView) view.findViewById(R.id.whorlview);
        txvMessage = (TextView) view.findViewById(R.id.txv_loading_message);
        txvNotice = (TextView) view.findViewById(R.id.txv_loading_message_2);
        txvMessage.setText(message);
        txvNotice.setText(notice);
        txvNotice.setVisibility(View.VISIBLE);
        DIALOG.setContentView(view);
        Window dialogWindow = DIALOG.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DIALOG.setCancelable(true);
        DIALOG.show();
        whorlview.start();
    }

    public static void show(Context context, int style) {
        close();
        DIALOG = new Dialog(context, R.style.DimEnabled_false);
        View view;
        // style picks the layout: 0 gives point, 1 small, 2 big, and any other value falls back to
        // point. Each layout needs a view with the whorlview id, because start() is called on it
        // unconditionally.
        switch (style) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_point, null);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_small, null);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_big, null);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_point, null);
                break;
        }

        whorlview = (WhorlView) view.findViewById(R.id.whorlview);
        DIALOG.setContentView(view);
        Window dialogWindow = DIALOG.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DIALOG.setCancelable(false);
        DIALOG.show();
        whorlview.start();
    }

    public static void close() {
        // Returns without effect when no dialog exists or it is already hidden, so repeated calls
        // do nothing; the WhorlView is stopped before dismissing.
        if (DIALOG != null && DIALOG.isShowing()) {
            whorlview.stop();
            DIALOG.dismiss();
        }
    }

    /**
     * Reports the static dialog's state, so every instance gives the same answer; returns false
     * before the first show.
     */
    public boolean isShowing() {
        if (DIALOG == null) {
            return false;
        }
        return DIALOG.isShowing();
    }
}
