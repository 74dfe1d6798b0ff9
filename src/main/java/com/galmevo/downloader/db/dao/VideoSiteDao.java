/*
 * Wraps the VideoSiteEntry Dao from DBController with the same set of methods as the other entity
 * wrappers: createOrUpdate and delete, equality lookups by url, name and id, and a full-table
 * query. Each method catches SQLException. Writes print the error and return normally, the
 * existence checks return true, and the queries return null.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.galmevo.downloader.db.DBController;
import com.galmevo.downloader.entities.VideoSiteEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.List;

public class VideoSiteDao {
    private Context context;

    public VideoSiteDao(Context context) {
        this.context = context;
    }

    /**
     * createOrUpdate inserts or updates by the entry's key; a failure is printed only and never
     * reaches the caller.
     */
    public void add(VideoSiteEntry videoSite){
        try {
            DBController.getInstance(context).getVideoSiteDao().createOrUpdate(videoSite);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(VideoSiteEntry videoSite){
        try {
            DBController.getInstance(context).getVideoSiteDao().delete(videoSite);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * False only on a successful query with no matching url row; a failing query is reported as
     * true.
     */
    public boolean isSiteUrlExist(String url) {
        try {
            List<VideoSiteEntry> siteIdList = DBController.getInstance(context).getVideoSiteDao().queryForEq("url", url);
            if (siteIdList == null || siteIdList.size() == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    public boolean isnameExist(String name) {
        try {
            List<VideoSiteEntry> listsBeen = DBController.getInstance(context).getVideoSiteDao().queryForEq("name", name);
            if (listsBeen == null || listsBeen.size() == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Returns the first match, or null when there is none or the query throws.
     */
    public VideoSiteEntry queryById(String id) {
        List<VideoSiteEntry> listsBeen = null;
        try {
            listsBeen = DBController.getInstance(context).getVideoSiteDao().queryForEq("id", id);
            if (listsBeen == null || listsBeen.size() == 0)
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listsBeen == null ? null : listsBeen.get(0);

    }

    /**
     * A SQL error is traced and yields null rather than an empty list.
     */
    public List<VideoSiteEntry> queryAll(){
        try {
            return DBController.getInstance(context).getVideoSiteDao().queryForAll();
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }


}
