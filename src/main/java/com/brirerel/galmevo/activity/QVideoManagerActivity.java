/*
 * Hosts a two-tab pager of finished and in-progress downloads and keeps the download service bound
 * while the screen is in the foreground. The CURREUNT_ITEM extra picks the opening tab, and a
 * completed DownloadEntry under ENTRY is handed straight to QVideoPlayActivity when the finished
 * tab was requested. initView and onNewIntent apply the same rules, so a reused instance behaves
 * like a new one. The count of completed downloads drives a rating prompt and then share prompts
 * at fixed milestones, with progress kept in QSharedConfig, and a native banner ad fills the ad
 * container.
 */
package com.brirerel.galmevo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;
import com.brirerel.galmevo.dialog.QCommenDialog;
import com.brirerel.galmevo.fragment.FragmentVideoDownloadedVideo;
import com.brirerel.galmevo.fragment.FragmentVideoDownloading;
import com.welbera.library.adapter.base.util.ReCommandUtil;
import com.brirerel.galmevo.utils.QShareUtils;
import com.brirerel.galmevo.utils.QSharedConfig;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.entities.DownloadEntry;

import java.io.File;
import java.util.List;

public class QVideoManagerActivity extends BaseActivity implements View.OnClickListener {


    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Replaced in initView, where index 0 is the finished-videos tab and index 1 the downloading
     * tab, matching the positions in fragments.
     */
    private String[] titles = new String[2];
    private Fragment[] fragments = new Fragment[2];
    /**
     * Tab requested by the latest intent, kept as the raw extra: it may hold 1 while the pager
     * shows 0 because nothing is downloading.
     */
    private int currnetItem = 0;
    /**
     * Last result of the downloading-entries query, used only to decide whether tab 1 can be
     * shown.
     */
    private List<DownloadEntry> entries;





    /**
     * Set by the connection callback and null until onServiceConnected first runs, so callers of
     * getmService must allow for null.
     */
    private QDownloadService mService;
    /**
     * Holds bindService's return value, so unbind is attempted only for a binding that was
     * accepted.
     */
    private boolean bound;

    public QDownloadService getmService() {
        return mService;
    }

    /**
     * Binding is asynchronous: the service reference arrives here some time after bindService
     * returns.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to QDownloadService.MyBinder, so the service must return that
            // binder type or this throws.
            mService = ((QDownloadService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Each onResume binds once and the
     * paired onPause unbinds, so bindings do not pile up across resumes.
     */
    private void bindService() {
        Intent intent = new Intent(context, QDownloadService.class);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding made in onResume, also when the connect callback has not arrived yet,
     * for example when pause follows resume too quickly.
     */
    private void unbindPlayService() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }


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

    @Override
    protected void initialize() {
        setContentView(R.layout.activity_video_manage);
        // Only read here. initView needs the layout set above, and applies the tab once the pager
        // exists.
        currnetItem = getIntent().getIntExtra("CURREUNT_ITEM", 0);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.video_manage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragments = new Fragment[2];
        // Title order must match the fragment order below: position 0 is finished videos and
        // position 1 is downloading.
        titles = new String[]{getResources().getString(R.string.myvideos),
                getResources().getString(R.string.downloading),
        };
        fragments[0] = new FragmentVideoDownloadedVideo();
        fragments[1] = new FragmentVideoDownloading();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);


        // The adapter keeps references to these arrays, so later reassigning the activity's fields
        // would not reach it.
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), titles, fragments));
        // With only two pages, a limit of 1 keeps both fragments alive, so swiping between tabs
        // does not rebuild either list.
        viewPager.setOffscreenPageLimit(1);
        // The tab labels come from the adapter's getPageTitle, which upper-cases them.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);


        // Example: CURREUNT_ITEM 1 with a null or empty downloading list opens tab 0. With one
        // active download, it opens tab 1.
        if (currnetItem == 1) {
            entries = QDownloadManager.getInstance(context).queryAllDownloadingEntries();
            if (entries != null && entries.size() > 0) {
                viewPager.setCurrentItem(currnetItem);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {

            // Any other value, including the default 0, goes straight to the pager.
            viewPager.setCurrentItem(currnetItem);
        }

        // Runs on every creation, so a prompt can appear each time the screen opens until its
        // stored flag stops it.
        commentAndGuideShare();

        // A completed entry opens the player at once. The check uses the requested tab, not the
        // tab the pager ended up showing, and entries in any other status are ignored.
        DownloadEntry mEntry = (DownloadEntry)getIntent().getSerializableExtra("ENTRY");
        if(mEntry!=null){
            if(mEntry.status== DownloadEntry.DownloadStatus.completed){
                // The playable path is derived from the download config and the entry's name, not
                // read from the entry.
                File file = QDownloadConfig.getConfig().getDownloadFile(mEntry.name);
                if(currnetItem==0){
                    Intent intent = new Intent(activity , QVideoPlayActivity.class);
                    intent.putExtra("URL" , file.getAbsolutePath());
                    startActivity(intent);
                }
            }
        }
        initAds();
    }

    /**
     * The app_recommand view is hidden and ad_linear made visible before the request, so the
     * container shows empty until an ad arrives.
     */
    private void initAds() {
        LinearLayout ad_linear = (LinearLayout) findViewById(R.id.ad_linear);
        findViewById(R.id.app_recommand).setVisibility(View.GONE);
        ad_linear.setVisibility(View.VISIBLE);
        loadAds(ad_linear);
    }

    private void loadAds(final LinearLayout ad_linear) {
        // The listener captures this ad and the container. Only onAdLoaded changes the UI, so a
        // failed load leaves the container empty.
        final NativeBannerAd mNativeBannerAd = new NativeBannerAd(QVideoManagerActivity.this, "YOUR_PLACEMENT_ID");
        mNativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Renders the loaded ad into the HEIGHT_100 banner template. Each successful load
                // appends one more view to ad_linear.
                View adview = NativeBannerAdView.render(context, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);

                ad_linear.addView(adview);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        mNativeBannerAd.loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tab must be read from the new intent: getIntent still returns the intent that first
        // created the activity.
        currnetItem = intent.getIntExtra("CURREUNT_ITEM", 0);

        // As in initView, tab 1 is only honoured when something is still downloading. Otherwise
        // the finished tab is shown instead of an empty list.
        if (currnetItem == 1) {
            entries = QDownloadManager.getInstance(context).queryAllDownloadingEntries();
            if (entries != null && entries.size() > 0) {
                // Goes through setCurrentItem, which only forwards to the pager, so this matches
                // the direct pager call in initView.
                setCurrentItem(currnetItem);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {

            setCurrentItem(currnetItem);
        }
        // Same player hand-off as initView, driven by the new intent's ENTRY extra and the tab it
        // requested.
        DownloadEntry mEntry = (DownloadEntry)intent.getSerializableExtra("ENTRY");
        if(mEntry!=null){
            if(mEntry.status== DownloadEntry.DownloadStatus.completed){
                File file = QDownloadConfig.getConfig().getDownloadFile(mEntry.name);
                if(currnetItem==0){
                    Intent playIntent = new Intent(activity , QVideoPlayActivity.class);
                    playIntent.putExtra("URL" , file.getAbsolutePath());
                    startActivity(playIntent);
                }
            }
        }
    }

    /**
     * Returns the requested tab from the latest intent, default 0, which may differ from the page
     * actually visible.
     */
    public int getCurrnetItem() {
        return currnetItem;
    }

    /**
     * getItem hands back the activity's fixed fragment instances rather than creating new ones.
     */
    class PageAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private Fragment[] fragments;

        public PageAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 and 1 only, because getCount bounds the pager by the titles'
            // length, which must equal the fragments' length.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titles. With two titles, position 1 yields
            // titles[1] upper-cased.
            return titles[position % titles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }


    /**
     * Does nothing with zero completed downloads. Otherwise it shows the rating prompt until it
     * has been confirmed once, and only after that are share prompts considered.
     */
    private void commentAndGuideShare() {
        int size = QDownloadManager.getInstance(context).queryAllCompletedEntries().size();
        if (size >= 1) {

            if (!QSharedConfig.getInstance(activity).readBoolean("ISCOMMITER", false)) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(getResources().getString(R.string.comment_message))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                // Confirm opens the recommendation flow for this package and sets
                                // ISCOMMITER, which routes later calls to guideShare. Cancel
                                // writes nothing, so a declined rating prompt returns on the next
                                // opening.
                                ReCommandUtil.command(context, activity.getPackageName());
                                QSharedConfig.getInstance(activity).writeData("ISCOMMITER", true);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                myDialog.show();
            } else {

                // Reached only once ISCOMMITER was stored by an earlier opening. The opening that
                // confirms the rating does not also show a share prompt.
                guideShare();

            }
        }
    }

    /**
     * Shows one share prompt per completed-download bracket. SHARE_COUNT stores the lower bound of
     * the last bracket prompted, so each bracket prompts once whichever button is pressed. For
     * example, 7 completed downloads fall in the 5 bracket: the dialog shows if SHARE_COUNT is not
     * 5, both buttons write 5, and it will not show again until the count reaches 10.
     */
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void guideShare() {
        int size = QDownloadManager.getInstance(context).queryAllCompletedEntries().size();

        // Each bracket runs up to the next one's start: 10 counts as the 10 bracket and 20 as the
        // 20 bracket. Fewer than 5 completed downloads never prompts.
        if (size >= 5 && size < 10) {
            // Each branch follows one pattern: read the stored bracket, compare it with this
            // bracket's lower bound, and write that bound from either button. The default 0
            // matches no bracket, so the first qualifying bracket always prompts.
            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 5) {
                // The bracket's lower bound is formatted as a string into the share_flag message.
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "5"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                // The shared text is downloaded_share_text followed by the store
                                // page address built from this app's package name.
                                QShareUtils.shareText(activity, getResources().getString(R.string.downloaded_share_text) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 5);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                // Cancel records the bracket as well, so declining and sharing
                                // both silence it.
                                QSharedConfig.getInstance(context).writeData("SHARE_COUNT", 5);
                            }
                        })
                        .create();
                myDialog.show();
            }
        } else if (size >= 10 && size < 20) {
            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 10) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "10"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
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
                        })
                        .create();
                myDialog.show();
            }
        } else if (size >= 20 && size < 30) {
            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 20) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "20"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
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
                        })
                        .create();
                myDialog.show();
            }
        } else if (size >= 30 && size < 50) {
            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 30) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "30"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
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
                        })
                        .create();
                myDialog.show();
            }
        } else if (size >= 50 && size < 70) {
            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 50) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "50"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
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
                        })
                        .create();
                myDialog.show();
            }
        } else if (size >= 70 && size < 100) {
            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 70) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "70"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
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
                        })
                        .create();
                myDialog.show();
            }
        } else if (size >= 100) {

            int shareCount = QSharedConfig.getInstance(context).readInt("SHARE_COUNT", 0);
            if (shareCount != 100) {
                QCommenDialog myDialog = new QCommenDialog.Builder(context)
                        .setResourceId(R.drawable.img_rate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setButtonText(getResources().getString(R.string.tell_friend_now))
                        .setTitle(getResources().getString(R.string.amazing))
                        .setMessage(String.format(getResources().getString(R.string.share_flag), "100"))
                        .setOncommentListner(new QCommenDialog.CommentListner() {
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
                        })
                        .create();
                myDialog.show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CONVERT switches to the downloading tab whatever the result code.
        if (requestCode == AppConstant.REQUEST_CODE.CONVERT) {

            setCurrentItem(1);
        }
    }

    /**
     * Only moves the pager and does not update currnetItem, so getCurrnetItem keeps reporting the
     * requested tab.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }
}
