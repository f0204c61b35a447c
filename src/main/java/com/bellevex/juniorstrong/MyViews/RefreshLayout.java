/*
 * Adds load-more to SwipeRefreshLayout. dispatchTouchEvent records the raw Y where a gesture
 * started and its latest Y. Both the list's scroll callback and finger lift call loadIfBottom,
 * which fires OnLoadListener when the finger has moved up by at least the touch slop while the
 * last item is visible. isLoading then blocks more loads until the caller calls setLoading(false).
 * The ListView is found among the direct children during layout.
 */
package com.bellevex.juniorstrong.MyViews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/** 下拉刷新、上拉加载更多：列表是其中的 ListView，滑到最后一项时回调 OnLoadListener */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    /**
     * Minimum upward travel in pixels for a gesture to count as pulling up, taken from the
     * platform configuration.
     */
    private final int mTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    private int mYDown;
    private int mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searched on each layout until found; if several children are ListViews, the last one in
        // the loop is kept.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so the values are not affected by the list's own scrolling.
                mYDown = mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                loadIfBottom();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadIfBottom();
    }

    /** 上拉到列表最后一项且不在加载中时加载更多 */
    private void loadIfBottom() {
        // mYDown minus mLastY is positive when the finger moved up; for example, down at 800, now
        // at 780, with slop 16 gives 20 and triggers. The count check keeps an empty list from
        // matching position -1.
        if (mOnLoadListener != null && !isLoading && mYDown - mLastY >= mTouchSlop && mListView != null
                && mListView.getCount() > 0 && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
            // Zeroing both makes later scroll callbacks in the same gesture measure zero travel,
            // so one gesture loads at most once.
            mYDown = mLastY = 0;
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * The caller passes false when loading ends; only then can the next load fire.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
