/*
 * Runs a barrage of scrolling text. start spawns a thread that posts one BarrageBean every two
 * seconds to a Handler, which calls showBarrage on the shared instance. showBarrage adds a
 * TextView at a randomly chosen free row and slides it from the right edge off the left, and
 * BarrageAnimation frees the row when the slide ends. existMarginValues is the shared record of
 * occupied rows; stop and release interrupt the sender and clear both the rows and the views.
 */
package com.ld.smb.view.barrage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ld.smb.bean.BarrageBean;
import com.ld.smb.common.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BarrageUtils {

    private Context mContext = null;
    private RelativeLayout containerVG = null;
    private int linesCount;//屏幕能显示的行数
    private int validHeightSpace;//去除padding后的有效高度
    /**
     * Occupied row top margins; the sender thread clears it while the main thread adds and removes
     * entries, hence the synchronized wrapper.
     */
    private Set<Integer> existMarginValues = Collections.synchronizedSet(new HashSet<Integer>());
    private SendBarrageHandler sendBarrageHandler = null;
    private Thread sendBarrageThread = null;
    /**
     * Single shared instance; the handler delivers only to it, and release resets it.
     */
    private static BarrageUtils barrageUtils = null;

    public BarrageUtils(Context mContext, RelativeLayout containerVG) {
        this.mContext = mContext;
        this.containerVG = containerVG;
        // The context must be an Activity or this cast throws; the Handler binds to the calling
        // thread's looper, so construct this on the main thread.
        sendBarrageHandler = new SendBarrageHandler((Activity) mContext);
    }

    /**
     * Later calls return the existing instance and ignore their arguments until release clears it.
     */
    public static BarrageUtils getInstance(Context mContext, RelativeLayout containerVG) {
        if (barrageUtils == null) {
            barrageUtils = new BarrageUtils(mContext, containerVG);
        }
        return barrageUtils;
    }

    //弹幕显示逻辑
    private void showBarrage(BarrageBean barrageBean) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(barrageBean.getSize());
        textView.setText(barrageBean.getContent());
        textView.setSingleLine();
        textView.setTextColor(mContext.getResources().getColor(barrageBean.getColor()));
        // The start x is the container's width minus its left padding, so text begins at the right
        // edge and slides to minus one screen width.
        int leftMargin = containerVG.getRight() - containerVG.getLeft() - containerVG.getPaddingLeft();//初始左外边距
        int verticalMargin = getRandomTopMargin(barrageBean);//随机高度
        textView.setTag(verticalMargin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = verticalMargin;
        textView.setLayoutParams(params);
        BarrageAnimation barrageAnimation = new BarrageAnimation(textView, containerVG, existMarginValues);
        //创建一个从屏幕最右边开始，移动到最左边边缘消失的动画
        Animation anim = barrageAnimation.createTranslateAnim(mContext, leftMargin, -Utils.getScreenWidth(mContext));
        anim.setAnimationListener(barrageAnimation.animationListener);
        textView.startAnimation(anim);
        containerVG.addView(textView);
    }


    /*获取一个随机的距离顶部的高度*/
    private int getRandomTopMargin(BarrageBean barrageBean) {
        // Row geometry is computed once from the first bean shown and cached, even if later beans
        // have other sizes. For example, 600 px of usable height with 60 px rows gives 10 rows.
        if (validHeightSpace == 0)
            validHeightSpace = containerVG.getBottom() - containerVG.getTop() - containerVG.getPaddingTop() - containerVG.getPaddingBottom();
        if (linesCount == 0)
            linesCount = validHeightSpace / Utils.dip2px(mContext, barrageBean.getSize() * (1 + barrageBean.getRange()));
        // Thrown when the container cannot fit even one row.
        if (linesCount == 0) {
            throw new RuntimeException("Not enough space to show text.");
        }

        int marginValue;
        // Redraws a random row while the pick is taken and free rows remain; once all linesCount
        // rows are occupied, any pick is accepted. For example, random index 3 of 10 rows, each 60
        // px, gives a margin of 180.
        do {
            int randomIndex = (int) (Math.random() * linesCount);
            marginValue = randomIndex * (validHeightSpace / linesCount);//MarginTop = 第i行 * 每行的高度
        } while (existMarginValues.contains(marginValue) && existMarginValues.size() < linesCount);//行满时允许重叠

        existMarginValues.add(marginValue);
        return marginValue;
    }

    public void start(final List<BarrageBean> list) {
        sendBarrageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends only when the container has at most one child view; leftover rows are
                // cleared before sending.
                if (containerVG.getChildCount() <= 1) {
                    existMarginValues.clear();
                    for (BarrageBean barrageBean : list) {
                        // SystemClock.sleep defers an interrupt until its sleep finishes, so a
                        // stop takes effect at this check, up to two seconds later.
                        if (Thread.currentThread().isInterrupted()) {//stop 或 release 后不再发送
                            break;
                        }
                        Message msg = sendBarrageHandler.obtainMessage();
                        msg.obj = barrageBean;
                        msg.sendToTarget();
                        SystemClock.sleep(2000);
                    }
                }
            }
        });
        sendBarrageThread.start();
    }

    public void release() {
        stop();
        // Nulling the singleton also makes the handler drop any messages still queued.
        sendBarrageThread = null;
        barrageUtils = null;
        existMarginValues.clear();
        containerVG.removeAllViews();
    }

    public void stop() {
        // Does nothing if start was never called.
        if(sendBarrageThread != null){
            sendBarrageThread.interrupt();
            existMarginValues.clear();
            containerVG.removeAllViews();
        }
    }

    private static class SendBarrageHandler extends Handler {
        private WeakReference<Activity> ref = null;

        public SendBarrageHandler(Activity mActivity) {
            ref = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message when the Activity has been collected or the instance released.
            Activity mActivity = ref.get();
            if (mActivity != null && barrageUtils != null) {
                BarrageBean barrageBean = (BarrageBean) msg.obj;
                barrageUtils.showBarrage(barrageBean);
            }
        }
    }
}
