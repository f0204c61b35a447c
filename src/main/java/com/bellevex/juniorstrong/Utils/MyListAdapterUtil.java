/*
 * Adapter that shows NewCourseList items as item_course_list rows. The picture is loaded from
 * pic_url with the video placeholder options. Name, teacher and price are written as text, with
 * the teacher after a label and the price after a yuan sign. Rows are recycled through
 * convertView, but each child view is found by id on every call.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.NewCourseList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 课程列表适配器 */
public class MyListAdapterUtil extends BaseAdapter {
    private final Context context;
    private final List<NewCourseList> list;

    public MyListAdapterUtil(Context context, List<NewCourseList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false, so the parent supplies layout params while the list
        // adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_list, parent, false);
        }
        // Every field is rebound on each call, so a recycled row never keeps the previous item's
        // text.
        NewCourseList course = list.get(position);
        ImageLoader.getInstance().displayImage(course.getPic_url(),
                (ImageView) convertView.findViewById(R.id.iv_course_list_pic), ImageLoaderUtils.showPicOptionsVideoImg);
        ((TextView) convertView.findViewById(R.id.tv_course_list_name)).setText(course.getName());
        ((TextView) convertView.findViewById(R.id.tv_course_list_teacher)).setText("主讲教师: " + course.getTeacher());
        ((TextView) convertView.findViewById(R.id.tv_course_list_price)).setText("¥" + course.getPrice());
        return convertView;
    }
}
