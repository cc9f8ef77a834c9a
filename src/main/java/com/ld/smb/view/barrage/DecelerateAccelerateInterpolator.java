/*
 * Maps 0, 0.5 and 1 to themselves along a tangent curve, steep at both ends and flatter in the
 * middle.
 */
package com.ld.smb.view.barrage;

import android.view.animation.Interpolator;

/*自定义插值器，先减速后加速*/
public class DecelerateAccelerateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.tan((input * 2 - 1) / 4 * Math.PI) / 2 + 0.5f;
    }
}
