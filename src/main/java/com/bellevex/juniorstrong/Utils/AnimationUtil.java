/*
 * Starts view animations immediately on the given view, replacing whatever animation was on it.
 * Two shake helpers rock the view between -15 and 15 degrees through shake, and setAlphScalAnim
 * fades the view in while it grows from zero size.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/** 摇晃、渐显缩放动画 */
public class AnimationUtil {
    public void startShakeAnim(Context context, View view) {
        // The pivot is the view's centre, given as half of its own width and height.
        shake(view, new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
    }

    public void myShakeAnim(View view, float pivotX, float pivotY) {
        // Here the pivot is in absolute pixels from the view's left and top edges.
        shake(view, new RotateAnimation(-15, 15, pivotX, pivotY));
    }

    public void setAlphScalAnim(View view, float pivotX, float pivotY, int duration) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // The scale pivot is also in absolute pixels, and one duration applies to both the fade
        // and the scale.
        set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, pivotX, pivotY));
        set.setDuration(duration);
        view.startAnimation(set);
    }

    private void shake(View view, Animation anim) {
        anim.setDuration(100);
        // Each swing takes 100 ms; five repeats in reverse make six swings, about 600 ms in all.
        anim.setRepeatCount(5);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }
}
