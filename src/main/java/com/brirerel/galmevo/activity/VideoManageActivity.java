/*
 * Shows completed and in-progress downloads on two tabs, keeps a binding to the download service
 * while in the foreground, and prompts for rating or sharing based on how many downloads have
 * completed. The requested tab arrives as the CURREUNT_ITEM extra, either in the starting intent
 * or in later ones through onNewIntent. Tab 1 is shown only while the download manager reports
 * downloading entries. A completed DownloadEntry passed as ENTRY opens VideoPlayActivity with its
 * file path when tab 0 was requested. The rate and share prompts are gated by the ISCOMMITER and
 * SHARE_COUNT preferences.
 */
package com.brirerel.galmevo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;
import com.brirerel.galmevo.dialog.CommenDialog;
import com.brirerel.galmevo.fragment.FragmentVideoDownloadedVideo;
import com.brirerel.galmevo.fragment.FragmentVideoDownloading;
import com.welbera.library.adapter.base.util.ReCommandUtil;
import com.brirerel.galmevo.utils.LogUtils;
import com.brirerel.galmevo.utils.QShareUtils;
import com.brirerel.galmevo.utils.QSharedConfig;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.entities.DownloadEntry;

import java.io.File;
import java.util.List;

/**
 * 视频下载管理
 */
public class VideoManageActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout mTabLayout;
    /**
     * Titles and fragments share indexes: index 0 is the completed-downloads page and index 1 the
     * downloading page. initView replaces both arrays before building the adapter.
     */
    private String[] mTitles = new String[2];
    private Fragment[] fragments = new Fragment[2];
    //标记当前项
    private int currnetItem = 0;

    /**
     * Holds the last result of queryAllDownloadingEntries and is read only to decide whether tab 1
     * may be shown.
     */
    private List<DownloadEntry> entries;

    /**
     * Set only by onServiceConnected, not by bindService, so it is null until the service connects
     * after the first onResume.
     */
    private QDownloadService mService;
    /**
     * True only when bindService reported success, so unbindPlayService unbinds only a binding
     * that was accepted.
     */
    private boolean bound;

    /**
     * Callers must handle null, because the value is set only once onServiceConnected has run.
     */
    public QDownloadService getmService() {
        return mService;
    }

    private ServiceConnection connection = new ServiceConnection() {

        // Nothing is reset here, so mService keeps the last service it was given.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // The cast requires QDownloadService's binder to be a QDownloadService.MyBinder; any other
        // binder type throws ClassCastException here.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VideoManageActivity.this.mService = ((QDownloadService.MyBinder) service).getService();
        }
    };

    //绑定下载服务
    private void bindService() {
        Intent intent = new Intent(context, QDownloadService.class);
        // bindService returns false when the service cannot be bound, and in that case onPause
        // skips unbinding.
        bound = context.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    //解绑下载服务
    private void unbindPlayService() {
        // Releases the binding made in onResume, also when its connection callback has not
        // arrived yet.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Pairs with onPause, so each binding made on resume is released at the next pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindPlayService();
    }

    /**
     * Reads the requested tab from CURREUNT_ITEM, defaulting to 0 when the extra is absent.
     * initView and onNewIntent read currnetItem to pick the page.
     */
    @Override
    protected void initialize() {
        setContentView(R.layout.activity_video_manage);
        currnetItem = getIntent().getIntExtra("CURREUNT_ITEM", 0);
    }

    @Override
    protected void initView() {
        LogUtils.i("Vitime1===" + System.currentTimeMillis());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.video_manage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow finishes the activity instead of navigating to a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // PageAdapter receives these arrays by reference, so their element order fixes the tab
        // order.
        fragments = new Fragment[2];
        mTitles = new String[]{getResources().getString(R.string.myvideos), getResources().getString(R.string.downloading)};
        fragments[0] = new FragmentVideoDownloadedVideo();
        fragments[1] = new FragmentVideoDownloading();
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), mTitles, fragments));
        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(1);
        // The tab labels come from PageAdapter.getPageTitle, so they show in upper case.
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // For example, CURREUNT_ITEM 1 with a null or empty downloading list shows tab 0.
        // currnetItem stays 1, so getCurrnetItem still returns 1 and the ENTRY check below does
        // not open the player.
        if (currnetItem == 1) {
            entries = QDownloadManager.getInstance(context).queryAllDownloadingEntries();
            if (entries != null && entries.size() > 0) {
                viewPager.setCurrentItem(currnetItem);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {
            viewPager.setCurrentItem(currnetItem);
        }
        // The rate or share prompt is chosen from the completed-download count every time initView
        // runs.
        commentAndGuideShare();
        DownloadEntry de = (DownloadEntry) getIntent().getSerializableExtra("ENTRY");
        // A completed entry passed as "ENTRY" opens the player only when tab 0 was requested. The
        // file path comes from the entry name through QDownloadConfig.
        if (de != null && de.status == DownloadEntry.DownloadStatus.completed) {
            File mFile = QDownloadConfig.getConfig().getDownloadFile(de.name);
            if (currnetItem == 0) {
                Intent intent = new Intent(activity, VideoPlayActivity.class);
                intent.putExtra("URL", mFile.getAbsolutePath());
                startActivity(intent);
            }
        }
        initAds();
    }

    /**
     * Creates a smart-banner AdView in code, requests its ad and appends it to the ad_linear
     * container.
     */
    private void initAds() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.ad_linear);
        AdView mAdView = new AdView(this);
        AdSize mAdSize = AdSize.SMART_BANNER;
        String mAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // The unit id and size are both set before loadAd, because the ad request needs them.
        mAdView.setAdUnitId(mAdId);
        mAdView.setAdSize(mAdSize);
        mAdView.loadAd(new AdRequest.Builder().build());
        // Each call appends another banner to ad_linear, and initView calls it once.
        mLayout.addView(mAdView);
    }

    /**
     * Reads extras from the delivered intent argument. setIntent is not called, so getIntent()
     * still returns the intent the activity started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        currnetItem = intent.getIntExtra("CURREUNT_ITEM", 0);
        // As in initView, tab 1 opens only while something is downloading; otherwise tab 0.
        if (currnetItem == 1) {
            entries = QDownloadManager.getInstance(context).queryAllDownloadingEntries();
            if (entries != null && entries.size() > 0) {
                setCurrentItem(currnetItem);
            } else {
                // Same effect as setCurrentItem(0): a request for tab 1 with nothing downloading
                // falls back to tab 0, while currnetItem keeps the value 1.
                viewPager.setCurrentItem(0);
            }
        } else {
            setCurrentItem(currnetItem);
        }
        // Repeats the ENTRY handling from initView, so each new intent that carries a completed
        // entry with tab 0 starts another player.
        DownloadEntry de = (DownloadEntry) intent.getSerializableExtra("ENTRY");
        if (de != null && de.status == DownloadEntry.DownloadStatus.completed) {
            File mFile = QDownloadConfig.getConfig().getDownloadFile(de.name);
            if (currnetItem == 0) {
                Intent mIntent = new Intent(activity, VideoPlayActivity.class);
                mIntent.putExtra("URL", mFile.getAbsolutePath());
                startActivity(mIntent);
            }
        }
    }

    /**
     * Returns the requested tab, which can differ from the visible page when tab 1 was requested
     * with nothing downloading.
     */
    public int getCurrnetItem() {
        return currnetItem;
    }

    /**
     * Serves fragments and titles by position from the two arrays it is given. The arrays must
     * line up index for index.
     */
    class PageAdapter extends FragmentPagerAdapter {

        private String[] mTiles;
        private Fragment[] fragments;

        public PageAdapter(FragmentManager fm, String[] mTiles, Fragment[] fragments) {
            super(fm);
            this.mTiles = mTiles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a fragment only when it has none yet for this
            // position. getCount bounds the positions it passes.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo wraps the position; with two titles, position 3 gives title 1.
            // toUpperCase uses the default locale.
            return mTiles[position % mTiles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // The count comes from the titles array, so the fragments array needs at least as many
            // entries.
            return mTiles.length;
        }
    }

    /**
     * With at least one completed download, shows the rating dialog until ISCOMMITER is true, and
     * only after that hands over to guideShare. With zero completed downloads nothing is shown.
     */
    private void commentAndGuideShare() {
        List<DownloadEntry> entries = QDownloadManager.getInstance(context).queryAllCompletedEntries();
        int count = entries.size();
        if (count >= 1) {
            if (!QSharedConfig.getInstance(activity).readBoolean("ISCOMMITER", false)) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setTitle(getResources().getString(R.string.amazing)).
                        setMessage(getResources().getString(R.string.comment_message)).
                        setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                // Passes this package name to ReCommandUtil.command and then
                                // records ISCOMMITER. Later visits therefore skip this dialog and
                                // go on to guideShare.
                                ReCommandUtil.command(context, activity.getPackageName());
                                QSharedConfig.getInstance(activity).writeData("ISCOMMITER", true);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                // Only dismisses the dialog and writes no flag, so the dialog
                                // appears again the next time initView runs.
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                guideShare();
            }
        }
    }

    /**
     * Picks a tier from the completed-download count and shows one share dialog per tier. Each
     * branch compares SHARE_COUNT with its own tier value and stores that value on confirm and on
     * cancel. Branches are checked in order, so a boundary count belongs to the lower tier: 10
     * matches tier 5 and 20 matches tier 10. For example, with 12 completed and SHARE_COUNT 5, 5
     * != 10, so the dialog shows and 10 is stored; it stays hidden until the count reaches 21.
     * Counts 1 to 4 show nothing.
     */
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void guideShare() {
        List<DownloadEntry> entries = QDownloadManager.getInstance(context).queryAllCompletedEntries();
        int count = entries.size();
        if (count >= 5 && count <= 10) {
            // The default of 0 matches no tier, so the first qualifying tier shows its dialog.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (share_count != 5) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "5")).setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                // Shares downloaded_share_text followed by a store address built
                                // from this package name.
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                // Because the tier is stored on confirm and on cancel alike,
                                // either choice hides this tier's dialog afterwards.
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 5);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 5);
                            }
                        }).create().show();
            }
        } else if (count >= 10 && count <= 20) {
            // Counts 11 to 20 land here, since 10 already matched the branch above.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            // The test is inequality, so a stored value from any other tier, higher or lower, lets
            // this dialog show.
            if (share_count != 10) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "10"))
                        .setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 10);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 10);
                            }
                        }).create().show();
            }

        } else if (count >= 20 && count <= 30) {
            // Counts 21 to 30 land here.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (share_count != 20) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "20")).
                        setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 20);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 20);
                            }
                        }).create().show();
            }

        } else if (count >= 30 && count <= 50) {
            // Counts 31 to 50 land here.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (share_count != 30) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "30")).
                        setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 30);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 30);
                            }
                        }).create().show();
            }

        } else if (count >= 50 && count <= 70) {
            // Counts 51 to 70 land here.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (share_count != 50) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "50")).
                        setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 50);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 50);
                            }
                        }).create().show();
            }

        } else if (count >= 70 && count <= 100) {
            // Counts 71 to 100 land here.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (share_count != 70) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "70")).
                        setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 70);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 70);
                            }
                        }).create().show();
            }

        } else if (count >= 100) {
            // Only counts above 100 reach this branch, since 100 matched the branch above.
            int share_count = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (share_count != 100) {
                new CommenDialog.Builder(context).
                        setResourceId(R.drawable.img_rate).
                        setCancelable(false).
                        setCanceledOnTouchOutside(false).
                        setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing)).
                        setMessage(String.format(getResources().getString(R.string.share_flag), "100")).
                        setOncommentListner(new CommenDialog.CommentListner() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 100);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 100);
                            }
                        }).create().show();
            }
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for CONVERT switches to tab 1, whatever the result code.
        if (requestCode == AppConstant.REQUEST_CODE.CONVERT) {
            setCurrentItem(1);
        }
    }

    /**
     * Called by onNewIntent and onActivityResult as well as from outside. viewPager is assigned in
     * initView, so this needs initView to have run.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }
}
