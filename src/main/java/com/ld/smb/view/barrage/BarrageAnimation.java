/*
 * Builds the horizontal slide for one barrage TextView and cleans up after it. When the slide
 * ends, the listener removes the view from its container and frees its row in the set shared with
 * BarrageUtils. The row's top margin is read back from the view's tag.
 */
package com.ld.smb.view.barrage;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ld.smb.common.utils.Utils;

import java.util.Set;

public class BarrageAnimation {
    private TextView mTextView = null;
    private RelativeLayout containerVG = null;
    private Set<Integer> existMarginValues = null;

    public BarrageAnimation(TextView mTextView, RelativeLayout containerVG, Set<Integer> existMarginValues) {
        this.mTextView = mTextView;
        this.containerVG = containerVG;
        this.existMarginValues = existMarginValues;
    }

    /**
     * Must be attached to the animation from createTranslateAnim, otherwise the view and its
     * reserved row are never released.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            containerVG.removeView(mTextView);
            int verticalMargin = (int) mTextView.getTag();
            existMarginValues.remove(verticalMargin);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * 文字平移动画
     *
     * @param fromX 文字初始位置
     * @param toX   文字即将移动到的位置
     * @return 平移动画
     */
    public Animation createTranslateAnim(Context context, int fromX, int toX) {

        TranslateAnimation tlAnim = new TranslateAnimation(fromX, toX, 0, 0);
        // Duration scales with distance at 4000 ms per screen width. On a 1080 px screen, sliding
        // from 1000 to -1080 covers 2080 px, which gives about 7703 ms.
        long duration = (long) (Math.abs(toX - fromX) * 1.0f / Utils.getScreenWidth(context) * 4000);
        tlAnim.setDuration(duration);
        tlAnim.setInterpolator(new DecelerateAccelerateInterpolator());
        // Keeps the text at its end position until onAnimationEnd removes it.
        tlAnim.setFillAfter(true);
        return tlAnim;
    }
}
