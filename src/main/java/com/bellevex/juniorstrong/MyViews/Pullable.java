package com.bellevex.juniorstrong.MyViews;

/**
 * Each pull direction can be turned off by returning false.
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true if pulling down is enabled
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上来，如果不需要上拉来功能可以直接return false
	 * 
	 * @return true if pulling up is enabled
	 */
	boolean canPullUp();
}
