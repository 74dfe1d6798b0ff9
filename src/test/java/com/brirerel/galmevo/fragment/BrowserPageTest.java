/*
 * Tests the launcher's browser page. Setup resets the singletons, starts HomeLaunchActivity, and
 * finds FragmentSearch and its DownloadWebView. It then waits up to about 5 seconds for
 * DownloadEngine to hold its video patterns, since the download button depends on them. open and
 * load stand in for the page: they record the address in the shadow history, call the client's
 * onPageStarted or onLoadResource, and idle the main looper so posted UI updates run. The tests
 * cover typed search text, the back, forward, home, refresh and exit controls, when the download
 * button shows, the download dialog with the service intent it starts, and the bookmark button.
 */
package com.brirerel.galmevo.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirerel.galmevo.APPConfig;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.TestSupport;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QSearchResultActivity;
import com.brirerel.galmevo.dialog.BookmarksDialog;
import com.brirerel.galmevo.dialog.QDialogMore;
import com.brirerel.galmevo.dialog.QDownloadDialog;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.db.dao.QSearchHistoryDao;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.pelviro.DownloadConfig;
import com.pelviro.DownloadEngine;
import com.pelviro.DownloadWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The browser page of the launcher: the page loads in FragmentSearch's DownloadWebView, whose
 * client callbacks the tests call the way a real WebView does (Robolectric's loads nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {
    /**
     * Stub server addresses. Loading VIDEO as a resource is what makes the download button appear.
     */
    private static final String PAGE = "http://127.0.0.1:8089/page.html";
    private static final String VIDEO = "http://127.0.0.1:8089/video.mp4";
    /**
     * The storage write permission, denied and then granted in the download test.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private HomeLaunchActivity launcher;
    private FragmentSearch search;
    private DownloadWebView web;

    @Before
    public void startLauncher() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        launcher = Robolectric.buildActivity(HomeLaunchActivity.class).setup().get();
        TestSupport.idle();
        search = fragment(FragmentSearch.class);
        web = (DownloadWebView) search.getmWebView();
        // The video patterns come from the stub server through DownloadEngine.init() at start.
        for (int i = 0; i < 200 && DownloadEngine.getInstance().getPatterns().isEmpty(); i++) {
            Thread.sleep(25);
            TestSupport.idle();
        }
        // After 200 polls of 25 ms, about 5 seconds, setup fails here if no patterns have arrived.
        assertFalse("patterns from the stub", DownloadEngine.getInstance().getPatterns().isEmpty());
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // The first attached fragment of the requested class is returned.
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not created");
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(web);
    }

    private WebViewClient client() {
        return shadowWeb().getWebViewClient();
    }

    /** The launcher opens url; the web view keeps it in its history and starts the page as a real one does. */
    private void open(String url) {
        // onSearch makes the launcher load url. The shadow web view only records that load, so
        // history and the page start are added by hand.
        launcher.onSearch(url);
        // Pushing the address onto the shadow's history gives back and forward something to move
        // between.
        shadowWeb().pushEntryToHistory(url);
        // Calls the client's start callback the way a real web view does when a navigation begins.
        client().onPageStarted(web, url, null);
        TestSupport.idle();
    }

    private void load(String resource) {
        client().onLoadResource(web, resource);
        TestSupport.idle();
    }

    private void click(int id) {
        launcher.findViewById(id).performClick();
        TestSupport.idle();
    }

    private int pagerItem() {
        return ((ViewPager) launcher.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private Intent openSearchScreen() {
        fragment(FragmentMain.class).getView().findViewById(R.id.linear_search).performClick();
        // The search screen is started for a result. Its intent is returned so the test can build
        // that activity and later deliver its result to the launcher.
        return shadowOf(launcher).getNextStartedActivityForResult().intent;
    }

    @Test
    public void typedTextIsSavedAndOpenedOnTheBrowserPage() {
        Intent request = openSearchScreen();
        assertEquals(QSearchResultActivity.class.getName(), request.getComponent().getClassName());
        QSearchResultActivity empty = Robolectric.buildActivity(QSearchResultActivity.class, request).setup().get();
        ((EditText) empty.findViewById(R.id.edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.empty_search), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        String[][] cases = {
                {"http://127.0.0.1:8089/page.html?from=http://x.example/", "http://127.0.0.1:8089/page.html?from=http://x.example/"},
                {"www.example.com", "http://www.example.com"},
                {"cats", "https://www.google.com/search?num=20&q=cats"},
                {"c++ & http", "https://www.google.com/search?num=20&q=c%2B%2B%20%26%20http"}};
        for (String[] c : cases) {
            request = openSearchScreen();
            QSearchResultActivity typing = Robolectric.buildActivity(QSearchResultActivity.class, request).setup().get();
            EditText field = typing.findViewById(R.id.edittext);
            field.setText(c[0]);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(typing.isFinishing());
            // The typed text is saved to the search history with itself as the id.
            assertEquals(c[0], new QSearchHistoryDao(app).queryById(c[0]).str);
            // The finished screen's result goes to the launcher, which switches to the browser
            // page (pager item 1), loads the address and shows it in the search bar.
            shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, shadowOf(typing).getResultIntent());
            TestSupport.idle();
            assertEquals(1, pagerItem());
            assertEquals(c[1], shadowWeb().getLastLoadedUrl());
            assertEquals(c[1], ((TextView) search.getView().findViewById(R.id.text_search)).getText().toString());
        }
    }

    @Test
    public void progressBackForwardHomeRefreshAndExit() {
        ProgressBar bar = search.getView().findViewById(R.id.progressBar);
        open(PAGE);
        // The bar shows while progress is below 100 and hides once it reaches 100.
        shadowWeb().getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowWeb().getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // Dailymotion pages get their own agent, and going back from one reloads.
        String dailymotion = "https://www.dailymotion.com/video/x7";
        open(dailymotion);
        // This address gets its own user agent.
        assertEquals(DownloadConfig.DAILIMOTION_UA, web.getSettings().getUserAgentString());
        // Going back returns to PAGE and also triggers one reload, which the shadow counts.
        click(R.id.img_previous);
        assertEquals(PAGE, web.getUrl());
        assertEquals(1, shadowWeb().getReloadInvocations());
        // Restarting PAGE by hand, as a real web view would after going back, restores the common
        // agent.
        client().onPageStarted(web, PAGE, null);
        assertEquals(DownloadConfig.COMMEN_UA, web.getSettings().getUserAgentString());
        // Forward is enabled because the history still holds a later entry.
        assertTrue(launcher.findViewById(R.id.img_next).isEnabled());
        click(R.id.img_next);
        assertEquals(dailymotion, web.getUrl());

        // Home switches the pager to page 0, where previous is disabled. Next then returns to the
        // browser page.
        click(R.id.img_home);
        assertEquals(0, pagerItem());
        assertFalse(launcher.findViewById(R.id.img_previous).isEnabled());
        click(R.id.img_next);
        assertEquals(1, pagerItem());

        click(R.id.img_more);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more instanceof QDialogMore);
        // Refresh from the more menu reloads the page again, bringing the count to 2.
        more.findViewById(R.id.lieanr_refresh).performClick();
        assertEquals(2, shadowWeb().getReloadInvocations());
        click(R.id.img_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_exit).performClick();
        TestSupport.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Exit asks for confirmation first; the launcher only finishes after the positive button.
        assertFalse(launcher.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aVideoAddressShowsTheDownloadButtonExceptOnYoutube() {
        View button = launcher.findViewById(R.id.img_download);
        View tab = launcher.findViewById(R.id.linear_tabdownload);
        open(PAGE);
        // The stylesheet matches no video pattern, so the button stays hidden.
        load("http://127.0.0.1:8089/style.css");
        assertEquals(View.GONE, button.getVisibility());
        load(VIDEO);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, tab.getVisibility());
        // Advancing the looper clock by 3 seconds shows that the download tab hides within that
        // time while the button stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, tab.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        open("https://m.youtube.com/watch?v=abc");
        assertEquals(View.GONE, button.getVisibility());
        load("https://m.youtube.com/videoplayback/clip.mp4");
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, tab.getVisibility());
        button.performClick();
        TestSupport.idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("Due to copyright issue. content can not be downloaded",
                shadowOf(warning).getMessage().toString());
    }

    private QDownloadDialog downloadDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QDownloadDialog);
        assertTrue(dialog.isShowing());
        return (QDownloadDialog) dialog;
    }

    /** Clicks Download and returns the entry sent to the download service. */
    private DownloadEntry download(QDownloadDialog dialog, String fileName) {
        ((EditText) dialog.findViewById(R.id.edit_filename)).setText(fileName);
        dialog.findViewById(R.id.text_download_ok).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        // getNextStartedService consumes the recorded service intent, which carries action 1 and
        // the entry as a serialized extra.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(1, sent.getIntExtra("key_download_action", 0));
        return (DownloadEntry) sent.getSerializableExtra("key_download_entry");
    }

    @Test
    public void theFoundVideosAreOfferedAndTheChosenOneIsQueued() {
        String hd = VIDEO + "?hd=1";
        // The permission is denied first, so the first click asks for it instead of opening the
        // dialog.
        shadowOf(app).denyPermissions(WRITE);
        open(PAGE);
        // Clears services started while the page opened, so later reads only see the ones the
        // dialog starts.
        shadowOf(app).clearStartedServices();
        // The received title becomes the default file name, with .mp4 added.
        shadowWeb().getWebChromeClient().onReceivedTitle(web, "Stub video page");
        load(VIDEO);
        load(hd);
        // VIDEO is loaded twice but listed once, so three loads give two radio buttons.
        load(VIDEO);
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.img_download);
        // Without the permission, the click shows no new dialog and requests the permission with
        // code 0.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(launcher).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE);
        // Delivering the grant result is what opens the dialog.
        launcher.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();

        QDownloadDialog dialog = downloadDialog();
        RadioGroup videos = dialog.findViewById(R.id.radio_videos);
        assertEquals(2, videos.getChildCount());
        assertEquals(VIDEO, ((RadioButton) videos.getChildAt(0)).getText().toString());
        assertEquals("Stub video page.mp4",
                ((EditText) dialog.findViewById(R.id.edit_filename)).getText().toString());
        ((RadioButton) videos.getChildAt(1)).setChecked(true);
        DownloadEntry entry = download(dialog, "clip.mp4");
        assertEquals(hd, entry.url);
        assertEquals("clip.mp4", entry.name);
        // The file type follows the extension: .mp4 gives VIDEO here, and .mp3 gives MUSIC below.
        assertEquals(APPConfig.VIDEO, entry.type);

        // Recording the entry with the download manager takes the name clip.mp4, so the next
        // download with that name gets a numeric prefix and a dash.
        QDownloadManager.getInstance(app).newOrUpdate(entry);
        click(R.id.img_download);
        entry = download(downloadDialog(), "clip.mp4");
        assertTrue(entry.name, entry.name.matches("\\d+-clip\\.mp4"));
        // Without a new choice in the dialog, the first found video is used.
        assertEquals(VIDEO, entry.url);

        click(R.id.img_download);
        entry = download(downloadDialog(), "song.mp3");
        assertEquals(APPConfig.MUSIC, entry.type);

        click(R.id.img_download);
        dialog = downloadDialog();
        dialog.findViewById(R.id.text_download_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without starting any service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theBookmarkButtonSavesThePageOnce() {
        // Before any page has started, the bookmark button only shows a toast.
        click(R.id.img_bookmark);
        assertEquals("Page is loading", ShadowToast.getTextOfLatestToast());

        String url = "https://www.dailymotion.com/video/x7";
        open(url);
        click(R.id.img_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BookmarksDialog);
        // The dialog comes filled with a title for the page and with the page's address.
        assertEquals("Dailymotion", ((EditText) dialog.findViewById(R.id.title_edit)).getText().toString());
        assertEquals(url, ((EditText) dialog.findViewById(R.id.url_rdit)).getText().toString());
        dialog.findViewById(R.id.text_confirm).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        // Confirming stores the address as a site and shows the success toast.
        assertTrue(new QVideoSiteDao(app).isSiteUrlExist(url));
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());

        click(R.id.img_bookmark);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_confirm).performClick();
        TestSupport.idle();
        // A second save of the same address is refused: the dialog stays open, the exists toast
        // shows, and only one bookmark remains.
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.url_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new QVideoSiteDao(app).queryAll().size());
    }
}
