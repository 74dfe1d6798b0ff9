package com.galmevo.downloader.notify;

import com.galmevo.downloader.entities.DownloadEntry;

import java.util.Observable;
import java.util.Observer;

/**
 * Told of every status the download service posts, on the main thread.
 */
public abstract class QDataWatcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof DownloadEntry) {
            notifyUpdate((DownloadEntry) data);
        }
    }

    public abstract void notifyUpdate(DownloadEntry entry);
}
