package com.galmevo.downloader.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * A bookmarked site. The id is made once when the bookmark is created and stays when its name or
 * url is edited.
 */
@DatabaseTable(tableName = "videosite")
public class VideoSiteEntry {

    @DatabaseField(id = true, columnName = "id")
    public String id;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "url")
    public String url;

    public VideoSiteEntry() {
    }

    public VideoSiteEntry(String name, String url) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.url = url;
    }
}
