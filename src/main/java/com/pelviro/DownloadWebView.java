package com.pelviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bean.DataUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Browser view that watches what a page loads: every address is tested against
 * DownloadEngine's patterns, and the matches of the current page are kept until the next page
 * starts. doDownload hands them on through the callback.
 */
public class DownloadWebView extends WebView {

    public interface DownloadAniAnalysisCallback {
        void UnableDownload();

        void enableDownload();

        void progressNum(int progress);

        void pageStartUrl(String pageStartUrl);

        void downloadVideoCallback(DataDownloadVideo download);
    }

    private Activity activity;
    private DownloadAniAnalysisCallback callback;
    private String pageStartUrl = "";
    private String pageTitle = "";
    /**
     * Video addresses found on the current page, in the order they were loaded, each once.
     */
    private final List<DataUrl> dataUrls = new ArrayList<>();

    public DownloadWebView(Context context) {
        super(context);
        init();
    }

    public DownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(DownloadConfig.COMMEN_UA);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links stay in this view; the agent is switched before the request goes out.
                setUserAgent(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setUserAgent(url);
                pageStartUrl = url;
                pageTitle = "";
                dataUrls.clear();
                if (callback != null) {
                    callback.pageStartUrl(url);
                    callback.UnableDownload();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                findVideo(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (callback != null) {
                    callback.progressNum(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle = title;
            }
        });
    }

    /**
     * The dailymotion agent on dailymotion pages, the common one elsewhere.
     */
    private void setUserAgent(String url) {
        String userAgent = url != null && url.contains(DownloadWebUrl.DAILYMOTION)
                ? DownloadConfig.DAILIMOTION_UA : DownloadConfig.COMMEN_UA;
        getSettings().setUserAgentString(userAgent);
    }

    /**
     * Keeps a new address that matches a pattern and reports that the page can be downloaded.
     */
    private void findVideo(String url) {
        if (url == null || !PatternMatchUtils.isVideo(url, DownloadEngine.getInstance().getPatterns())) {
            return;
        }
        for (DataUrl dataUrl : dataUrls) {
            if (url.equals(dataUrl.getUrl())) {
                return;
            }
        }
        dataUrls.add(new DataUrl(url, null, null, null));
        if (callback != null) {
            callback.enableDownload();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(DownloadAniAnalysisCallback callback) {
        this.callback = callback;
    }

    public void setUrl(String url) {
        setUserAgent(url);
        loadUrl(url);
    }

    /**
     * Hands the current page's videos on; with none found there is nothing to hand on.
     */
    public void doDownload() {
        if (callback == null || dataUrls.isEmpty()) {
            return;
        }
        DataDownloadVideo download = new DataDownloadVideo();
        download.setVideoname(pageTitle);
        download.setWebsite(pageStartUrl);
        download.setDataUrls(new ArrayList<>(dataUrls));
        callback.downloadVideoCallback(download);
    }
}
