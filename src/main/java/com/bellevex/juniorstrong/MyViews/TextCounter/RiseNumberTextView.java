/*
 * Plain TextView subclass that only declares its own EndListener callback type and adds no
 * behavior.
 */
package com.bellevex.juniorstrong.MyViews.TextCounter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** RiseNumberBase 所指的数字 TextView（未使用，数字滚动见 RiseNumberTextView2） */
public class RiseNumberTextView extends TextView {
    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface EndListener {
        void onEndFinish();
    }
}
