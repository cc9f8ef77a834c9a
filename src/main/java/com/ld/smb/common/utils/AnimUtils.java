/*
 * Starts view animations loaded from resources, and plays an ImageView's frame animation that ends
 * on a chosen frame. For a correct result the frames run until a one-second countdown finishes,
 * then stop on the frame given by the task's number. For a wrong result they stop at once on frame
 * 0. One shared instance holds the current drawable, task and timer, so a later call redirects a
 * pending timer to the newest drawable and task.
 */
package com.ld.smb.common.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ld.smb.bean.TaskBean;

/**
 * 动画工具类，负责对图像的资源进行加载动画
 */
public class AnimUtils {

    private static AnimUtils ANIM_UTILS = null;

    private Context context = null;
    private AnimationDrawable anim = null;
    private TaskBean task;

    private boolean isCorrect = false;

    /**
     * 创建倒计时任务(统一)规定时间为1000ms,间隔时间为4000ms
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000, 4000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            anim.stop();
            // anim and the task are read when the timer finishes, not when it starts. The task
            // number must be a valid frame index of the drawable.
            anim.selectDrawable(getTask().getNumber());
        }
    };

    public AnimUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; Contexts passed later are ignored.
     */
    public static AnimUtils getInstance(Context context) {
        if (ANIM_UTILS == null) {
            ANIM_UTILS = new AnimUtils(context);
        }
        return ANIM_UTILS;
    }

    /** 填充动画效果 **/
    public void start(View view, int id) {
        Animation alpha = AnimationUtils.loadAnimation(context, id);
        // The linear interpolator replaces any interpolator defined in the animation resource.
        alpha.setInterpolator(new LinearInterpolator());
        view.startAnimation(alpha);
    }

    public void startScanningAroundUp(View view, int id) {
        Animation deceleration = AnimationUtils.loadAnimation(context, id);
        // Unlike start, this keeps the interpolator from the resource.
        view.startAnimation(deceleration);
    }

    /**
     * 播放图像的帧动画，并根据结果停在对应的帧上
     *
     * @param view
     * @param loop   未使用
     * @param task
     * @param isCorrect 是否正确，正确时倒计时结束后停在任务编号对应的帧，否则立即停在第一帧
     */
    public void start(ImageView view, boolean loop, TaskBean task, boolean isCorrect) {
        // The ImageView's drawable must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        anim = (AnimationDrawable) view.getDrawable();
        anim.start();

        // The task and flag are stored before the timer starts, because onFinish reads getTask.
        setTask(task);
        setCorrect(isCorrect);
        if (isCorrect()) {
            countDownTimer.start();
        } else {
            // A wrong answer stops at once on frame 0; a timer still running from an earlier
            // correct answer is cancelled.
            countDownTimer.cancel();
            anim.stop();
            anim.selectDrawable(0);
        }
    }

    public TaskBean getTask() {
        return task;
    }

    public void setTask(TaskBean task) {
        this.task = task;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }
}
