/*
 * Follows the launcher's more menu to the video manager. A click on the more icon must show
 * QDialogMore, and its my-videos entry must close the menu and start QVideoManagerActivity. The
 * test builds that activity from the recorded intent. It must show two tabs with the first one
 * selected, and it must host both the downloaded-videos fragment and the downloading fragment.
 * Singletons are reset and the download service is made bindable first, because the manager binds
 * to that service.
 */
package com.brirerel.galmevo.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QVideoManagerActivity;
import com.brirerel.galmevo.fragment.FragmentVideoDownloadedVideo;
import com.brirerel.galmevo.fragment.FragmentVideoDownloading;
import com.brirerel.galmevo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    /** The launcher's more menu is QDialogMore; "my videos" opens QVideoManagerActivity (nothing downloading: tab 0). */
    @Test
    public void myVideosOpensVideoManagerWithItsTwoTabs() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.bindableDownloadService();
        HomeLaunchActivity home = Robolectric.buildActivity(HomeLaunchActivity.class).setup().get();
        home.findViewById(R.id.img_more).performClick();
        // Idling lets the menu dialog finish showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QDialogMore);
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_myvideo).performClick();
        // The menu dismisses itself when an entry is clicked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(QVideoManagerActivity.class.getName(), intent.getComponent().getClassName());
        QVideoManagerActivity manager = Robolectric.buildActivity(QVideoManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = manager.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        // With nothing downloading, the pager opens on tab 0.
        assertEquals(0, ((ViewPager) manager.findViewById(R.id.viewPager)).getCurrentItem());
        List<Class<?>> hosted = new ArrayList<>();
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            // A fragment counts as hosted only if its view was created, so a fragment that was
            // attached but never inflated would not pass.
            if (f.getView() != null) hosted.add(f.getClass());
        }
        assertTrue(hosted.toString(), hosted.contains(FragmentVideoDownloadedVideo.class));
        assertTrue(hosted.toString(), hosted.contains(FragmentVideoDownloading.class));
    }
}
