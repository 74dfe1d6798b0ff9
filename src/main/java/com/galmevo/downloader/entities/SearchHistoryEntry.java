package com.galmevo.downloader.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A searched text. The id is the address searched, so searching it again updates the same row.
 */
@DatabaseTable(tableName = "searchhistory")
public class SearchHistoryEntry {

    @DatabaseField(id = true, columnName = "id")
    public String id;
    /**
     * The text the history list shows.
     */
    @DatabaseField(columnName = "name")
    public String str;
    @DatabaseField(columnName = "url")
    public String url;

    public SearchHistoryEntry() {
    }

    public SearchHistoryEntry(String str, String url) {
        this.id = url;
        this.str = str;
        this.url = url;
    }
}
