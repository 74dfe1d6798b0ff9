package com.galmevo.downloader.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A site tile added on the home page. The id is the url, so one url is one tile.
 */
@DatabaseTable(tableName = "speeddial")
public class SpeedDialEntry {

    @DatabaseField(id = true, columnName = "id")
    public String id;
    @DatabaseField(columnName = "name")
    public String title;
    @DatabaseField(columnName = "url")
    public String url;
    /**
     * Image of the tile, a path inside the assets.
     */
    @DatabaseField(columnName = "path")
    public String path;

    public SpeedDialEntry() {
    }

    public SpeedDialEntry(String title, String url, String path) {
        this.id = url;
        this.title = title;
        this.url = url;
        this.path = path;
    }
}
