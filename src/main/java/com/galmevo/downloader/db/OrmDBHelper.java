/*
 * Opens the SQLite database named by DB_NAME at version DB_VERSION, creating a table for each of
 * four entity classes when the database is first made. An upgrade reruns that same creation step.
 * Tables that already exist are skipped, so only missing tables are added and existing ones are
 * not altered. A SQLException during creation is logged and swallowed, so the helper still opens.
 */
package com.galmevo.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brirerel.galmevo.utils.LogUtils;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;

import java.sql.SQLException;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    public static final String DB_NAME = "DB_NAME";
    /**
     * Raising this number makes the framework call onUpgrade when it opens a database stored at a
     * lower version.
     */
    public static final int DB_VERSION = 1;

    private Context context;

    /**
     * This constructor leaves the context field null; only the single-argument constructor sets
     * it.
     */
    public OrmDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public OrmDBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // The tables are created in this order; if one call throws, the tables after it are
            // skipped and the catch only logs the message.
            TableUtils.createTableIfNotExists(connectionSource, DownloadEntry.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchHistoryEntry.class);
            TableUtils.createTableIfNotExists(connectionSource, SpeedDialEntry.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoSiteEntry.class);

        } catch (SQLException e) {
            LogUtils.i("SQLException===" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade only adds tables that do not exist yet.
        onCreate(db, connectionSource);
    }
}
