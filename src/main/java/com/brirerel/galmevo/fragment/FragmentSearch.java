/*
 * Runs an in-app browser screen that turns typed text into an address or a web search, loads it in
 * a DownloadWebView, and offers to download media the page exposes. The web view reports load
 * progress, the page's start address and whether a download is possible through the
 * DownloadAniAnalysisCallback methods, which show or hide the download icon and its pop-up tab. A
 * tap on the icon checks the address and storage permission, then asks the web view to download;
 * the found video comes back through downloadVideoCallback, which shows a dialog and queues the
 * chosen file with QDownloadManager. A queued download triggers a dot animation toward the host
 * activity's more button, and a native banner ad fills the ad container.
 */
package com.brirerel.galmevo.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviro.DataDownloadVideo;
import com.pelviro.DownloadWebView;
import com.pelviro.YTBContainsUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.brirerel.galmevo.APPConfig;
import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.HomeLaunchActivity;
import com.brirerel.galmevo.activity.QSearchResultActivity;
import com.brirerel.galmevo.base.BaseFragment;
import com.brirerel.galmevo.dialog.QDownloadDialog;
import com.brirerel.galmevo.utils.QSystemUtils;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.entities.DownloadEntry;

/**
 * @Description Search
 */

public class FragmentSearch extends BaseFragment
        implements View.OnClickListener, DownloadWebView.DownloadAniAnalysisCallback {
    /**
     * Host activity, cast to HomeLaunchActivity in loadAnim, so this fragment only works inside
     * that activity.
     */
    private Activity activity;
    private RelativeLayout root;
    private DownloadWebView mWebView;
    private ProgressBar progressBar;
    private ImageView img_download,
            img_tab_close;
    private RelativeLayout
            linear_tabdownload;
    /**
     * Holds the address last passed to search, and is overwritten with the page start address
     * whenever the web view enables download; onClick tests it before downloading.
     */
    private String url = "";
    /**
     * Set by the web view each time a page starts loading; it gates the YouTube checks in the
     * handler, setDownloadEnable and onClick.
     */
    private String pageStartUrl = "";
    private TextView text_search;
    private TextView text_tabdownload;

    @Override
    protected void initialize() {
        // Reads the optional "URL" argument; with no arguments url stays the empty string rather
        // than null.
        initLayout(R.layout.fragment_search);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("URL");
        }
    }

    @Override
    protected void initView() {
        root = (RelativeLayout) findView(R.id.root);
        text_search = (TextView) findView(R.id.text_search);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        // Progress runs on a 0 to 100 scale, matching the values progressNum expects.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        img_download = (ImageView) findView(R.id.img_download);
        img_download.setOnClickListener(this);
        mWebView = (DownloadWebView) findView(R.id.webview);
        // The web view needs the activity and this fragment as its callback before it loads
        // anything, so both are set here during view setup.
        mWebView.setActivity(activity);
        mWebView.setCallback(this);
        findView(R.id.search_linear).setOnClickListener(this);
        linear_tabdownload = (RelativeLayout) findView(R.id.linear_tabdownload);
        text_tabdownload = (TextView) findView(R.id.text_tabdownload);
        text_tabdownload.setOnClickListener(this);
        img_tab_close = (ImageView) findView(R.id.img_tab_close);
        img_tab_close.setOnClickListener(this);
        findView(R.id.img_refresh).setOnClickListener(this);
        // Runs after every view is found, so the download icon and tab start hidden until a page
        // reports something downloadable.
        setDownloadUnable();
        initADs();
    }

    @Override
    public void UnableDownload() {
        setDownloadUnable();
    }

    @Override
    public void enableDownload() {
        // Passes the page start address, so setDownloadEnable stores it in url and checks it
        // alongside pageStartUrl.
        setDownloadEnable(pageStartUrl);
    }

    @Override
    public void progressNum(int progress) {
        // The bar is shown for any value below 100 and hidden only at exactly 100, so a fresh page
        // load brings it back after a finished one.
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void pageStartUrl(String pageStartUrl) {
        this.pageStartUrl = pageStartUrl;
    }

    @Override
    public void downloadVideoCallback(DataDownloadVideo download) {
        // Without storage permission it only asks (REQUEST_STORAGE_VIMEO) and drops this video;
        // the user has to trigger the download again after granting.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstant.PERMISSION.REQUEST_STORAGE_VIMEO);
            return;
        }
        final QDownloadDialog downloadDialog = new QDownloadDialog(context, download);
        downloadDialog.Myshow();
        downloadDialog.setOnclickListner(new QDownloadDialog.OnclickListner() {
            @Override
            public void Download(Dialog pop, String url, String fileName) {
                pop.dismiss();
                // Looks up an existing entry by file name alone, so two downloads with the same
                // name collide even when their addresses differ.
                DownloadEntry downloadEntry = QDownloadManager.getInstance(context).queryDownloadEntry(fileName);
                String fileType;
                // Only the .mp3 extension counts as music; every other name, including an empty
                // extension, is filed as video.
                if (fileName.endsWith(".mp3")) {
                    fileType = APPConfig.MUSIC;
                } else {
                    fileType = APPConfig.VIDEO;
                }
                if (downloadEntry != null) {
                    // A file with this name is already queued, so prefix it with a timestamp
                    fileName = System.currentTimeMillis() + "-" + fileName;
                }
                // The target path is derived from the possibly prefixed name, so a renamed
                // duplicate, such as clip.mp4 becoming the current milliseconds plus "-clip.mp4",
                // gets its own file.
                QDownloadManager.getInstance(context).add(new DownloadEntry(url, QDownloadConfig.getConfig().getDownloadPath(fileName), fileName, fileType));
                // SUCCESS starts the dot animation toward the more button.
                mHandler.sendEmptyMessage(AppConstant.WHAT.SUCCESS);
            }

            @Override
            public void cancel(Dialog pop, String url) {
                pop.dismiss();
            }
        });
    }

    /**
     * Message codes: SUCCESS queued download, HAVEN/XNXX/SOUNDCLOUD video found, UNDOWNLOAD
     * disable download.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AppConstant.WHAT.SUCCESS:
                    loadAnim();
                    break;
                case AppConstant.WHAT.HAVEN:
                case AppConstant.WHAT.XNXX:
                case AppConstant.WHAT.SOUNDCLOUD:
                    // On YouTube pages the found-video messages are ignored entirely: no toast, no
                    // tab and no icon pulse.
                    if (!TextUtils.isEmpty(pageStartUrl) && (pageStartUrl.contains("youtube.com") || pageStartUrl.contains("youtu.be"))) {
                        return;
                    }
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.find_video_url), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 10);
                    toast.show();
                    showDwnloadTab();
                    // Keyframes 1, 2, 2, 1 over 1000 ms make the icon grow to double size, hold,
                    // then shrink back to normal.
                    ObjectAnimator.ofFloat(img_download, "scaleX", 1, 2, 2, 1).setDuration(1000).start();
                    ObjectAnimator.ofFloat(img_download, "scaleY", 1, 2, 2, 1).setDuration(1000).start();
                    break;
                case AppConstant.WHAT.UNDOWNLOAD:
                    setDownloadUnable();
                    break;
            }
        }
    };

    private void initADs() {
        LinearLayout linearLayout = (LinearLayout) findView(R.id.ad_linear);
        // Hides the recommendation view so the ad container alone occupies that spot.
        findView(R.id.app_recommand).setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        loadAds(linearLayout);
    }

    public WebView getmWebView() {
        return mWebView;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before initView has found the web
        // view.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the web view before the fragment's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }

    public void search(String url) {
        this.url = url;
        if (!TextUtils.isEmpty(this.url)) {
            if (this.url.contains("http://") || this.url.contains("https://")) {
                String[] temp;
                temp = this.url.split("http(?=s?://)", 2);
                this.url = "http" + temp[1];
            } else {
                if (this.url.startsWith("www.")) {
                    this.url = "http://" + url;
                } else {
                    // Any other text becomes a search query, percent-encoded, so "cats dogs" is
                    // sent as q=cats%20dogs with 20 results requested.
                    this.url = "https://www.google.com/search?num=20&q=" + Uri.encode(this.url);
                }
            }
        } else {
            // Empty or null input opens the search engine's home page.
            this.url = "https://www.google.com";
        }

        // Both views may still be null if search is called before initView, so each is updated
        // only when present.
        if (text_search != null) {
            text_search.setText(this.url);
        }
        if (mWebView != null) {
            mWebView.setUrl(this.url);
        }

    }

    /**
     * Makes the icon visible and clickable and shows the tab, then hides only the tab after 3000
     * ms; the icon stays until setDownloadUnable runs.
     */
    private void showDwnloadTab() {
        img_download.setVisibility(View.VISIBLE);
        linear_tabdownload.setVisibility(View.VISIBLE);
        img_download.setEnabled(true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linear_tabdownload.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Stores the address in url, then hides the controls for YouTube pages, blob: addresses, ad
     * links and listed hosts.
     */
    private void setDownloadEnable(String url) {
        this.url = url;
        // The YouTube tests use pageStartUrl, while blob addresses, ad links and the listed hosts
        // are tested on the address passed in.
        if ((pageStartUrl.contains("youtube.com")) || pageStartUrl.contains("youtu.be") || url.startsWith("blob:")
                || url.contains("/ad?") || url.equals("https://www.vine.co/") || url.contains("dailymotion.com/cdn")
        ) {
            setDownloadUnable();
        } else if (url.contains("gifshow.com") ) {
            // UI changes are posted through runOnUiThread so they run on the main thread whichever
            // thread delivered the callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDwnloadTab();
                    ObjectAnimator.ofFloat(img_download, "scaleX", 1, 2, 2, 1).setDuration(1500).start();
                    ObjectAnimator.ofFloat(img_download, "scaleY", 1, 2, 2, 1).setDuration(1500).start();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDwnloadTab();
                    ObjectAnimator.ofFloat(img_download, "scaleX", 1, 2, 2, 1).setDuration(1500).start();
                    ObjectAnimator.ofFloat(img_download, "scaleY", 1, 2, 2, 1).setDuration(1500).start();
                }
            });
        }
    }

    /**
     * Public so the host can clear the download controls; the null checks let it run before the
     * views exist.
     */
    public void setDownloadUnable() {
        if (img_download != null) {
            img_download.setEnabled(false);
            img_download.setVisibility(View.GONE);
        }
        if (linear_tabdownload != null) {
            linear_tabdownload.setVisibility(View.GONE);
        }
    }


    private void loadAnim() {
        // Creates a temporary dot view each time, so every queued download adds and later removes
        // its own view.
        final ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.img_message_dot);
        root.addView(imageView);
        imageView.bringToFront();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts the dot 60 dp in from the right edge of the screen and 60 dp down from the top of
        // the root layout.
        params.setMargins(screenWidth - QSystemUtils.dp2px(context, 60), QSystemUtils.dp2px(context, 60), 0, 0);
        imageView.setLayoutParams(params);
        Handler handler = new Handler();
        // The 200 ms delay lets the new view be laid out before its position is animated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves the dot over 800 ms to 30 pixels left of the horizontal centre and 50 dp
                // above the bottom edge.
                imageView.animate().x(screenWidth / 2 - 30).y(screenHeight - QSystemUtils.dp2px(context, 50))
                        .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(800L).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The dot is removed as soon as it arrives; after a further 300 ms the
                        // activity's more button pulses for 500 ms.
                        root.removeView(imageView);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator.ofFloat(((HomeLaunchActivity) activity).getImg_more(), "scaleX", 1, 2, 2, 1)
                                        .setDuration(500)
                                        .start();
                                ObjectAnimator.ofFloat(((HomeLaunchActivity) activity).getImg_more(), "scaleY", 1, 2, 2, 1)
                                        .setDuration(500)
                                        .start();
                            }
                        }, 300);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }, 200);

    }

    /**
     * Shown instead of downloading when the current or start address matches YTBContainsUtils.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Warning")
                .setMessage("Due to copyright issue. content can not be downloaded")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_download:
            case R.id.text_tabdownload:
                // Both the stored address and the page start address are checked, so either one
                // matching blocks the download.
                if (!TextUtils.isEmpty(url) && YTBContainsUtils.isContainsYTB(url)) {
                    showAlertDialog();
                    return;
                }
                if (!TextUtils.isEmpty(pageStartUrl) && YTBContainsUtils.isContainsYTB(pageStartUrl)) {
                    showAlertDialog();
                    return;
                }
                // Uses REQUEST_STORAGE_SEARCH here, REQUEST_STORAGE_VIMEO in downloadVideoCallback;
                // the click is dropped and must be repeated after granting.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstant.PERMISSION.REQUEST_STORAGE_SEARCH);
                    return;
                }
                // The web view carries out the download request; storage permission is already
                // granted at this point.
                mWebView.doDownload();
                break;
            case R.id.img_refresh:
                mWebView.reload();
                break;
            case R.id.img_tab_close:
                // Closes only the pop-up tab; the download icon stays available.
                linear_tabdownload.setVisibility(View.GONE);
                break;
            case R.id.search_linear:
                // Clears the download controls before leaving, so they only reappear once the next
                // page reports a downloadable video.
                setDownloadUnable();
                Intent intent = new Intent(activity, QSearchResultActivity.class);
                // SEARCH_URL is matched in onActivityResult.
                startActivityForResult(intent, AppConstant.REQUEST_CODE.SEARCH_URL);
                break;
        }
    }

    /**
     * Lets the host start a download directly, skipping the address and permission checks that
     * onClick performs.
     */
    public void doDownload() {
        mWebView.doDownload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the search request is handled; the returned "URL" extra
        // goes through the same normalising as any other search.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppConstant.REQUEST_CODE.SEARCH_URL) {
                String url = data.getStringExtra("URL");
                search(url);
            }
        }
    }


    /**
     * The rendered banner, 100 height units tall, is added to the container only when an ad loads;
     * on error the container is left empty.
     */
    private void loadAds(final LinearLayout ad_linear) {
        final NativeBannerAd mNativeBannerAd = new NativeBannerAd(context, "YOUR_NATIVE_BANNER_PLACEMENT_ID");
        mNativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeBannerAdView.render(context, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
                ad_linear.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        mNativeBannerAd.loadAd();
    }

    /**
     * Exposes the last page start address reported by the web view, or the empty string if no page
     * has started yet.
     */
    public String getPageStartUrl() {
        return pageStartUrl;
    }
}
