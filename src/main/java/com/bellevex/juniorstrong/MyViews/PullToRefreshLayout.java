/*
 * Lays out a header tip, one pullable child and a footer tip in a vertical stack shifted by a drag
 * offset, so that pulling past the header's height at the top starts a refresh and pulling past
 * the footer's height at the bottom starts a load-more. dispatchTouchEvent turns finger motion
 * into offset, and onLayout places the three views from it. On release the listener is called
 * once. state then blocks further drags until refreshFinish or loadmoreFinish resets state and
 * offset 500 ms later. The pullable view must be the first child and implement Pullable, and
 * setOnRefreshListener must be called before a release can cross a threshold.
 */
package com.bellevex.juniorstrong.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** 下拉刷新、上拉加载更多；唯一的子 View 须实现 Pullable（如 PullableGridView） */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * INIT accepts drags, while REFRESHING and LOADING ignore touch until the matching finish
     * call.
     */
    private static final int INIT = 0, REFRESHING = 1, LOADING = 2;
    private int state = INIT;
    /**
     * Signed drag distance in pixels: positive reveals the header above the content, negative
     * reveals the footer below it, and zero is the resting position.
     */
    private float offset;
    /**
     * Y of the previous event, so each move adds only the change since the last one.
     */
    private float lastY;
    private View pullableView;
    private TextView headView;
    private TextView loadmoreView;
    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the tips are added, so index 0 is the content from the layout file; tipView
        // appends the tips after it.
        pullableView = getChildAt(0);
        headView = tipView("下拉刷新");
        loadmoreView = tipView("上拉加载更多");
    }

    private TextView tipView(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels; for example, density 2 gives 32 px of padding above and
        // below.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        // Added as a child so FrameLayout measures it; onLayout then overrides its position.
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first child must implement Pullable or this cast throws.
        Pullable pullable = (Pullable) pullableView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger motion adds resistance: a 40 px move shifts the content 20
                // px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (state != INIT) {
                    break;
                }
                // While offset is non-zero this branch runs in either direction, so the user can
                // push the header back. A new pull starts only from zero, and only when the child
                // reports it is at its top edge. Math.max stops at 0 instead of crossing over to
                // the footer side.
                if (offset > 0 || offset == 0 && dy > 0 && pullable.canPullDown()) {
                    offset = Math.max(0, offset + dy);
                    // The prompt changes once the whole header height is revealed, e.g. offset 100
                    // with a 100 px header.
                    headView.setText(offset >= headView.getHeight() ? "释放立即刷新" : "下拉刷新");
                } else if (offset < 0 || offset == 0 && dy < 0 && pullable.canPullUp()) {
                    offset = Math.min(0, offset + dy);
                    loadmoreView.setText(-offset >= loadmoreView.getHeight() ? "释放立即加载" : "上拉加载更多");
                } else {
                    break;
                }
                // A consumed move is turned into CANCEL before it reaches the child, so the list
                // drops its own scroll or press while the content is being dragged.
                requestLayout();
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // While busy, a release neither moves the content nor triggers the callback again.
                if (state != INIT) {
                    break;
                }
                // A release past the threshold snaps offset to exactly the header height, e.g.
                // pulled to 150 with a 100 px header gives 100, so the header stays fully visible
                // while refreshing.
                if (offset > 0 && offset >= headView.getHeight()) {
                    state = REFRESHING;
                    offset = headView.getHeight();
                    headView.setText("正在刷新...");
                    mListener.onRefresh(this);
                } else if (offset < 0 && -offset >= loadmoreView.getHeight()) {
                    state = LOADING;
                    offset = -loadmoreView.getHeight();
                    loadmoreView.setText("正在加载...");
                    mListener.onLoadMore(this);
                } else {
                    // A short pull springs back to rest without any callback.
                    offset = 0;
                }
                requestLayout();
                break;
        }
        // The event still reaches the children, possibly as CANCEL, and returning true keeps the
        // rest of the gesture coming to this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header's bottom sits at offset, the child runs from offset to offset plus its
        // height, and the footer follows directly below. For example, offset 60 with an 80 px
        // header puts the header at -20..60. At offset 0 the header is entirely above the top.
        int o = (int) offset;
        int w = r - l;
        int h = pullableView.getMeasuredHeight();
        headView.layout(0, o - headView.getMeasuredHeight(), w, o);
        pullableView.layout(0, o, w, o + h);
        loadmoreView.layout(0, o + h, w, o + h + loadmoreView.getMeasuredHeight());
    }

    public void refreshFinish(int refreshResult) {
        finish(REFRESHING, headView, refreshResult == 0 ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int refreshResult) {
        finish(LOADING, loadmoreView, refreshResult == 0 ? "加载成功" : "加载失败");
    }

    private void finish(int s, TextView tip, String text) {
        // Only ends the operation that is in progress; a call for the other state is ignored. A
        // result of 0 shows the success text, and any other value shows the failure text.
        if (state != s) {
            return;
        }
        tip.setText(text);
        // The result text stays for 500 ms before collapsing. Touches during that delay are still
        // ignored because state is not yet INIT.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                offset = 0;
                requestLayout();
            }
        }, 500);
    }

    /**
     * onRefresh follows a header release and onLoadMore a footer release. Each must later be
     * answered with refreshFinish or loadmoreFinish, or the layout stays in that state.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
