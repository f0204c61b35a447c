/*
 * Adds nothing to RefreshLayout and only gives its constructor another class name for use in
 * layouts.
 */
package com.bellevex.juniorstrong.MyViews;

import android.content.Context;
import android.util.AttributeSet;

/** 下拉刷新、上拉加载更多（同 RefreshLayout） */
public class OnLoading extends RefreshLayout {
    public OnLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
