// Stand-in for Vitamio's MediaController (modified build): a bar with the full-screen button, placed into the layout's placeholder.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.vov.vitamio.R;

public class MediaController extends FrameLayout {
    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController(Context context, boolean fromXml, View container) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mediacontroller, this);
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(this);
    }

    public void setAnchorView(View view) {
    }

    /**
     * Stays shown until hidden, whereas Vitamio hides the bar again after a timeout.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
