/*
 * Boots the launcher with native graphics on a fixed 360x640 dp xhdpi screen and waits until the
 * speed-dial grid holds more than one item. It then lays out the whole window, prints each tile's
 * title and writes a PNG screenshot to target/home.png. A count above one is taken as the sign
 * that the dial data has arrived.
 */
package com.brirerel.galmevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirerel.galmevo.activity.HomeLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartApp; left out of the plain test run): boots
 * APPApplication and the launcher as Android would, against the stub server, prints the home
 * screen's speed-dial tiles and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        HomeLaunchActivity home = Robolectric.buildActivity(HomeLaunchActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerView_speeddial);
        long end = System.currentTimeMillis() + 20000;
        // A count of one counts as not loaded yet. Each pass idles the main looper so results
        // posted from other threads land, and the loop gives up after 20 seconds.
        while (grid.getAdapter().getItemCount() <= 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = home.getWindow().getDecorView();
        // Measuring and laying out the decor view at its current size creates the grid's children,
        // which the print loop and the draw then read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        System.out.println("Home screen speed dials:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.text_speed_name);
            // A tile that has no name view is printed with the add string instead.
            System.out.println("  " + (title != null ? title.getText() : home.getString(R.string.add)));
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File out = new File("target/home.png").getAbsoluteFile();
        // Creates the target folder if it is missing, so the stream can open the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: " + out);
        // The test fails when the grid never grew past a single item.
        assertTrue(grid.getChildCount() > 1);
    }
}
