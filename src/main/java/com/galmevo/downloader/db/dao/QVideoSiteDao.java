package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.galmevo.downloader.db.QDBController;
import com.galmevo.downloader.entities.VideoSiteEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps the video-site table through QDBController. SQL errors are printed or traced rather than
 * thrown.
 */
public class QVideoSiteDao {
	private Context context;

	public QVideoSiteDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * to save a videosite
	 * @param entry
	 */
	public void add(VideoSiteEntry entry) {
		try {
			// A row with the same id is overwritten; otherwise a new row is inserted.
			QDBController.getInstance(context).getVideoSiteDao().createOrUpdate(entry);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * to delete a videosite
	 * @param entry
	 */
	public void delete(VideoSiteEntry entry) {
		try {
			QDBController.getInstance(context).getVideoSiteDao().delete(entry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * to check to see videosite exist in db by site url (for example youtube url: https://www.youtube.com/watch?v=Fp7eEe5-MM4&t )
	 * @param url
	 * @return true/false
	 */
	public boolean isSiteUrlExist(String url) {
		try {
			List<VideoSiteEntry> queryForEq = QDBController.getInstance(context).getVideoSiteDao().queryForEq(
					"url", url);
			// An exact match on the url column; any number of matching rows counts as existing.
			return queryForEq != null && queryForEq.size() != 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * to check videosite title (e.g. Linkin park - one more time) is exist in db
	 * @param name
	 * @return true/false
	 */
	public boolean isnameExist(String name) {
		try {
			List<VideoSiteEntry> queryForEq = QDBController.getInstance(context).getVideoSiteDao().queryForEq(
					"name", name);
			return queryForEq != null && queryForEq.size() != 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	public VideoSiteEntry queryById(String id) {
		List<VideoSiteEntry> queryForEq = null;
		try {
			queryForEq = QDBController.getInstance(context).getVideoSiteDao()
					.queryForEq("id", id);
			// No row with this id returns null.
			if (queryForEq==null||queryForEq.size() == 0) {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return queryForEq == null ? null : queryForEq.get(0);
	}

	/**
	 * 
	 * @return list of videosite entries
	 */
	public List<VideoSiteEntry> queryAll() {
		try {
			return QDBController.getInstance(context).getVideoSiteDao().queryForAll();
		} catch (SQLException e) {
			QTrace.e(e.getMessage());
			return null;
		}
	}
	
}
