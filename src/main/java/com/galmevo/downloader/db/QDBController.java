/*
 * Provides one process-wide holder for the ORMLite database helper, and builds and caches one DAO
 * per entity table the first time each is asked for. Callers get the instance through getInstance,
 * then ask it for the DAO they need. The helper and all four DAOs are shared by every caller of
 * the instance.
 */
package com.galmevo.downloader.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;

import java.sql.SQLException;

public class QDBController {
    private Dao<SpeedDialEntry, Integer> speeddialDao;
    private Dao<DownloadEntry, String> downloadEntryDao;
    private Dao<VideoSiteEntry, String> videoSiteDao;
    private Dao<SearchHistoryEntry, String> searchHistoryDao;
	private static QDBController instance;

	private QOrmDBHelper mDBhelper;

	private QDBController(Context context) {
		if (mDBhelper == null) {
			mDBhelper = new QOrmDBHelper(context);
		}
	}

	/**
	 * Only the context from the first call builds the helper; contexts passed on later calls are
	 * ignored, and the existing instance is returned unchanged.
	 */
	public static synchronized QDBController getInstance(Context context) {
		synchronized (QDBController.class) {
			if (instance == null) {
				instance = new QDBController(context);
			}
		}
		return instance;
	}

	/**
	 * A null field means no DAO has been fetched yet; once set, the same DAO object is returned on
	 * every later call without going back to the helper.
	 */
	public Dao<VideoSiteEntry, String> getVideoSiteDao() throws SQLException {
        if (videoSiteDao == null) {
            videoSiteDao = mDBhelper.getDao(VideoSiteEntry.class);
        }
        return videoSiteDao;
    }
	
	public Dao<SpeedDialEntry, Integer> getSpeeddialDao() throws SQLException {
		if (speeddialDao == null) {
			speeddialDao = mDBhelper.getDao(SpeedDialEntry.class);
		}
		return speeddialDao;
	}

	/**
	 * Like the other getters, a SQLException is thrown to the caller. A later call retries.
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
