package com.bellevex.juniorstrong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host: launches SplashActivity as the launcher does, follows the
 * activities it starts until MainActivity shows, saves a screenshot of each screen and prints its texts.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        run("start");
    }

    /** A user logged in on an earlier run: the app is started again. */
    @Test
    public void startWithStoredLogin() throws Exception {
        login("1");
        restartProcess();
        run("start-logged-in");
    }

    private void run(String name) throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(name + "-0", activity);
        int step = 1;
        while (!(activity instanceof MainActivity)) {
            Intent next = startedBy(activity);
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            settle(3000);
            show(name + "-" + step++, activity);
        }
        MainActivity main = (MainActivity) activity;
        main.findViewById(R.id.navigateBtn1).performClick();
        settle(2000);
        show(name + "-" + step, main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + out + ")");
        StringBuilder shown = new StringBuilder();
        onScreen(decor, shown);
        System.out.println(shown);
    }

    /** The texts that lie on the screen (a pager's other pages and scrolled-away rows do not). */
    private static void onScreen(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) onScreen(((ViewGroup) view).getChildAt(i), sb);
    }
}
