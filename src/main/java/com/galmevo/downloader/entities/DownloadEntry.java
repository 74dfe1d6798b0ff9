package com.galmevo.downloader.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One download: where it comes from, where it goes and how far it got. The id is the file name,
 * so a name already in use finds the entry that holds it.
 */
@DatabaseTable(tableName = "downloadentry")
public class DownloadEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum DownloadStatus {
        idle, waiting, connecting, downloading, paused, cancelled, completed, error
    }

    @DatabaseField(id = true, columnName = "id")
    public String id;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "path")
    public String path;
    @DatabaseField(columnName = "type")
    public String type;
    @DatabaseField(columnName = "status")
    public DownloadStatus status = DownloadStatus.idle;
    @DatabaseField(columnName = "percent")
    public int percent;
    /**
     * Restarts made after an error; the service stops retrying at QDownloadConfig's maximum.
     */
    @DatabaseField(columnName = "retry")
    public int retry;
    /**
     * Set when the server answered that it serves byte ranges, so a paused download goes on from
     * currentLength instead of from the start.
     */
    @DatabaseField(columnName = "isSupportRange")
    public boolean isSupportRange;
    @DatabaseField(columnName = "currentLength")
    public int currentLength;
    @DatabaseField(columnName = "totalLength")
    public int totalLength;

    /**
     * Selection in the downloading list's delete mode; not stored.
     */
    public boolean isChecked;

    public DownloadEntry() {
    }

    public DownloadEntry(String url, String path, String name, String type) {
        this.id = name;
        this.url = url;
        this.path = path;
        this.name = name;
        this.type = type;
    }

    /**
     * Forgets the progress, so the next start downloads from the first byte.
     */
    public void reset() {
        currentLength = 0;
        totalLength = 0;
        percent = 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadEntry && id != null && id.equals(((DownloadEntry) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
