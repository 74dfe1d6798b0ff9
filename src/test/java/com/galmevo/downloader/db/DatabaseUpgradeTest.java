/*
 * Checks that a database written by the version-1 helper is upgraded when the version-2 helper
 * opens it, and that DAO queries return null when the DAO or its table is missing. Each test
 * resets the singletons first, so the controller opens the database of the current application.
 * dropTables changes the file with raw SQL, bypassing the helpers' ORM.
 */
package com.galmevo.downloader.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.brirerel.galmevo.activity.QAddSpeedDialActivity;
import com.brirerel.galmevo.TestSupport;
import com.galmevo.downloader.db.dao.DownloadEntryDao;
import com.galmevo.downloader.db.dao.QDownloadEntryDao;
import com.galmevo.downloader.db.dao.QSpeedDialDao;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.db.dao.SpeedDialDao;
import com.galmevo.downloader.db.dao.VideoSiteDao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.sql.SQLException;
import java.util.List;

/**
 * A database written by the version-1 helper (OrmDBHelper), then opened by the program's
 * QOrmDBHelper (version 2) through QDBController.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void versionOne_keepsOnlySpeedDialsWithTheAddedSiteImage() throws Exception {
        // Reset so that the controller first used by queryAll opens the file this test's v1 helper
        // writes.
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        OrmDBHelper v1 = new OrmDBHelper(app);
        Dao<SpeedDialEntry, Integer> dials = v1.getDao(SpeedDialEntry.class);
        // Three speed dials: one whose image is SPEED_DIAL_IMAGE, one with a server path, one with
        // no image; only the first is expected to survive.
        dials.create(new SpeedDialEntry("Added", "https://added.example", QAddSpeedDialActivity.SPEED_DIAL_IMAGE));
        dials.create(new SpeedDialEntry("Server", "https://server.example", "/speeddial/server.png"));
        dials.create(new SpeedDialEntry("No image", "https://noimage.example", null));
        v1.getDao(VideoSiteEntry.class).create(new VideoSiteEntry("Bookmark", "https://bookmark.example"));
        // Closed so the version-2 helper opens the finished file.
        v1.close();

        // First use through the version-2 DAO opens the database and runs the upgrade.
        List<SpeedDialEntry> left = QSpeedDialDao.queryAll(app);
        assertEquals(1, left.size());
        assertEquals("https://added.example", left.get(0).url);
        // Video sites must come through the upgrade unchanged.
        assertEquals("Bookmark", new QVideoSiteDao(app).queryAll().get(0).name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(QOrmDBHelper.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // The database's stored version now equals DB_VERSION.
        assertEquals(QOrmDBHelper.DB_VERSION, db.getVersion());
        db.close();
    }

    private static void dropTables(Application app, String... tables) {
        // Opens the helpers' file by name with raw SQL.
        SQLiteDatabase db = app.openOrCreateDatabase(QOrmDBHelper.DB_NAME, 0, null);
        for (String t : tables) db.execSQL("DROP TABLE " + t);
        db.close();
    }

    @Test
    public void failedDownloadEntryQueries_giveNullInsteadOfNpe() {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the controller's helper by reflection with one whose getDao always throws, so
        // queryAll has no DAO to use.
        ReflectionHelpers.setField(QDBController.getInstance(app), "mDBhelper", new QOrmDBHelper(app) {
            @Override
            public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
                throw new SQLException("no dao");
            }
        });
        assertNull(new QDownloadEntryDao(app).queryAll());

        // Reset again so the real helper is used, and the table can be dropped after a row is
        // added.
        TestSupport.resetSingletons();
        QDownloadEntryDao dao = new QDownloadEntryDao(app);
        dao.add(new DownloadEntry("u", "p", "a", null));
        dropTables(app, "downloadentry");
        assertNull(dao.queryById("a"));
    }

    @Test
    public void plainDaos_failedIdQuery_givesNull() {
        // Clears DBController's static instance directly, so getInstance builds a new controller
        // for this application before its tables are dropped.
        ReflectionHelpers.setStaticField(DBController.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        DBController.getInstance(app);
        dropTables(app, "downloadentry", "speeddial", "videosite");
        assertNull(new DownloadEntryDao(app).queryById("a"));
        assertNull(new SpeedDialDao(app).queryById("a"));
        assertNull(new VideoSiteDao(app).queryById("a"));
    }
}
