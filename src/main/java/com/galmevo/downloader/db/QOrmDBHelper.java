/*
 * Opens the app's SQLite database through ORMLite and keeps its tables in step with the entity
 * classes. On first creation it makes the download, search-history, speed-dial and video-site
 * tables. On a version change it reruns that creation, and for the step from version 1 to 2 it
 * also calls the speed-dial DAO's website upgrade with the stored context.
 */
package com.galmevo.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brirerel.galmevo.utils.LogUtils;
import com.galmevo.downloader.db.dao.QSpeedDialDao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;

import java.sql.SQLException;

public class QOrmDBHelper extends OrmLiteSqliteOpenHelper {
	public static final String DB_NAME = "DB_NAME";
	/**
	 * Raising this value makes Android call onUpgrade with the old and new versions the next time
	 * the database is opened.
	 */
	public static final int DB_VERSION = 2;

	private Context context;
	public QOrmDBHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);

		this.context = context;
	}

	public QOrmDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Each call skips a table that already exists, so onUpgrade can rerun this without
		// dropping data; a SQLException is only logged, and the tables after the failing one are
		// left uncreated.
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					DownloadEntry.class);
			TableUtils.createTableIfNotExists(connectionSource,SearchHistoryEntry.class);
            TableUtils.createTableIfNotExists(connectionSource,SpeedDialEntry.class);
            TableUtils.createTableIfNotExists(connectionSource,VideoSiteEntry.class);
		} catch (SQLException e) {
			LogUtils.i("SQLException===" + e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		onCreate(db, connectionSource);
		LogUtils.i("===onUpgrade===");
		// Only the exact 1-to-2 step runs the speed-dial upgrade; any other version pair gets
		// table creation alone.
		if(oldVersion == 1 && newVersion == 2){
			QSpeedDialDao.upgradeNetWebsites(context);
		}
	}
}
