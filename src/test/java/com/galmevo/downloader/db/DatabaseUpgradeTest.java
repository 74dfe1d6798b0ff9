package com.galmevo.downloader.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.brirerel.galmevo.activity.QAddSpeedDialActivity;
import com.brirerel.galmevo.TestSupport;
import com.galmevo.downloader.db.dao.QSpeedDialDao;
import com.galmevo.downloader.db.dao.QVideoSiteDao;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.entities.VideoSiteEntry;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A database written by the version-1 helper (OrmDBHelper), then opened by the program's
 * QOrmDBHelper (version 2) through QDBController.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void versionOne_keepsOnlySpeedDialsWithTheAddedSiteImage() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        OrmDBHelper v1 = new OrmDBHelper(app);
        Dao<SpeedDialEntry, Integer> dials = v1.getDao(SpeedDialEntry.class);
        dials.create(new SpeedDialEntry("Added", "https://added.example", QAddSpeedDialActivity.SPEED_DIAL_IMAGE));
        dials.create(new SpeedDialEntry("Server", "https://server.example", "/speeddial/server.png"));
        dials.create(new SpeedDialEntry("No image", "https://noimage.example", null));
        v1.getDao(VideoSiteEntry.class).create(new VideoSiteEntry("Bookmark", "https://bookmark.example"));
        v1.close();

        List<SpeedDialEntry> left = QSpeedDialDao.queryAll(app);
        assertEquals(1, left.size());
        assertEquals("https://added.example", left.get(0).url);
        assertEquals("Bookmark", new QVideoSiteDao(app).queryAll().get(0).name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(QOrmDBHelper.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(QOrmDBHelper.DB_VERSION, db.getVersion());
        db.close();
    }
}
