/*
 * Lists the file paths of the device's videos, newest first, and returns the one tapped. onCreate
 * reads every path from MediaStore into pathList once. onItemClick makes a small thumbnail for
 * that path and ends with result code 2, carrying the extras choicePath and bitmap.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机视频列表，选中后以结果码 2 返回 choicePath 和缩略图 bitmap
 */
public class VideoListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Indices match the list rows, since the ArrayAdapter shows this same list.
     */
    private List<String> pathList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ((TextView) findViewById(R.id.tv_title_text)).setText("选择视频");
        findViewById(R.id.ll_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the DATA column is asked for, so column 0 is the file path. DATE_ADDED DESC puts
        // the latest video first.
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the screen shows no rows.
        if (c != null) {
            while (c.moveToNext()) {
                pathList.add(c.getString(0));
            }
            c.close();
        }
        ListView listView = (ListView) findViewById(R.id.lv_video_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pathList));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = pathList.get(position);
        Intent intent = new Intent();
        intent.putExtra("choicePath", path);
        // MICRO_KIND asks for the smallest thumbnail kind. ThumbnailUtils returns null when it
        // cannot read a frame.
        intent.putExtra("bitmap", ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND));
        // The result code is 2, not RESULT_OK, so callers must compare against 2.
        setResult(2, intent);
        finish();
    }
}
