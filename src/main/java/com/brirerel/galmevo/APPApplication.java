/*
 * Sets up process-wide state when the app starts. It stores itself in a static field for global
 * access, records the screen size and the heap limit, and builds the storage directory paths,
 * creating any folder that is missing. It then points the downloader configuration at the video
 * folder and starts the download engine and both ad SDKs. Other classes read these values through
 * getInstance() and the getters, which return null or zero until onCreate has run.
 */
package com.brirerel.galmevo;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.pelviro.DownloadEngine;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.brirerel.galmevo.activity.QVideoManagerActivity;
import com.brirerel.galmevo.utils.LogUtils;
import com.brirerel.galmevo.utils.QDeviceInfoUtils;
import com.brirerel.galmevo.utils.QDirectoryUtils;
import com.galmevo.downloader.QDownloadConfig;

import java.io.File;

public class APPApplication extends Application {
    /**
     * Set in onCreate and null until then, so getInstance() and getContext() return null if called
     * before the application is created.
     */
    private static APPApplication instance;
    private int screenWidth, screenHeight;
    private long maxMemory;
    /**
     * 应用程序存储根目录
     */
    private String BASE_PATH;
    /**
     * 应用文件目录
     */
    private String APP_PATH;
    /**
     * 下载目录
     */
    private String DOWNLOAD_PATH;
    /**
     * 视频目录
     */
    private String VIDEO_PATH;

    /**
     * DCIM-Camera存储目录
     */
    private String PICTURE_PATH;

    /**
     * Starts false and changes only through setDownLoading; nothing in this class reads it.
     */
    private boolean isDownLoading = false;

    public static APPApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so code reached from them can already use
        // getInstance().
        instance = this;
        LogUtils.init(this, "Galmevo", true);
        screenWidth = QDeviceInfoUtils.getScreenWidth(this);
        screenHeight = QDeviceInfoUtils.getScreenHeight(this);
        initMemorySize();
        initDir();
        DownloadEngine.getInstance().init();
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes kept in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    /**
     * Derives every path from the default storage root. A root of /storage/x gives APP_PATH
     * /storage/x/Q_browser, VIDEO_PATH /storage/x/Q_browser/Q_browser and DOWNLOAD_PATH
     * /storage/x/Q_browser/download, while PICTURE_PATH sits under the public DCIM folder.
     */
    public  void initDir() {
        BASE_PATH = QDirectoryUtils.getDefaultStoragePath(this);
        APP_PATH = BASE_PATH + File.separator + "Q_browser";
        LogUtils.i("应用存储根目录:" + APP_PATH);
        VIDEO_PATH = APP_PATH + File.separator + "Q_browser";
        DOWNLOAD_PATH = APP_PATH + File.separator + "download";
        PICTURE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
        //创建目录【如果不存在】
        File dir = new File(APP_PATH);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; it returns false rather than throwing
            // when creation fails.
            dir.mkdirs();
        }
        dir = new File(VIDEO_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(DOWNLOAD_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(PICTURE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The downloader saves into VIDEO_PATH. The setters below change only the fields here and
        // neither create folders nor update this config.
        QDownloadConfig.getConfig().setDownloadDir(new File(VIDEO_PATH));
        QDownloadConfig.getConfig().setaClass(QVideoManagerActivity.class);
        QDownloadConfig.getConfig().setLogo(R.mipmap.ic_launcher);
    }

    private void initMemorySize() {
        maxMemory = Runtime.getRuntime().maxMemory();
        // Integer division truncates to whole megabytes; a limit of 268435456 bytes logs as 256MB.
        LogUtils.i("最大申请内存:" + Long.toString(maxMemory / (1024 * 1024)) + "MB");
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {
        this.maxMemory = maxMemory;
    }

    public String getBASE_PATH() {
        return BASE_PATH;
    }

    public void setBASE_PATH(String BASE_PATH) {
        this.BASE_PATH = BASE_PATH;
    }

    public String getAPP_PATH() {
        return APP_PATH;
    }

    public void setAPP_PATH(String APP_PATH) {
        this.APP_PATH = APP_PATH;
    }

    public String getDOWNLOAD_PATH() {
        return DOWNLOAD_PATH;
    }

    public void setDOWNLOAD_PATH(String DOWNLOAD_PATH) {
        this.DOWNLOAD_PATH = DOWNLOAD_PATH;
    }

    public String getVIDEO_PATH() {
        return VIDEO_PATH;
    }

    public void setVIDEO_PATH(String VIDEO_PATH) {
        this.VIDEO_PATH = VIDEO_PATH;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }

    public Context getContext() {
       return instance;
    }

    public String getPicturePath(){
        return PICTURE_PATH;
    }
}
