/*
 * Wraps the download-entry DAO from QDBController with add, delete, existence checks and lookups,
 * fetching the DAO again on every call with the stored Context. SQL failures never propagate:
 * writes only print the stack trace, existence checks then answer true, and queries answer null.
 * The two completed-entry methods build on queryAll and keep entries whose status is completed and
 * whose file still exists on disk. That file is located through QDownloadConfig by the entry's
 * name.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.brirerel.galmevo.utils.LogUtils;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.db.QDBController;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QDownloadEntryDao {
	private Context context;

	public QDownloadEntryDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * to save a Download
	 * @param downloadentry
	 */
	public void add(DownloadEntry downloadentry) {
		try {
			// createOrUpdate inserts a new row or updates the row with the same id, so calling add
			// twice with one entry leaves a single row.
			QDBController.getInstance(context).getDownloadEntryDao().createOrUpdate(downloadentry);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * to delete a Download
	 * @param downloadentry
	 */
	public void delete(DownloadEntry downloadentry) {
		try {
			QDBController.getInstance(context).getDownloadEntryDao().delete(downloadentry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * to check to see Download entry exist in db by site url (for example youtube url: https://www.youtube.com/watch?v=Fp7eEe5-MM4&t )
	 * @param url
	 * @return true/false
	 */
	public boolean isSiteUrlExist(String url) {
		try {
			List<DownloadEntry> queryForEq = QDBController.getInstance(context).getDownloadEntryDao().queryForEq(
					"url", url);
			// Any match, even several rows with the same URL, gives true; an empty result gives
			// false.
			return queryForEq != null && queryForEq.size() != 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after a SQLException, so a failed query reports the URL as already present.
		return true;
	}

	/**
	 * to check video title (e.g. Linkin park - one more time) is exist in db
	 * @param name
	 * @return true/false
	 */
	public boolean isnameExist(String name) {
		try {
			List<DownloadEntry> queryForEq = QDBController.getInstance(context).getDownloadEntryDao().queryForEq(
					"name", name);
			return queryForEq != null && queryForEq.size() != 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns the first row whose id column equals the argument, or null when none matches.
	 */
	public DownloadEntry queryById(String id) {
		List<DownloadEntry> queryForEq = null;
		try {
			queryForEq = QDBController.getInstance(context).getDownloadEntryDao()
					.queryForEq("id", id);
			if (queryForEq==null||queryForEq.size() == 0) {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If queryForEq threw, the variable is still null here, so a failure also yields null.
		return queryForEq == null ? null : queryForEq.get(0);
	}

	/**
	 * 
	 * @return list of download entries
	 */
	public ArrayList<DownloadEntry> queryAll() {
		try {
			// Returns null, not an empty list, when the query fails, so callers must check for
			// null.
			return (ArrayList<DownloadEntry>) QDBController.getInstance(context).getDownloadEntryDao().queryForAll();
		} catch (SQLException e) {
			QTrace.e(e.getMessage());
			return null;
		}
	}

	/**
	 * 
	 * @return list of completed download entries
	 */

	public ArrayList<DownloadEntry> queryAllCompletedEntries() {
		ArrayList<DownloadEntry> dataList = new ArrayList<DownloadEntry>();
		List<DownloadEntry> queryForAll = queryAll();
		// A null result from a failed queryAll leaves dataList empty rather than returning null.
		if (queryForAll != null&&queryForAll.size()>0) {
			for (DownloadEntry downloadEntry : queryForAll) {
				if (downloadEntry.status == DownloadEntry.DownloadStatus.completed) {
					// Completed entries whose file is gone are only logged and left out; their
					// rows stay in the database.
					if (QDownloadConfig.getConfig().getDownloadFile(downloadEntry.name).exists()) {
						dataList.add(downloadEntry);
					}else {
						LogUtils.i("Not  exists");
						LogUtils.i("entry.name===="+downloadEntry.name);
					}
				}
			}
		}
		return dataList;
	}
	/**
	 * 
	 * @return list of completed download entries
	 */

	public ArrayList<DownloadEntry> queryAllCompletedEntriesByVideo() {
		ArrayList<DownloadEntry> dataList = new ArrayList<DownloadEntry>();
		List<DownloadEntry> queryForAll = queryAll();
		if (queryForAll != null&&queryForAll.size()>0) {
			for (DownloadEntry downloadEntry : queryForAll) {
				// Applies the same status and file checks as queryAllCompletedEntries, so both
				// return the same entries.
				if (downloadEntry.status == DownloadEntry.DownloadStatus.completed) {
					if (QDownloadConfig.getConfig().getDownloadFile(downloadEntry.name).exists()) {
						dataList.add(downloadEntry);
					}else {
						LogUtils.i("Not  exists");
						LogUtils.i("entry.name===="+downloadEntry.name);
					}
				}
			}
		}
		return dataList;
	}
}
