package com.galmevo.downloader;

import java.io.File;

/**
 * Settings of the download library. The application sets the download folder, the screen that
 * download notifications open and their icon.
 */
public class QDownloadConfig {

    private static QDownloadConfig config;

    private File downloadDir;
    /**
     * At most this many tasks run at once; later entries wait for a free slot.
     */
    private int maxDownloadTasks = 3;
    /**
     * Restarts of a failed download before its slot is given up.
     */
    private int maxRetryCount = 3;
    /**
     * Whether entries left downloading when the service stopped start again with it.
     */
    private boolean recoverDownloadWhenStart = false;
    private Class<?> aClass;
    private int logo;

    private QDownloadConfig() {
    }

    public static synchronized QDownloadConfig getConfig() {
        if (config == null) {
            config = new QDownloadConfig();
        }
        return config;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public File getDownloadFile(String name) {
        return new File(downloadDir, name);
    }

    public String getDownloadPath(String name) {
        return getDownloadFile(name).getAbsolutePath();
    }

    public int getMaxDownloadTasks() {
        return maxDownloadTasks;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public boolean isRecoverDownloadWhenStart() {
        return recoverDownloadWhenStart;
    }

    /**
     * The screen a download notification opens; it reads the "ENTRY" and "CURREUNT_ITEM" extras.
     */
    public Class<?> getaClass() {
        return aClass;
    }

    public void setaClass(Class<?> aClass) {
        this.aClass = aClass;
    }

    /**
     * Icon of the download notifications.
     */
    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
