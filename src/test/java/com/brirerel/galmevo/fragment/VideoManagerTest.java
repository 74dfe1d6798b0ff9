/*
 * Robolectric tests drive the two tabs of QVideoManagerActivity using stored download rows.
 * entry() writes a file of the given size to the download folder and saves a DownloadEntry through
 * QDownloadManager, and the screen is built afterwards so its lists read those rows. The my-videos
 * tab is checked by reading names from laid-out RecyclerView children inside a waitFor condition,
 * and the downloading tab from ListView rows. Service intents started by the UI are captured from
 * the shadow application and, where their effect matters, passed by hand to the QDownloadService
 * made in setUp. Lists are made to reload by sending the download-complete broadcast.
 */
package com.brirerel.galmevo.fragment;

import static com.brirerel.galmevo.TestSupport.idle;
import static com.brirerel.galmevo.fragment.HomeTest.layout;
import static com.brirerel.galmevo.fragment.HomeTest.press;
import static com.brirerel.galmevo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.galmevo.APPConfig;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.TestSupport;
import com.brirerel.galmevo.activity.QVideoManagerActivity;
import com.brirerel.galmevo.activity.QVideoPlayActivity;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.DownloadEntry.DownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * QVideoManagerActivity's tabs: my videos (FragmentVideoDownloadedVideo) and downloading
 * (FragmentVideoDownloading). Entries are rows made through QDownloadManager with files in the
 * download folder; the download service is created and bound as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private QDownloadService service;
    private QVideoManagerActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Kept so that captured start intents can be delivered to it through onStartCommand.
        service = TestSupport.bindableDownloadService();
    }

    /** A stored entry; its file in the download folder holds current bytes (none if current < 0). */
    public static DownloadEntry entry(String name, DownloadStatus status, int current, int total) throws Exception {
        File file = QDownloadConfig.getConfig().getDownloadFile(name);
        // A negative current writes no file, so the entry points at an absent file, and
        // currentLength is clamped to 0. For example, entry("gone.mp4", completed, -1, 30) stores
        // a completed row with no file.
        if (current >= 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[current]);
            }
        }
        // The name argument serves as the entry's id, as the lookups by file name and the id check
        // on the resume intent show.
        DownloadEntry entry = new DownloadEntry("http://127.0.0.1:8089/video.mp4", file.getAbsolutePath(), name, APPConfig.VIDEO);
        entry.status = status;
        entry.currentLength = Math.max(current, 0);
        entry.totalLength = total;
        QDownloadManager.getInstance(RuntimeEnvironment.getApplication()).newOrUpdate(entry);
        return entry;
    }

    /**
     * Returns the root view of the first attached fragment of the given class, or fails the test.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Waits for the my-videos list to show the given names, top first. */
    private RecyclerView videos(final String names) throws Exception {
        final RecyclerView list = page(FragmentVideoDownloadedVideo.class).findViewById(R.id.recyclerView);
        waitFor("videos " + names, new Callable<Boolean>() {
            public Boolean call() {
                // Layout runs inside the condition, so each poll rebinds children after the
                // adapter changes.
                layout(screen.getWindow().getDecorView());
                List<String> shown = new ArrayList<>();
                // A list that is not VISIBLE counts as empty, so "[]" matches the no-videos state.
                for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
                    shown.add(((TextView) list.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
                }
                // Compares against the List toString form. For example, storing a and then b gives
                // "[b.mp4, a.mp4]".
                return shown.toString().equals(names);
            }
        });
        return list;
    }

    /** Opens the more sheet of a video row and taps one of its items. */
    private void moreItem(RecyclerView list, int row, int item) {
        // Sheet items are picked by child position in lLayout_content. The tests use 0 for rename,
        // 1 for delete, 2 for save to album and 3 for share.
        list.getChildAt(row).findViewById(R.id.img_video_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
        idle();
    }

    private void rename(RecyclerView list, int row, String name) {
        moreItem(list, row, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The new base name is typed without an extension. The dialog starts with "b" for b.mp4,
        // and "c" becomes c.mp4.
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void myVideos_listPlayRenameAlbumShareDelete() throws Exception {
        // Only completed entries whose file exists are listed. gone.mp4 has no file and part.mp4
        // is still downloading, so the list shows b above a.
        entry("a.mp4", DownloadStatus.completed, 10, 10);
        entry("b.mp4", DownloadStatus.completed, 20, 20);
        entry("gone.mp4", DownloadStatus.completed, -1, 30);
        entry("part.mp4", DownloadStatus.downloading, 5, 40);
        screen = Robolectric.buildActivity(QVideoManagerActivity.class).setup().get();
        RecyclerView list = videos("[b.mp4, a.mp4]");
        File b = QDownloadConfig.getConfig().getDownloadFile("b.mp4");

        // Tapping a row starts QVideoPlayActivity with the file's absolute path in the "URL"
        // extra.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(QVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), play.getStringExtra("URL"));

        // A long press asks to delete and plays nothing.
        press(list.getChildAt(0).findViewById(R.id.root), 5, 5, 1000);
        // getNextStartedActivity already took the tap's intent, so null here means the long press
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.are_you_sure_you_want_to_delete_this_video), ask.getContentView().getText().toString());
        // Declining the delete keeps b.mp4, so the rename steps below still act on it.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();

        moreItem(list, 0, 0);
        assertEquals("b", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
        // A name containing ':' or '/' is refused by toast. Renaming to an existing name is
        // refused too and b's file stays. Renaming to "c" moves the file.
        rename(list, 0, "x:y");
        assertEquals("Can not contains : or / ", ShadowToast.getTextOfLatestToast());
        rename(list, 0, "a");
        assertEquals(app.getString(R.string.file_already_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());
        rename(list, 0, "c");
        list = videos("[c.mp4, a.mp4]");
        File c = QDownloadConfig.getConfig().getDownloadFile("c.mp4");
        assertTrue(c.exists() && !b.exists());

        // The album copy goes to DCIM/Camera. The test expects exactly one file there, 20 bytes
        // long, which is the size of c.mp4.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        moreItem(list, 0, 2);
        // The copy is waited on through its saved_to_alum toast before the folder is listed.
        waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.saved_to_alum).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File[] copies = camera.listFiles();
        assertEquals(1, copies.length);
        assertEquals(20, copies[0].length());

        // A reload while the sheet is open leaves the sheet on its own row's video.
        list.getChildAt(0).findViewById(R.id.img_video_more).performClick();
        // The sheet is opened on row 0, c.mp4, and kept. Storing n.mp4 and broadcasting then
        // reloads the list, which puts n.mp4 at row 0.
        Dialog sheet = ShadowDialog.getLatestDialog();
        entry("n.mp4", DownloadStatus.completed, 5, 5);
        app.sendBroadcast(new Intent("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE"));
        list = videos("[n.mp4, c.mp4, a.mp4]");
        ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(3).performClick();
        // Share from the older sheet still targets c.mp4. It sends a content Uri with read
        // permission granted, and reading that Uri yields 20 bytes.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(20, app.getContentResolver().openInputStream(stream).readAllBytes().length);

        // Row 1 is now c.mp4. Confirming its delete removes the file and leaves n and a in the
        // list.
        moreItem(list, 1, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        videos("[n.mp4, a.mp4]");
        assertFalse(c.exists());
        // No row remains under the original id b.mp4.
        assertNull(QDownloadManager.getInstance(app).queryDownloadEntry("b.mp4"));
    }

    /**
     * Lays out first so the ListView has child rows, then reads the given TextView from each row.
     */
    private List<String> rowsText(ListView rows, int id) {
        layout(screen.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void downloading_progressPauseResume_deleteModeCancelsThroughService() throws Exception {
        // Three unfinished entries with 100-byte totals: running at 50, paused at 30 and waiting
        // at 0.
        entry("d1.mp4", DownloadStatus.downloading, 50, 100);
        entry("d2.mp4", DownloadStatus.paused, 30, 100);
        entry("d3.mp4", DownloadStatus.waiting, 0, 100);
        // The extra "CURREUNT_ITEM" set to 1 opens the activity on the downloading tab.
        screen = Robolectric.buildActivity(QVideoManagerActivity.class,
                new Intent(app, QVideoManagerActivity.class).putExtra("CURREUNT_ITEM", 1)).setup().get();
        final ListView rows = page(FragmentVideoDownloading.class).findViewById(R.id.listview);
        waitFor("rows", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null before the rows are counted.
                return rows.getAdapter() != null && rowsText(rows, R.id.text_name).size() == 3;
            }
        });
        assertEquals("[d1.mp4, d2.mp4, d3.mp4]", rowsText(rows, R.id.text_name).toString());
        // Progress text is the status followed by current/total bytes, and the progress bar uses
        // the same byte counts as max and progress.
        assertEquals("[Downloading 50 B/100 B, Paused 30 B/100 B, Waiting 0 B/100 B]", rowsText(rows, R.id.text_progress).toString());
        ProgressBar bar = rows.getChildAt(0).findViewById(R.id.progressBar);
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());

        // Pause the running entry: the service gets action 2, the row turns to Paused.
        shadowOf(app).clearStartedServices();
        rows.getChildAt(0).findViewById(R.id.btn_download_control).performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(2, pause.getIntExtra("key_download_action", -1));
        // The UI only starts the service. Handing the intent to onStartCommand is what stores
        // paused, after which the row reads "Paused 50 B/100 B" and its control is selected.
        service.onStartCommand(pause, 0, 1);
        idle();
        assertEquals("Paused 50 B/100 B", rowsText(rows, R.id.text_progress).get(0));
        assertTrue(rows.getChildAt(0).findViewById(R.id.btn_download_control).isSelected());
        assertEquals(DownloadStatus.paused, QDownloadManager.getInstance(app).queryDownloadEntry("d1.mp4").status);
        // Resume the paused one: action 3 for d2.
        rows.getChildAt(1).findViewById(R.id.btn_download_control).performClick();
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(3, resume.getIntExtra("key_download_action", -1));
        // The entry travels serialized under key_download_entry.
        assertEquals("d2.mp4", ((DownloadEntry) resume.getSerializableExtra("key_download_entry")).id);

        View fragment = page(FragmentVideoDownloading.class);
        TextView count = fragment.findViewById(R.id.delete_count);
        // Delete mode shows the bottom bar and a checkbox on each row. Pressing btn_all_select
        // once selects all (3), and pressing it again selects none (0).
        fragment.findViewById(R.id.img_dowbload_delete).performClick();
        layout(screen.getWindow().getDecorView());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.checkBox1).getVisibility());
        fragment.findViewById(R.id.btn_all_select).performClick();
        assertEquals("(3)", count.getText().toString());
        fragment.findViewById(R.id.btn_all_select).performClick();
        assertEquals("(0)", count.getText().toString());
        // Rows are laid out again after the select-all changes, before their checkboxes are
        // clicked.
        layout(screen.getWindow().getDecorView());
        rows.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        rows.getChildAt(2).findViewById(R.id.checkBox1).performClick();
        assertEquals("(2)", count.getText().toString());

        // Deleting the two checked rows, d1 and d3, leaves only d2 in both the list and the store,
        // and d1's partial file is removed.
        fragment.findViewById(R.id.delete_rela).performClick();
        idle();
        assertEquals("[d2.mp4]", rowsText(rows, R.id.text_name).toString());
        List<String> left = new ArrayList<>();
        for (DownloadEntry e : QDownloadManager.getInstance(app).queryAllDownloadingEntries()) {
            left.add(e.id);
        }
        assertEquals("[d2.mp4]", left.toString());
        assertFalse(QDownloadConfig.getConfig().getDownloadFile("d1.mp4").exists());

        // The last one completes: the reload shows the no-data panel and no rows.
        DownloadEntry d2 = QDownloadManager.getInstance(app).queryDownloadEntry("d2.mp4");
        // Marking d2 completed and broadcasting leaves no unfinished rows, so the fragment shows
        // rela_nodata and the list is empty.
        d2.status = DownloadStatus.completed;
        QDownloadManager.getInstance(app).newOrUpdate(d2);
        app.sendBroadcast(new Intent("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE"));
        final View noData = fragment.findViewById(R.id.rela_nodata);
        waitFor("no-data panel", new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, rowsText(rows, R.id.text_name).size());
    }
}
