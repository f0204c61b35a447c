/*
 * Mirrors RiseNumberBase for the second view type: setDuration and every withNumber overload
 * return a RiseNumberTextView2 for chaining before start(), and setOnEnd takes a
 * RiseNumberTextView2.EndListener.
 */
package com.bellevex.juniorstrong.MyViews.TextCounter;

public interface RiseNumberBase2 {
    public void start();

    public RiseNumberTextView2 setDuration(long duration);

    public void setOnEnd(RiseNumberTextView2.EndListener callback);

    public RiseNumberTextView2 withNumber(float number);

    public RiseNumberTextView2 withNumber(int number);

    public RiseNumberTextView2 withNumber(float number, boolean commaBool);

    public RiseNumberTextView2 withNumber(float number1, float number2);
}
