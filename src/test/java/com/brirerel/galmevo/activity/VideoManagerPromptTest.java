/*
 * Checks which prompt QVideoManagerActivity shows when it opens, as completed downloads pile up.
 * completeUpTo adds completed entries through VideoManagerTest.entry until the counter reaches a
 * target. open rebuilds the activity and returns whatever prompt is showing. The single test walks
 * this order: no prompt without downloads, then the rating prompt until its confirm button is
 * pressed, then one share prompt each at 5, 10 and 100 completed downloads.
 */
package com.brirerel.galmevo.activity;

import static com.brirerel.galmevo.fragment.VideoManagerTest.entry;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.TestSupport;
import com.brirerel.galmevo.dialog.QCommenDialog;
import com.brirerel.galmevo.utils.QSharedConfig;
import com.galmevo.downloader.entities.DownloadEntry.DownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The prompts QVideoManagerActivity shows on opening: the rating dialog after the first completed
 * download until it is confirmed, then one share prompt per tier of completed downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the completed entries created so far and also numbers their file names, so v0.mp4,
     * v1.mp4 and so on never repeat.
     */
    private int completed;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Makes the download service available to bindService, so the activity can bind to it when
        // it is created.
        TestSupport.bindableDownloadService();
    }

    private void completeUpTo(int count) throws Exception {
        // Only the shortfall is added. With completed at 1, completeUpTo(5) adds v1.mp4 through
        // v4.mp4 and leaves completed at 5.
        while (completed < count) {
            entry("v" + completed++ + ".mp4", DownloadStatus.completed, 1, 1);
        }
    }

    /** Opens the screen; returns the prompt it shows, or null. */
    private QCommenDialog open() {
        // Clearing the shadow's record of dialogs means getLatestDialog can only report a dialog
        // shown during this opening.
        ShadowDialog.reset();
        Robolectric.buildActivity(QVideoManagerActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other dialog type, or a prompt that is no longer showing, counts as no prompt.
        return dialog instanceof QCommenDialog && dialog.isShowing() ? (QCommenDialog) dialog : null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private String tier(String n) {
        // share_flag is a format string that takes the tier number. For example, tier("5") fills
        // in 5.
        return String.format(app.getString(R.string.share_flag), n);
    }

    @Test
    public void ratingUntilConfirmed_thenSharePromptOncePerTier() throws Exception {
        assertNull("no download, no prompt", open());
        completeUpTo(1);
        QCommenDialog rate = open();
        assertEquals(app.getString(R.string.comment_message), message(rate));
        // Cancelling only closes the rating prompt; the next opening still shows it.
        rate.findViewById(R.id.img_rate_cancel).performClick();
        assertFalse(rate.isShowing());
        rate = open();
        assertNotNull("shown again until confirmed", rate);
        shadowOf(app).clearNextStartedActivities();
        rate.findViewById(R.id.btn_rate).performClick();
        // Confirming opens the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // The stored ISCOMMITER flag is what keeps the rating prompt from coming back.
        assertTrue(QSharedConfig.getInstance(app).readBoolean("ISCOMMITER", false));
        assertNull(open());

        completeUpTo(5);
        QCommenDialog share = open();
        assertEquals(tier("5"), message(share));
        share.findViewById(R.id.img_rate_cancel).performClick();
        // A share prompt closed with cancel still uses up its tier, so the prompt does not come
        // back at the same count.
        assertNull("one prompt per tier", open());

        completeUpTo(10);
        share = open();
        assertNotNull("the tier of 10 starts at 10", share);
        assertEquals(tier("10"), message(share));
        share.findViewById(R.id.btn_rate).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        // Sharing stores the tier reached, 10, under SHARE_COUNT. After that the next opening
        // shows nothing until the next tier.
        assertEquals(10, QSharedConfig.getInstance(app).readInt("SHARE_COUNT", 0));
        assertNull(open());

        completeUpTo(100);
        share = open();
        assertEquals(tier("100"), message(share));
    }
}
