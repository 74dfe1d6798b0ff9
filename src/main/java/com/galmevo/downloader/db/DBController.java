/*
 * Keeps one shared controller that opens the app database through OrmDBHelper and hands out one
 * cached ORMLite Dao per entity type. The first getInstance call builds the helper and opens a
 * writable database. Later calls return that same object, whatever context they pass. Each getter
 * asks the helper for its Dao only while its field is still null, then reuses the stored Dao.
 */
package com.galmevo.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;

import java.sql.SQLException;

public class DBController {

    /**
     * Set once by getInstance and never cleared in this class, so the helper and the database it
     * opened stay in use after that first call.
     */
    private static DBController instance;

    private SQLiteDatabase mDB;
    private OrmDBHelper mDBhelper;
    private Dao<VideoSiteEntry, String> videoSiteDao;
    private Dao<SpeedDialEntry, Integer> speeddialDao;
    private Dao<DownloadEntry, String> downloadEntryDao;
    private Dao<SearchHistoryEntry, String> searchHistoryDao;

    /**
     * Only the context from the first call reaches the helper; the argument on later calls is
     * ignored.
     */
    public static DBController getInstance(Context context) {
        if (instance == null) {
            instance = new DBController(context);
        }
        return instance;
    }

    private DBController(Context c){
        mDBhelper = new OrmDBHelper(c);
        // Asking for the writable database here makes the helper run onCreate or onUpgrade at
        // construction rather than on first Dao use.
        mDB = mDBhelper.getWritableDatabase();
    }

    /**
     * Asks the helper only while the field is null; if getDao throws, the field stays null and the
     * next call asks again.
     */
    public Dao<VideoSiteEntry, String> getVideoSiteDao() throws SQLException {
        if (videoSiteDao == null) {
            videoSiteDao = mDBhelper.getDao(VideoSiteEntry.class);
        }
        return videoSiteDao;
    }

    /**
     * Same lazy caching as the other getters, for the Integer-keyed SpeedDialEntry Dao.
     */
    public Dao<SpeedDialEntry, Integer> getSpeeddialDao() throws SQLException {
        if (speeddialDao == null) {
            speeddialDao = mDBhelper.getDao(SpeedDialEntry.class);
        }
        return speeddialDao;
    }

    /**
     * Like the other getters this one throws. On failure it leaves the field unset, so the next
     * call tries again.
     */
    public Dao<DownloadEntry, String> getDownloadEntryDao() throws SQLException {
        if (downloadEntryDao == null) {
            downloadEntryDao = mDBhelper.getDao(DownloadEntry.class);
        }
        return downloadEntryDao;
    }

    public Dao<SearchHistoryEntry, String> getSearchHistoryDao() throws SQLException {
        if (searchHistoryDao == null) {
            searchHistoryDao = mDBhelper.getDao(SearchHistoryEntry.class);
        }
        return searchHistoryDao;
    }
}
