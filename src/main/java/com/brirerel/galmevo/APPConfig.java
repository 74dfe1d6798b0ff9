package com.brirerel.galmevo;

/**
 * Types a download entry can have. The notification for a completed entry opens the music tab for
 * MUSIC and the video tab for VIDEO.
 */
public class APPConfig {
    public static final String MUSIC = "music";
    public static final String VIDEO = "video";
}
