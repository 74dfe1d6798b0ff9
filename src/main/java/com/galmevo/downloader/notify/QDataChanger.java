package com.galmevo.downloader.notify;

import android.content.Context;

import com.galmevo.downloader.db.dao.QDownloadEntryDao;
import com.galmevo.downloader.entities.DownloadEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * Keeps the entries the service has handled in memory, so every screen sees the same instance,
 * stores each status posted and tells the watchers.
 */
public class QDataChanger extends Observable {

    private static QDataChanger instance;

    private final QDownloadEntryDao mDownloadEntryDao;
    private final LinkedHashMap<String, DownloadEntry> mOperatedEntries = new LinkedHashMap<>();

    private QDataChanger(Context context) {
        mDownloadEntryDao = new QDownloadEntryDao(context);
    }

    public static synchronized QDataChanger getInstance(Context context) {
        if (instance == null) {
            instance = new QDataChanger(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A cancelled entry is dropped from memory and from the table; any other status is kept and
     * saved.
     */
    public void postStatus(DownloadEntry entry) {
        synchronized (this) {
            if (entry.status == DownloadEntry.DownloadStatus.cancelled) {
                mOperatedEntries.remove(entry.id);
                mDownloadEntryDao.delete(entry);
            } else {
                mOperatedEntries.put(entry.id, entry);
                mDownloadEntryDao.add(entry);
            }
        }
        setChanged();
        notifyObservers(entry);
    }

    public synchronized void addToOperatedEntryMap(String id, DownloadEntry entry) {
        mOperatedEntries.put(id, entry);
    }

    public synchronized void removeOperatedEntry(String id) {
        mOperatedEntries.remove(id);
    }

    public synchronized boolean containsDownloadEntry(String id) {
        return mOperatedEntries.containsKey(id);
    }

    public synchronized DownloadEntry queryDownloadEntryById(String id) {
        return mOperatedEntries.get(id);
    }

    /**
     * Entries stopped part way, by a pause or an error, which the service may start again.
     */
    public synchronized ArrayList<DownloadEntry> queryAllRecoverableEntries() {
        ArrayList<DownloadEntry> entries = new ArrayList<>();
        for (DownloadEntry entry : mOperatedEntries.values()) {
            if (entry.status == DownloadEntry.DownloadStatus.paused || entry.status == DownloadEntry.DownloadStatus.error) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
