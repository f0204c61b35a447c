/*
 * Tests recording and uploading: from the main camera button, by recording to complete a task, and
 * by picking a video already on the device. It also covers the upload screen's refusals and
 * deleting videos. Each flow is walked screen by screen: startedBy reads the intent the current
 * screen started, open builds the next screen from it, and answer or receiveResult hands a
 * finished screen's result back to the screen that asked. upload is the common last step; it names
 * and sends the video, waits for the screen to finish and returns the single store row with that
 * title, so titles must be unique within a test.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class VideoUpLoadActivityTest extends AppTest {

    /** Opens the screen the activity asked for and hands its result back. */
    private static void answer(Activity from, Intent request, Class<? extends Activity> type) {
        // A failure here means the flow started a different screen than the one expected.
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity to = open(type, request);
        // Passes the opened screen's result code and result intent back, as the framework would
        // when that screen finishes.
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Names the video on the upload screen and sends it; the store's new video row. */
    private Store.Row upload(Intent request, String name) {
        assertEquals(VideoUpLoadActivity.class.getName(), request.getComponent().getClassName());
        VideoUpLoadActivity up = open(VideoUpLoadActivity.class, request);
        ((EditText) up.findViewById(R.id.name_video_et)).setText(name);
        up.findViewById(R.id.upload_video_btn).performClick();
        waitFor(up::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Exactly one row must carry the title, so an upload that is missing or happens twice
        // fails here.
        List<Store.Row> videos = server.store.where("videos", "title", name);
        assertEquals(1, videos.size());
        return videos.get(0);
    }

    @Test
    public void cameraButtonRecordsAndUploadsAVideoThatIsThenListed() {
        login("1");
        MainActivity main = open(MainActivity.class);
        // The camera button first starts the help prompt. Cancelling it and handing its result
        // back lets the main screen go on to the recorder.
        main.findViewById(R.id.bigDvIv).performClick();
        Intent prompt = startedBy(main);
        HelpCameraActivity help = open(HelpCameraActivity.class, prompt);
        help.findViewById(R.id.cancelBtn).performClick();
        shadowOf(main).receiveResult(prompt, shadowOf(help).getResultCode(), null);
        answer(main, startedBy(main), MediaRecorderActivity.class);
        Store.Row v = upload(startedBy(main), "自由拍摄");
        assertEquals("1", v.s("uid"));
        // An upload from the main screen is filed under task 154, the id the later list URL asks
        // for with tid=154.
        assertEquals("154", v.s("taskid"));

        SquareTagActivity list = open(SquareTagActivity.class, new Intent(RuntimeEnvironment.getApplication(), SquareTagActivity.class)
                .putExtra("url", "http://www.app-server.example/index.php/port/task/user_show?tid=154").putExtra("title", "自由拍摄"));
        waitFor(() -> texts(list.findViewById(R.id.lv_squaretag_listview)).contains("自由拍摄"));
    }

    @Test
    public void completingATaskRecordsAndUploadsForThatTask() {
        login("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUpLoadRecordActivity2.class)
                .putExtra("taskid", "10").putExtra("title", "少年强");
        VideoUpLoadRecordActivity2 record = open(VideoUpLoadRecordActivity2.class, intent);
        // The record screen starts the help prompt first; it must be dismissed before the record
        // button is used.
        open(HelpCameraActivity.class, startedBy(record)).findViewById(R.id.cancelBtn).performClick();
        record.findViewById(R.id.record_video_btn).performClick();
        answer(record, startedBy(record), MediaRecorderActivity.class);
        // After the recorder's result the record screen must stay open and start the upload
        // screen.
        assertFalse(record.isFinishing());
        Intent up = startedBy(record);
        Store.Row v = upload(up, "我的舞蹈");
        assertEquals("10", v.s("taskid"));
        // vurl starts with Store.UPLOADS, and the rest of it is the key of the uploaded bytes in
        // the store, which must not be empty.
        assertTrue(server.store.uploads.get(v.s("vurl").substring(Store.UPLOADS.length())).length > 0);
        // A RESULT_OK from the upload screen must close the record screen and mark task 10 as done
        // in UserInfo.
        shadowOf(record).receiveResult(up, Activity.RESULT_OK, null);
        assertTrue(record.isFinishing());
        assertTrue(UserInfo.sharedUserInfo().getTaskOKList().contains("10"));
    }

    /** A video file on the device, listed by the media store as the video list reads it. */
    private static File videoOnTheDevice() throws Exception {
        // The row is inserted with only a display name, so the media store chooses the DATA path;
        // the file is then created at that path so the video list and the upload can read it.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "dance.mp4");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Cursor c = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        file.getParentFile().mkdirs();
        // A few bytes are written so that the uploaded file is not empty, which the upload checks
        // rely on.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        return file;
    }

    /** 选择视频 on a record screen: the file is picked from the video list, then 下一步. */
    private static void pickAndGoOn(Activity record, File file) {
        record.findViewById(R.id.choice_video_btn).performClick();
        Intent choose = startedBy(record);
        VideoListActivity videos = open(VideoListActivity.class, choose);
        ListView list = videos.findViewById(R.id.lv_video_list);
        // Row 0 is taken to be this file, the only video inserted in the test, once its path shows
        // in the list.
        waitFor(() -> texts(list).contains(file.getPath()));
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(record).receiveResult(choose, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        record.findViewById(R.id.next_video_btn).performClick();
    }

    @Test
    public void pickingAnExistingVideoUploadsIt() throws Exception {
        login("2");
        File file = videoOnTheDevice();
        VideoUpLoadTitleActivity title = open(VideoUpLoadTitleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoUpLoadTitleActivity.class).putExtra("taskid", "11").putExtra("title", "少年强"));
        assertEquals("少年强", ((TextView) title.findViewById(R.id.tv_title_text)).getText().toString());
        ((EditText) title.findViewById(R.id.name_video_et)).setText("小星星2");
        // The next button carries the task on to the record screen; upload enters the same name
        // again and finds the row by it.
        title.findViewById(R.id.next_video_btn).performClick();
        VideoUpLoadRecordActivity record = open(VideoUpLoadRecordActivity.class, startedBy(title));
        pickAndGoOn(record, file);
        Store.Row v = upload(startedBy(record), "小星星2");
        assertEquals("11", v.s("taskid"));
        assertEquals("2", v.s("uid"));
    }

    @Test
    public void aTaskIsCompletedWithAPickedVideo() throws Exception {
        login("1");
        File file = videoOnTheDevice();
        TaskDetailActivity task = open(TaskDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TaskDetailActivity.class).putExtra("taskid", "20"));
        waitFor(() -> task.findViewById(R.id.btn_task_complete).isShown());
        task.findViewById(R.id.btn_task_complete).performClick();
        VideoUpLoadRecordActivity2 record = open(VideoUpLoadRecordActivity2.class, startedBy(task));
        open(HelpCameraActivity.class, startedBy(record)).findViewById(R.id.cancelBtn).performClick();
        pickAndGoOn(record, file);
        Store.Row v = upload(startedBy(record), "怎样唱好");
        assertEquals("20", v.s("taskid"));
        assertTrue(server.store.uploads.get(v.s("vurl").substring(Store.UPLOADS.length())).length > 0);
    }

    @Test
    public void anEmptyNameOrARefusedTokenUploadsNothing() throws Exception {
        login("1");
        // A temporary file is passed straight to the upload screen in the path extra, so no
        // recorder is involved.
        File file = File.createTempFile("vid", ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 8});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUpLoadActivity.class)
                .putExtra("taskid", "9").putExtra("title", "").putExtra("path", file.getPath());
        VideoUpLoadActivity up = open(VideoUpLoadActivity.class, intent);
        // With no name entered, the button only shows a toast and sends nothing.
        up.findViewById(R.id.upload_video_btn).performClick();
        assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());
        // The server refuses the expired token. The screen still finishes, with a login toast, and
        // no video row is created.
        server.store.get("users", "1").set("token", "expired");
        ((EditText) up.findViewById(R.id.name_video_et)).setText("画画");
        up.findViewById(R.id.upload_video_btn).performClick();
        waitFor(up::isFinishing);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.where("videos", "title", "画画").isEmpty());
    }

    @Test
    public void onlyAnOwnVideoIsDeleted() {
        login("2");
        // taskid carries the id of the video to delete. Position must come back unchanged in the
        // result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteVideoActivity.class)
                .putExtra("taskid", "2").putExtra("Position", 1);
        DeleteVideoActivity del = open(DeleteVideoActivity.class, intent);
        del.findViewById(R.id.tv_delete_del).performClick();
        waitFor(del::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(del).getResultCode());
        assertEquals(1, shadowOf(del).getResultIntent().getIntExtra("Position", 0));
        assertNull(server.store.get("videos", "2"));

        // Video 1 belongs to another user, so the delete is refused with a toast and
        // RESULT_CANCELED, and the row stays in the store.
        DeleteVideoActivity other = open(DeleteVideoActivity.class, intent.putExtra("taskid", "1"));
        other.findViewById(R.id.tv_delete_del).performClick();
        waitFor(other::isFinishing);
        assertEquals("只能删除自己的视频", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNotNull(server.store.get("videos", "1"));
    }
}
