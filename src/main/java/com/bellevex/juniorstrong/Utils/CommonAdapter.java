/*
 * Generic list adapter. getView reuses the ViewHolder stored in a recycled row's tag or inflates a
 * new one, then hands it to convert together with the item. Subclasses only implement convert. The
 * list is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** 通用列表适配器：子类只需实现 convert */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Relies on every recycled view carrying a ViewHolder tag, which holds for rows created
        // through ViewHolder's constructor.
        ViewHolder holder = convertView == null ? new ViewHolder(mContext, parent, mLayoutId)
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);
}
