/*
 * Tells PullToRefreshLayout whether the grid is at its top or bottom edge, so pulls start only
 * there; an empty grid allows both directions.
 */
package com.bellevex.juniorstrong.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 可在 PullToRefreshLayout 中下拉/上拉的 GridView */
public class PullableGridView extends GridView implements Pullable {
    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // At the top only if the first item is visible and not scrolled partly out; a first child
        // with top -5 blocks the pull.
        return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        return getChildCount() == 0 || getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }
}
