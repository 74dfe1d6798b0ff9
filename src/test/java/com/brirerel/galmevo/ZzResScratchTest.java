package com.brirerel.galmevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzResScratchTest {
    static void shot(View v, String name) throws Exception {
        v.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()));
        Bitmap bm = Bitmap.createBitmap(720, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFFEEEEEE);
        v.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream("/tmp/res-shots/" + name + ".png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void inflateAll() throws Exception {
        new java.io.File("/tmp/res-shots").mkdirs();
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        StringBuilder fails = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            String n = f.getName();
            if (!n.matches("activity_main|activity_recommend|activity_search_result|activity_video_local_play|activity_video_manage|activity_video_site|adapter_.*|dialog_bookmarks|dialog_commen|dialog_downloadtips|dialog_more|footer_speeddial|fragment_.*|header_bookmark|layout_app_item|layout_video_item|native_ad_layout")) continue;
            try {
                View v = LayoutInflater.from(c).inflate(f.getInt(null), new android.widget.FrameLayout(c), false);
                shot(v, n);
                System.out.println("RES ok " + n);
            } catch (Throwable t) {
                fails.append(n).append(": ").append(t).append('\n');
                t.printStackTrace();
            }
        }
        System.out.println("RES fails:\n" + fails);
    }

    void act(Class<? extends Activity> k, String name) throws Exception {
        try {
            Activity a = Robolectric.buildActivity(k).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View d = a.getWindow().getDecorView();
            Bitmap bm = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
            d.draw(new Canvas(bm));
            try (FileOutputStream o = new FileOutputStream("/tmp/res-shots/act_" + name + ".png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
            System.out.println("RES act ok " + name);
        } catch (Throwable t) { System.out.println("RES act FAIL " + name + " " + t); t.printStackTrace(); }
    }

    @Test
    public void activities() throws Exception {
        new java.io.File("/tmp/res-shots").mkdirs();
        act(com.brirerel.galmevo.activity.HomeLaunchActivity.class, "home");
        act(com.brirerel.galmevo.activity.QVideoManagerActivity.class, "manager");
        act(com.brirerel.galmevo.activity.QSearchResultActivity.class, "search");
        act(com.brirerel.galmevo.activity.QVideoPlayActivity.class, "play");
        act(com.bellalor.component.recommend.RecommendActivity.class, "recommend");
    }
}
