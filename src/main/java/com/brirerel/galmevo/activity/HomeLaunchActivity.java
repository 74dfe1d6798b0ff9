/*
 * Runs a two-page browser shell: page 0 is the home fragment and page 1 is the web-view fragment,
 * and the toolbar buttons and back key move between the pages and through the web view's history.
 * A "URL" extra on the launch or a new intent, or a search from the home fragment, goes through
 * onSearch, which switches to page 1 and loads it. The bookmark button reads the current page's
 * start URL, suggests a name, and saves the confirmed entry through the site DAO. A granted
 * storage permission resumes the browser fragment's pending download.
 */
package com.brirerel.galmevo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.galmevo.APPApplication;
import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;
import com.brirerel.galmevo.dialog.BookmarksDialog;
import com.brirerel.galmevo.dialog.QDialogMore;
import com.brirerel.galmevo.fragment.FragmentMain;
import com.brirerel.galmevo.fragment.FragmentSearch;
import com.pelviro.ToastUtil;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.entities.VideoSiteEntry;

/**
 * Implements the home fragment's search callback, so searches typed on page 0 arrive in onSearch.
 */
public class HomeLaunchActivity extends BaseActivity implements FragmentMain.OnSearchListener,
        View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Array index equals pager position: 0 is fragmentMain and 1 is fragmentSearch.
     */
    private Fragment[] fragments;
    private FragmentMain fragmentMain;
    private FragmentSearch fragmentSearch;
    private ImageView img_previous;
    private ImageView img_next;
    private ImageView img_more;// 更多

    @Override
    protected void initialize() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Home has nothing to go back to, so previous is disabled, while next leads back
                // to the browser page. On the browser page, previous stays enabled because it can
                // always fall back to home. Next is turned off only if the web view has no
                // forward history.
                if (position == 0) {
                    img_previous.setEnabled(false);
                    img_next.setEnabled(true);
                } else if (position == 1) {
                    img_previous.setEnabled(true);
                    if (!fragmentSearch.getmWebView().canGoForward()) {
                        img_next.setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // After a recreation the pager reuses the fragments the manager restored under its tags,
        // so the fields must point at those, not at new unattached ones.
        Fragment restoredMain = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        Fragment restoredSearch = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        fragmentMain = restoredMain != null ? (FragmentMain) restoredMain : new FragmentMain();
        fragmentSearch = restoredSearch != null ? (FragmentSearch) restoredSearch : new FragmentSearch();
        fragments = new Fragment[]{fragmentMain, fragmentSearch};

        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), fragments));
        // With only two pages, a limit of one keeps the other page always in range, so neither
        // fragment's view, and so not the web view's state, is torn down while switching.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);

        // Both arrow buttons start disabled to match page 0, which is selected before any page
        // change fires the listener.
        img_previous = (ImageView) findViewById(R.id.img_previous);
        img_previous.setOnClickListener(this);
        img_previous.setEnabled(false);

        img_next = (ImageView) findViewById(R.id.img_next);
        img_next.setOnClickListener(this);
        img_next.setEnabled(false);

        img_more = (ImageView) findViewById(R.id.img_more);
        img_more.setOnClickListener(this);

        findViewById(R.id.img_home).setOnClickListener(this);
        findViewById(R.id.img_bookmark).setOnClickListener(this);

    }

    /**
     * Returns the more button, which is null until initView has run.
     */
    public ImageView getImg_more() {
        return img_more;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing or empty extra leaves the home page showing.
        String url = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(url)) {
            onSearch(url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("URL");
        if (!TextUtils.isEmpty(url)) {
            onSearch(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bookmark:
                saveBookMarks();

                break;
            case R.id.img_home:
                // Download is disabled on the browser fragment before leaving it, as the previous
                // button also does.
                fragmentSearch.setDownloadUnable();
                viewPager.setCurrentItem(0);
                break;
            case R.id.img_next:
                // On home, next only moves to the browser page; there it steps forward in history,
                // or disables itself when none is left.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                } else if (fragmentSearch.getmWebView().canGoForward()) {
                    fragmentSearch.getmWebView().goForward();
                } else {
                    img_next.setEnabled(false);
                }
                break;
            case R.id.img_previous:
                // Next is re-enabled first because going back either creates forward history or
                // returns home, where next leads to the browser page.
                img_next.setEnabled(true);
                fragmentSearch.setDownloadUnable();
                if (fragmentSearch.getmWebView().canGoBack()) {
                    fragmentSearch.getmWebView().goBack();
                    String customUserAgent = fragmentSearch.getmWebView().getSettings().getUserAgentString();
                    // After stepping back, the page is reloaded only when the web view's user
                    // agent string is exactly this literal.
                    if (!TextUtils.isEmpty(customUserAgent) && customUserAgent.equals("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>")) {
                        fragmentSearch.getmWebView().reload();
                    }
                } else {
                    // With no history left, previous falls back to the home page, as the back key
                    // does.
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.img_more:
                // Opens the more dialog with this activity as its host.
                new QDialogMore(activity).myShow();
                break;
        }

    }

    /**
     * Reloads whatever page the browser fragment's web view is showing.
     */
    public void refresh() {
        fragmentSearch.getmWebView().reload();
    }

    public void exit() {
        // Only the positive button finishes the activity; cancel just dismisses the dialog, so the
        // user stays where they were.
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getResources().getString(R.string.exit))
                .setMessage(getResources().getString(R.string.exit_sure))
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void saveBookMarks() {

        // An empty start URL means the browser has no page under way, so nothing is bookmarked and
        // a toast is shown.
        String url = fragmentSearch.getPageStartUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(context, "Page is loading");
            return;
        }

        // The suggested name comes from the first substring in this chain that the URL contains,
        // so order decides ties; for example, a URL containing both "vimeo.com" and "youtube.com"
        // is named "ViJS". Matching is on the whole string, query included, and a URL with no
        // match leaves the name null for the dialog.
        String name = null;
        if (url.contains("twitter.com")) {
            name = "Twitter";
        } else if (url.contains("vimeo.com")) {
            name = "ViJS";
        } else if (url.contains("vuclip.com")) {
            name = "Vuclip";
        } else if (url.contains("funnyordie.com")) {
            name = "Funnyordie";
        } else if (url.contains("liveleak.com")) {
            name = "Liveleak";
        } else if (url.contains("tune.pk")) {
            name = "Tune.pk";
        } else if (url.contains("facebook.com")) {
            name = "Facebook";
        } else if (url.contains("instagram.com")) {
            name = "Instagram";
        } else if (url.contains("vshow.me")) {
            name = "Vshow";
        } else if (url.contains("flipagram.com")) {
            name = "Flipagram";
        } else if (url.contains("dailymotion.com")) {
            name = "Dailymotion";
        } else if (url.contains("xnxx.com") || url.contains("xnxx.org") || url.contains("xnxx.co")) {
            name = "Xnxx";
        } else if (url.contains("xvideos.com")) {
            name = "Xvideos";
        } else if (url.contains("pornhub.com")) {
            name = "Pornhub";
        } else if (url.contains("xhamster.com")) {
            name = "xhamster";
        } else if (url.contains("youporn.com")) {
            name = "youporn";
        } else if (url.contains("vine.com")) {
            name = "Vine";
        } else if (url.contains("youtube.com")) {
            name = "Youtube";
        }

        BookmarksDialog bookmarksDialog = new BookmarksDialog(context, name, url);
        // The callback receives the name and URL as confirmed in the dialog, which may differ from
        // the suggestion.
        bookmarksDialog.Myshow(new BookmarksDialog.OnResultListner() {
            @Override
            public void OnResult(Dialog dialog, String name, String url) {
                QVideoSiteDao videoSiteDao = new QVideoSiteDao(context);
                // A duplicate URL returns before dismiss, so the dialog stays open for the user to
                // change it.
                if (videoSiteDao.isSiteUrlExist(url)) {
                    ToastUtil.showLongToast(context,
                            getResources().getString(R.string.url_exist));
                    return;
                }

                VideoSiteEntry videoSiteEntry = new VideoSiteEntry(name, url);
                videoSiteDao.add(videoSiteEntry);

                dialog.dismiss();
                ToastUtil.showLongToast(context,
                        getResources().getString(R.string.add_success));
                //发送更新书签列表的广播
                Intent intent = new Intent("BOOKMARKS_UPDATE");
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On home, back opens the exit dialog and is consumed, so only the dialog's confirm
        // finishes the activity.
        if (viewPager.getCurrentItem() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit();
                return true;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (fragmentSearch.getmWebView().canGoBack()) {
                    fragmentSearch.getmWebView().goBack();
                    String customUserAgent = fragmentSearch.getmWebView().getSettings().getUserAgentString();
                    if (!TextUtils.isEmpty(customUserAgent) && customUserAgent.equals("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>")) {
                        fragmentSearch.getmWebView().reload();
                    }
                } else {
                    viewPager.setCurrentItem(0);
                }
                // On the browser page back is handled here; other keys go to the default handling.
                return true;
            }
        }
        // Keys other than back reach the default handling, as does any key on home except back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSearch(String url) {
        // The page switches before loading. The null check covers a call that arrives before
        // initView has set the field.
        viewPager.setCurrentItem(1);
        if (fragmentSearch != null) {
            fragmentSearch.search(url);
        }
    }

    /**
     * Serves the fixed fragments by position. FragmentPagerAdapter calls getItem only when the
     * manager holds no fragment under the position's tag, which is why initView looks up restored
     * fragments first.
     */
    class PageAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        public PageAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_STORAGE_SEARCH is the storage request. A grant creates the app directory and then
        // resumes the pending download. A denial asks again through requestSdcardFailed, which
        // reuses that code, so a later grant comes back here.
        if (requestCode == AppConstant.PERMISSION.REQUEST_STORAGE_SEARCH) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                APPApplication.getInstance().initDir();
                fragmentSearch.doDownload();
            } else {
                // A denial requests the read permission even though the request being answered may
                // have been for another storage permission.
                requestSdcardFailed(AppConstant.PERMISSION.REQUEST_STORAGE_SEARCH, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch. Confirm requests the
     * permission again with the given code, and cancel does nothing, leaving the download pending.
     */
    public void requestSdcardFailed(final int code, final String permission) {
        new MaterialDialog.Builder(activity)
                .title(R.string.Permission)
                .content(R.string.Permission_tips)
                .positiveText(R.string.confirm)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission}, code);
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }
}
