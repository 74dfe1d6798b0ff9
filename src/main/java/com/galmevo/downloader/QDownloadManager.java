/*
 * Process-wide entry point for screens. add, pause and resume become intents for QDownloadService,
 * observers are passed to QDataChanger, and stored entries are read through QDownloadEntryDao.
 * startService is delivered later, so state read right after a command may not show it yet. A
 * lookup by id prefers the copy QDataChanger holds in memory over the stored row.
 */
package com.galmevo.downloader;

import android.content.Context;
import android.content.Intent;

import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.db.dao.QDownloadEntryDao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.notify.QDataChanger;
import com.galmevo.downloader.notify.QDataWatcher;

import java.io.File;
import java.util.ArrayList;

/**
 * What screens use of the download library: hands entries to QDownloadService and reads them back
 * from memory and from the table.
 */
public class QDownloadManager {

    private static QDownloadManager instance;

    private final Context context;
    private final QDataChanger mDataChanger;
    private final QDownloadEntryDao mDownloadEntryDao;

    private QDownloadManager(Context context) {
        this.context = context;
        mDataChanger = QDataChanger.getInstance(context);
        mDownloadEntryDao = new QDownloadEntryDao(context);
    }

    public static synchronized QDownloadManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity. The first
            // caller fixes the instance for the life of the process.
            instance = new QDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Action codes are the ones QDownloadService.doAction reads: 1 add, 2 pause, 3 resume.
     */
    private void sendAction(DownloadEntry entry, int action) {
        Intent intent = new Intent(context, QDownloadService.class);
        // The service receives the entry and the action under these two keys.
        intent.putExtra("key_download_entry", entry);
        intent.putExtra("key_download_action", action);
        context.startService(intent);
    }

    public void add(DownloadEntry entry) {
        sendAction(entry, 1);
    }

    public void pause(DownloadEntry entry) {
        sendAction(entry, 2);
    }

    public void resume(DownloadEntry entry) {
        sendAction(entry, 3);
    }

    public void addObserver(QDataWatcher watcher) {
        mDataChanger.addObserver(watcher);
    }

    public void removeObserver(QDataWatcher watcher) {
        mDataChanger.deleteObserver(watcher);
    }

    public void newOrUpdate(DownloadEntry entry) {
        // Writes to the table only; no intent goes to the service.
        mDownloadEntryDao.add(entry);
    }

    /**
     * The instance in memory when the service has handled the entry, else the stored row.
     */
    public DownloadEntry queryDownloadEntry(String id) {
        DownloadEntry entry = mDataChanger.queryDownloadEntryById(id);
        if (entry == null) {
            entry = mDownloadEntryDao.queryById(id);
        }
        return entry;
    }

    /**
     * Stored entries not completed yet.
     */
    public ArrayList<DownloadEntry> queryAllDownloadingEntries() {
        ArrayList<DownloadEntry> entries = new ArrayList<>();
        // Completed rows are filtered out here, in memory, over every stored row. A null result
        // from the DAO gives an empty list.
        ArrayList<DownloadEntry> all = mDownloadEntryDao.queryAll();
        if (all != null) {
            for (DownloadEntry entry : all) {
                if (entry.status != DownloadEntry.DownloadStatus.completed) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    public ArrayList<DownloadEntry> queryAllCompletedEntries() {
        return mDownloadEntryDao.queryAllCompletedEntries();
    }

    public ArrayList<DownloadEntry> queryAllCompletedEntriesByVideo() {
        return mDownloadEntryDao.queryAllCompletedEntriesByVideo();
    }

    /**
     * Removes the entry from the table and from memory, and its file when deleteFile is set.
     */
    public void deleteDownloadEntry(boolean deleteFile, DownloadEntry entry) {
        // The stored row and the in-memory copy are dropped first. No intent is sent, so the
        // service is not asked to stop a running download of this entry. A failed file delete is
        // not reported.
        mDownloadEntryDao.delete(entry);
        mDataChanger.removeOperatedEntry(entry.id);
        if (deleteFile && entry.path != null) {
            File file = new File(entry.path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
