/*
 * Animates the displayed text from a start number to an end number. The withNumber variants set
 * the range and the formatting, and setDuration and setOnEnd set the timing and the end callback.
 * start runs a ValueAnimator that rewrites the text on every frame and calls the end listener on
 * the last one. Configuration must happen before start, which reads the fields at that moment.
 */
package com.bellevex.juniorstrong.MyViews.TextCounter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 数字滚动增长的 TextView */
public class RiseNumberTextView2 extends TextView implements RiseNumberBase2 {
    private float fromNumber;
    private float number;
    /**
     * Animation length in milliseconds.
     */
    private long duration = 1000;
    /**
     * When true, the text uses grouping separators and always two decimals.
     */
    private boolean commaBool;
    private EndListener mEndListener;

    public RiseNumberTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(fromNumber, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(format((Float) animation.getAnimatedValue()));
                // Fires on the frame where the fraction reaches 1, which is the final value.
                if (animation.getAnimatedFraction() >= 1 && mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    private String format(float value) {
        // Whole values without comma mode print as integers: 42.0 gives "42" and 3.5 gives "3.50".
        // Comma mode turns 1234.0 into "1,234.00". String.format uses the default locale's
        // separators.
        if (value == (int) value && !commaBool) {
            return String.valueOf((int) value);
        }
        return String.format(commaBool ? "%,.2f" : "%.2f", value);
    }

    @Override
    public RiseNumberTextView2 setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        mEndListener = callback;
    }

    @Override
    public RiseNumberTextView2 withNumber(float number) {
        return withNumber(number, false);
    }

    @Override
    public RiseNumberTextView2 withNumber(int number) {
        return withNumber((float) number, false);
    }

    @Override
    public RiseNumberTextView2 withNumber(float number, boolean commaBool) {
        // These overloads always count up from zero.
        this.fromNumber = 0;
        this.number = number;
        this.commaBool = commaBool;
        return this;
    }

    /** 从 number2 增加 number1 */
    @Override
    public RiseNumberTextView2 withNumber(float number1, float number2) {
        // Counts from number2 up by number1; for example, (5, 10) animates from 10 to 15, without
        // commas.
        this.fromNumber = number2;
        this.number = number1 + number2;
        this.commaBool = false;
        return this;
    }

    public interface EndListener {
        void onEndFinish();
    }
}
