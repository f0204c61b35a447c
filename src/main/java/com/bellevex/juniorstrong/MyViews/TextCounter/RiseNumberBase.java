/*
 * Declares a setup-then-start contract: setDuration and every withNumber overload return a
 * RiseNumberTextView so calls can be chained before start(), while setOnEnd takes a
 * RiseNumberTextView.EndListener.
 */
package com.bellevex.juniorstrong.MyViews.TextCounter;

public interface RiseNumberBase {
	public void start();

	public RiseNumberTextView setDuration(long duration);

	public void setOnEnd(RiseNumberTextView.EndListener callback);

	public RiseNumberTextView withNumber(float number);

	public RiseNumberTextView withNumber(int number);

	public RiseNumberTextView withNumber(float number, boolean commaBool);

	public RiseNumberTextView withNumber(float number1, float number2);
}
