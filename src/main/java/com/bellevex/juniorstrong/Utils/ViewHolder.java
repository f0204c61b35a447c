/*
 * Wraps one inflated row for CommonAdapter. The constructor inflates the layout and stores itself
 * as the row's tag, so a recycled row leads back to its holder. Child lookups are cached by id in
 * a SparseArray, so findViewById runs once per id per row. The setters cast the found view to
 * TextView or ImageView.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** CommonAdapter 的通用 ViewHolder */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: the parent only supplies layout params, and the list attaches the
        // row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    View getConvertView() {
        return mConvertView;
    }

    private View getView(int viewId) {
        // A cached null counts as absent, so an id missing from the layout is looked up again on
        // each call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setSpanText(int viewId, SpannableStringBuilder text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageByUrl(int viewId, String url) {
        // Loads through the shared ImageLoader with showPicOptions, so its placeholder shows while
        // loading and on failure.
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId), ImageLoaderUtils.showPicOptions);
    }
}
