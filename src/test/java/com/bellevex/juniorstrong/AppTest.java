package com.bellevex.juniorstrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bellevex.juniorstrong.Activity.VideoUpLoadActivity;
import com.bellevex.juniorstrong.Utils.ConnUtil;
import com.bellevex.juniorstrong.Utils.ModifyUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.Store;

/** Base of the job tests: a fresh backend replacement for each test, and the waits a screen needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
        restartProcess();
    }

    @After
    public void stopServer() {
        // answers still on their way reach the screens of this test, not the next one
        settle(300);
        server.stop();
        settle(100);
        // the screens' timers tick on (the app never stops them): their views leave the window, so a tick
        // after this test lays nothing out while the next test is being set up
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
    }

    /** Forgets what the process holds in memory (the logged-in user), as a restart of the app does. */
    protected static void restartProcess() throws Exception {
        Field f = UserInfo.class.getDeclaredField("userInfo");
        f.setAccessible(true);
        f.set(null, null);
        // classes that keep the user in a static field get it anew, as in a new process
        for (Class<?> c : new Class<?>[] {ModifyUtil.class, ConnUtil.class}) {
            f = c.getDeclaredField("userInfo");
            f.setAccessible(true);
            f.set(null, UserInfo.sharedUserInfo());
        }
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger put on the middle of the view, moved down by dy pixels (0: a tap) and lifted, through the window. */
    protected static void touch(Activity activity, View view, int dy) {
        // a page slides in on the looper's clock and ends its slide when drawn, as a device's next frame does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (dy == 0 && action == MotionEvent.ACTION_MOVE) continue;
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy * Math.min(i, 10) / 10f, 0);
            activity.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // a list runs its click once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** What the page a WebView was given answers; it must answer 200. */
    protected static String page(WebView web) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The video a VideoView (the Vitamio stand-in) was given to play. */
    protected static String videoPath(VideoView view) {
        try {
            Field player = VideoView.class.getDeclaredField("player");
            player.setAccessible(true);
            Field path = MediaPlayer.class.getDeclaredField("path");
            path.setAccessible(true);
            return (String) path.get(player.get(view));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the screen's pending requests and posted work finish. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The seed user with this id, logged in on the device as the login screen leaves it. */
    protected Store.Row login(String id) {
        Store.Row u = server.store.get("users", id);
        UserInfo info = UserInfo.sharedUserInfo();
        info.setToken(u.s("token"));
        info.setLogin(true);
        info.setName(u.s("name"));
        info.setNichen(u.s("nichen"));
        info.setCity(u.s("city"));
        info.setVip(u.s("vip"));
        info.setTel(u.s("tel"));
        info.save(RuntimeEnvironment.getApplication());
        return u;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity this one starts, once it has started one. */
    protected static Intent startedBy(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The caller has started the recorder: its stand-in answers, and the video is named and sent from the upload screen. */
    protected static Intent recordAndUpload(Activity caller, String title) {
        Intent rec = startedBy(caller);
        MediaRecorderActivity recorder = open(MediaRecorderActivity.class, rec);
        shadowOf(caller).receiveResult(rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        Intent up = startedBy(caller);
        VideoUpLoadActivity upload = open(VideoUpLoadActivity.class, up);
        ((EditText) upload.findViewById(R.id.name_video_et)).setText(title);
        upload.findViewById(R.id.upload_video_btn).performClick();
        waitFor(upload::isFinishing);
        return up;
    }

    /** Every text shown under this view, one line each. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** The shown view whose text is exactly this, e.g. a button to click. */
    protected static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
