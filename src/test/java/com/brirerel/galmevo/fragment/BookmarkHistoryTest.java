/*
 * Exercises both pages of QBookmarkHistoryActivity through their real views. The helpers find a
 * page's fragment view by class and lay out the window before reading its RecyclerView. They also
 * collect row texts and touch bookmark rows at screen coordinates through HomeTest.press, so the
 * grid's item-touch listeners fire. Data is seeded through the DAOs, and after each add, edit,
 * delete or save the result is checked both on screen and in the DAOs. The first test enters from
 * the launcher's more menu with one bookmark; the second opens the screen directly with no
 * bookmarks.
 */
package com.brirerel.galmevo.fragment;

import static com.brirerel.galmevo.TestSupport.idle;
import static com.brirerel.galmevo.fragment.HomeTest.layout;
import static com.brirerel.galmevo.fragment.HomeTest.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.TestSupport;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QBookmarkHistoryActivity;
import com.galmevo.downloader.db.dao.QSearchHistoryDao;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * QBookmarkHistoryActivity, opened from the more menu: the bookmarks grid (tab 0) and the search
 * history (tab 1).
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test sets this before calling any helper, because page and list read it.
     */
    private QBookmarkHistoryActivity screen;

    @Before
    public void setUp() throws Exception {
        // Resetting the singletons makes each test start from fresh DAO state.
        TestSupport.resetSingletons();
    }

    /**
     * Throws when no fragment of that class is attached, so a missing page fails clearly instead
     * of handing back null.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        // Layout binds rows for any items added since the last pass, so the children read
        // afterwards show the current data.
        layout(screen.getWindow().getDecorView());
        return (RecyclerView) page(type).findViewById(R.id.recyclerView);
    }

    /** Texts of the rows' given view, skipping rows without it (the grid's header). */
    private static List<String> texts(RecyclerView list, int id) {
        // Rows without the requested view are skipped, so for the bookmarks grid the header does
        // not add an entry.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Taps (holdMs 0) or long-presses a bookmark, through the grid's item-touch listeners. */
    private void touchBookmark(int index, long holdMs) {
        RecyclerView grid = list(FragmentBookmarks.class);
        // Child 0 of the grid is its header, so bookmark index 0 is child 1.
        View row = grid.getChildAt(index + 1);
        // Five pixels inside the row's top-left corner lands the touch on that row. holdMs decides
        // whether it acts as a tap or a long press.
        press(grid, row.getLeft() + 5, row.getTop() + 5, holdMs);
    }

    private void chooseFromLongPressMenu(int bookmark, int item) {
        // Holding for 1000 ms counts as a long press, which opens the menu dialog.
        touchBookmark(bookmark, 1000);
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The menu's list has no children until its window has been laid out.
        layout(menu.getWindow().getDecorView());
        // item indexes the menu rows; as used below, 1 edits and 0 deletes.
        menu.getRecyclerView().getChildAt(item).performClick();
        idle();
    }

    private static void fillBookmarkDialog(String name, String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_edit)).setText(name);
        ((EditText) dialog.findViewById(R.id.url_rdit)).setText(url);
        // Confirming saves the entry. The idle lets the list refresh before the check that the
        // dialog has closed.
        dialog.findViewById(R.id.text_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreMenu_bookmarksGrid_addOpenEditDelete() throws Exception {
        QVideoSiteDao sites = new QVideoSiteDao(app);
        sites.add(new VideoSiteEntry("Site A", "https://a.example"));
        // The seeded site's id is kept so the edit can later be checked in the database as well as
        // on screen.
        String idA = sites.queryAll().get(0).id;
        // The controller is kept so a later intent can be delivered to this same launcher.
        ActivityController<HomeLaunchActivity> home = Robolectric.buildActivity(HomeLaunchActivity.class).setup();
        home.get().findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_bookmark).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(QBookmarkHistoryActivity.class, open).setup().get();
        idle();
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        // With a bookmark present, the screen opens on tab 0.
        assertEquals("[Site A]", texts(list(FragmentBookmarks.class), R.id.text).toString());

        page(FragmentBookmarks.class).findViewById(R.id.img_add).performClick();
        fillBookmarkDialog("Site B", "https://b.example");
        assertEquals("[Site A, Site B]", texts(list(FragmentBookmarks.class), R.id.text).toString());

        // Tapping the second bookmark starts the launcher.
        touchBookmark(1, 0);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeLaunchActivity.class.getName(), launch.getComponent().getClassName());
        // newIntent hands the intent to the existing launcher. Its browser fragment, second in the
        // fragment list, then loads the bookmark's address.
        home.newIntent(launch);
        idle();
        Fragment search = home.get().getSupportFragmentManager().getFragments().get(1);
        assertEquals("https://b.example",
                shadowOf((WebView) ((FragmentSearch) search).getmWebView()).getLastLoadedUrl());

        // Long-presses the first bookmark and picks edit. The dialog comes filled with the current
        // address.
        chooseFromLongPressMenu(0, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("https://a.example", ((EditText) edit.findViewById(R.id.url_rdit)).getText().toString());
        fillBookmarkDialog("Site A2", "https://a2.example");
        assertEquals("[Site A2, Site B]", texts(list(FragmentBookmarks.class), R.id.text).toString());
        // The change is stored under the same id rather than added as a new row.
        assertEquals("https://a2.example", sites.queryById(idA).url);

        // Long-presses the second bookmark and picks delete. The confirming dialog's positive
        // button then removes the bookmark.
        chooseFromLongPressMenu(1, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[Site A2]", texts(list(FragmentBookmarks.class), R.id.text).toString());
        // The database is left with one site, matching the one row still shown.
        assertEquals(1, sites.queryAll().size());
    }

    @Test
    public void noBookmarks_historyTab_openSaveAsBookmarkDelete() throws Exception {
        QSearchHistoryDao history = new QSearchHistoryDao(app);
        history.add(new SearchHistoryEntry("cats", "cats"));
        history.add(new SearchHistoryEntry("https://dogs.example", "https://dogs.example"));
        screen = Robolectric.buildActivity(QBookmarkHistoryActivity.class).setup().get();
        idle();
        // With no bookmarks, the screen opens on the history tab.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView rows = list(FragmentHistory.class);
        assertEquals("[cats, https://dogs.example]", texts(rows, R.id.text_history).toString());

        // Tapping a history row starts the launcher with the row's text as the URL extra, even
        // when that text is a plain search word.
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("cats", launch.getStringExtra("URL"));

        // Saving a history row adds it as a bookmark, shows the success toast, and the new
        // bookmark appears on the grid after idling.
        rows.getChildAt(1).findViewById(R.id.img_save).performClick();
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("[https://dogs.example]", texts(list(FragmentBookmarks.class), R.id.text).toString());
        // Saving the same address a second time is refused with the exists toast, and only one
        // bookmark remains.
        rows.getChildAt(1).findViewById(R.id.img_save).performClick();
        assertEquals(app.getString(R.string.url_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new QVideoSiteDao(app).queryAll().size());

        // Deleting the first row removes it from the list and from the database, leaving the other
        // row.
        rows.getChildAt(0).findViewById(R.id.img_delete).performClick();
        assertEquals("[https://dogs.example]", texts(list(FragmentHistory.class), R.id.text_history).toString());
        assertEquals(1, history.queryAll().size());
    }
}
