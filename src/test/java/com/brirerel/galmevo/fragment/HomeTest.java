/*
 * Robolectric tests drive the home grid of HomeLaunchActivity. Each test resets shared singletons
 * and builds the activity. It then waits through waitFor until the speed-dial adapter reports the
 * expected tile count, and lays out the window at 720x1280 so the RecyclerView has child views to
 * read. Tiles are found by the text of their name view, and a tile without that view is recorded
 * as "+", so clicks and long presses can target tiles by title. Local entries are written through
 * QSpeedDialDao before the activity is built, so the grid's first load includes them. Results on
 * the browser side are read from the WebView of the second fragment and from the ViewPager's
 * current page.
 */
package com.brirerel.galmevo.fragment;

import static com.brirerel.galmevo.TestSupport.idle;
import static com.brirerel.galmevo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.TestSupport;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QAddSpeedDialActivity;
import com.galmevo.downloader.db.dao.QSpeedDialDao;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.pelviro.DownloadEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The home page (FragmentMain in HomeLaunchActivity) against the stub server's speed-dial list:
 * Dailymotion, Vimeo, Test page and the ad tile Stub Player.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeLaunchActivity> controller;
    private HomeLaunchActivity home;

    /**
     * Measures and lays out the view with exact 720x1280 specs. RecyclerView binds child views
     * only during layout, so titles() and tile() see nothing until this runs. It is public static
     * so VideoManagerTest reuses it.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** A finger held at (x, y) of the view for holdMs, then lifted. */
    public static void press(View view, float x, float y, long holdMs) {
        // Both events share the down time t. The UP event's time is read after the main looper has
        // advanced holdMs, so a long-press callback posted on the looper during DOWN can run
        // before the finger lifts. A hold of 1000 ms is used for that.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Before
    public void setUp() throws Exception {
        // Clears singleton state so speed-dial rows and engine data left by one test do not reach
        // the next.
        TestSupport.resetSingletons();
    }

    /**
     * Walks the activity's attached fragments for the FragmentMain instance and returns its
     * speed-dial RecyclerView, failing the test if there is none. It is looked up afresh on each
     * wait, so after recreate() it returns the new fragment's grid.
     */
    private RecyclerView grid() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMain) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView_speeddial);
            }
        }
        throw new AssertionError("no FragmentMain");
    }

    /** Opens the launcher and waits until the grid holds count tiles (Add included). */
    private RecyclerView openHome(final int count) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // exist before grid() searches them.
        controller = Robolectric.buildActivity(HomeLaunchActivity.class).setup();
        home = controller.get();
        return waitForTiles(count);
    }

    private RecyclerView waitForTiles(final int count) throws Exception {
        final RecyclerView grid = grid();
        // The adapter count includes the Add tile. For example, four server tiles plus Add gives
        // 5, and one local entry raises it to 6.
        waitFor("tiles: " + count, new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == count;
            }
        });
        // Layout happens after the count matches, so views are bound for every tile that titles()
        // reads.
        layout(home.getWindow().getDecorView());
        return grid;
    }

    /** Titles of the laid-out tiles; the Add tile shows as "+". */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.text_speed_name);
            // A child without text_speed_name is taken to be the Add tile. Titles follow child
            // index, which is display order.
            titles.add(name == null ? "+" : name.getText().toString());
        }
        return titles;
    }

    private static View tile(RecyclerView grid, String title) {
        // For an unknown title, indexOf returns -1 and getChildAt(-1) returns null, so a missing
        // tile shows up as a NullPointerException in the caller.
        return grid.getChildAt(titles(grid).indexOf(title));
    }

    private String loadedUrl() {
        // Takes the second fragment in the manager's list as the search fragment and casts it. The
        // shadow reports the last URL passed to loadUrl on that WebView.
        Fragment search = home.getSupportFragmentManager().getFragments().get(1);
        return shadowOf((WebView) ((FragmentSearch) search).getmWebView()).getLastLoadedUrl();
    }

    @Test
    public void start_foldersPatternsAndTiles_serverThenLocalThenAdd() throws Exception {
        // Every storage folder the application reports must already exist as a directory at start.
        APPApplication a = APPApplication.getInstance();
        for (String dir : new String[]{a.getAPP_PATH(), a.getVIDEO_PATH(), a.getDOWNLOAD_PATH(), a.getPicturePath()}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // The app's own request of the patterns is answered on the main looper, not run yet.
        Field patterns = DownloadEngine.class.getDeclaredField("patterns");
        patterns.setAccessible(true);
        // Reflection puts an empty list in place, so the count of 2 can only come from the pending
        // startup response once the looper runs it.
        patterns.set(DownloadEngine.getInstance(), new ArrayList<String>());
        waitFor("patterns fetched", new Callable<Boolean>() {
            public Boolean call() {
                return DownloadEngine.getInstance().getPatterns().size() == 2;
            }
        });

        // Stored before openHome so the first load includes it. Local tiles come after the four
        // server tiles and before the Add tile, giving 6.
        QSpeedDialDao.add(app, new SpeedDialEntry("Local", "https://local.example", QAddSpeedDialActivity.SPEED_DIAL_IMAGE));
        RecyclerView grid = openHome(6);
        assertEquals("[Dailymotion, Vimeo, Test page, Stub Player, Local, +]", titles(grid).toString());
        // The ad tile shows its tvAD marker, while a local entry sets it to GONE.
        assertEquals(View.VISIBLE, tile(grid, "Stub Player").findViewById(R.id.tvAD).getVisibility());
        assertEquals(View.GONE, tile(grid, "Local").findViewById(R.id.tvAD).getVisibility());
    }

    @Test
    public void tiles_openSiteOrStorePage() throws Exception {
        RecyclerView grid = openHome(5);
        // Tapping a site tile moves the ViewPager to page 1, the browser, and loads the tile's
        // address there.
        tile(grid, "Dailymotion").performClick();
        idle();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("https://www.dailymotion.com", loadedUrl());

        // Cleared so that getNextStartedActivity returns the intent from this click and not one
        // from setup.
        shadowOf(app).clearNextStartedActivities();
        tile(grid, "Stub Player").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.stubplayer", store.getDataString());
    }

    @Test
    public void addTile_savedSiteShowsOnHome() throws Exception {
        RecyclerView grid = openHome(5);
        // The Add tile starts QAddSpeedDialActivity. The test then builds that activity from the
        // captured intent, as the system would.
        tile(grid, "+").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(QAddSpeedDialActivity.class.getName(), open.getComponent().getClassName());

        QAddSpeedDialActivity add = Robolectric.buildActivity(QAddSpeedDialActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.edit_title)).setText("My site");
        ((EditText) add.findViewById(R.id.edit_url)).setText("https://my.example");
        add.findViewById(R.id.btn_save).performClick();
        // A valid save finishes the add screen, and the home grid then grows from 5 to 6 tiles.
        assertTrue(add.isFinishing());

        grid = waitForTiles(6);
        assertEquals("[Dailymotion, Vimeo, Test page, Stub Player, My site, +]", titles(grid).toString());
        // The stored image is an asset the tile can load.
        String path = QSpeedDialDao.queryById(app, "https://my.example").path;
        // substring(1) drops the first character of the stored path before opening it as an asset
        // name. open throws if there is no such asset, which fails the test.
        app.getAssets().open(path.substring(1)).close();
        tile(grid, "My site").performClick();
        idle();
        assertEquals("https://my.example", loadedUrl());
    }

    @Test
    public void addScreen_refusesEmptyFieldsAndKnownAddress() throws Exception {
        // One entry exists beforehand, so saving with its address has something to collide with.
        QSpeedDialDao.add(app, new SpeedDialEntry("Old", "https://old.example", QAddSpeedDialActivity.SPEED_DIAL_IMAGE));
        QAddSpeedDialActivity add = Robolectric.buildActivity(QAddSpeedDialActivity.class).setup().get();
        EditText title = add.findViewById(R.id.edit_title);
        EditText url = add.findViewById(R.id.edit_url);
        url.setText("https://new.example");
        // With the URL filled in and the title empty, the save is refused with the title_not_null
        // toast. Filling the title and clearing the URL gives url_not_null next.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.title_not_null), ShadowToast.getTextOfLatestToast());
        title.setText("New");
        url.setText("");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.url_not_null), ShadowToast.getTextOfLatestToast());
        url.setText("https://old.example");
        add.findViewById(R.id.btn_save).performClick();
        // An address already stored is refused with url_exist. After all three refusals the screen
        // stays open, and the store still holds only the original "Old" row.
        assertEquals(app.getString(R.string.url_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals("Old", QSpeedDialDao.queryById(app, "https://old.example").title);
        assertEquals(1, QSpeedDialDao.queryAll(app).size());
    }

    @Test
    public void longPress_deletesLocalTileAfterConfirm_serverTilesIgnoreIt() throws Exception {
        QSpeedDialDao.add(app, new SpeedDialEntry("Local", "https://local.example", QAddSpeedDialActivity.SPEED_DIAL_IMAGE));
        RecyclerView grid = openHome(6);

        // A server tile ignores the long press: no dialog opens and the pager stays on page 0, so
        // the hold did not also count as a tap.
        press(tile(grid, "Vimeo"), 5, 5, 1000);
        assertNull("no dialog for a server tile", ShadowDialog.getLatestDialog());
        assertEquals("a long press is no tap", 0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());

        press(tile(grid, "Local"), 5, 5, 1000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog deletes the local row from the DAO, and the grid shrinks back to 5
        // tiles.
        grid = waitForTiles(5);
        assertEquals("[Dailymotion, Vimeo, Test page, Stub Player, +]", titles(grid).toString());
        assertTrue(QSpeedDialDao.queryAll(app).isEmpty());
    }

    /**
     * Sends DOWN and then UP through the activity's dispatchKeyEvent. It returns only whether the
     * DOWN event was handled.
     */
    private boolean key(int code) {
        boolean handled = home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
        return handled;
    }

    @Test
    public void keys_backOnHomeAsksBeforeExit_otherKeysPassOn() throws Exception {
        RecyclerView grid = openHome(5);
        // On the home page a volume key opens no dialog. Back shows an exit confirmation and does
        // not finish the activity.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(home.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tile(grid, "Dailymotion").performClick();
        idle();
        // On the browser page a volume key passes on unhandled, while Back is consumed and returns
        // the pager to page 0.
        assertFalse("volume on the browser page", key(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void recreated_buttonsAndTilesReachTheRestoredBrowserPage() throws Exception {
        openHome(5);
        // recreate() destroys and rebuilds the activity, so both home and the grid are fetched
        // again. The tile and the previous button must then act on the rebuilt browser page.
        controller.recreate();
        home = controller.get();
        RecyclerView grid = waitForTiles(5);
        tile(grid, "Dailymotion").performClick();
        idle();
        assertEquals("https://www.dailymotion.com", loadedUrl());
        home.findViewById(R.id.img_previous).performClick();
        idle();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
