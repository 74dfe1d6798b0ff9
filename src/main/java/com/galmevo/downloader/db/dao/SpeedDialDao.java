/*
 * Wraps the SpeedDialEntry Dao from DBController, catching SQLException in each method. It also
 * turns speed-dial beans into entries. Writes go through createOrUpdate. The existence checks
 * treat a failed query as a match. queryById and queryAll return null when nothing is found or the
 * query fails.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.brirerel.galmevo.bean.QDataSpeedialBean;
import com.galmevo.downloader.db.DBController;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.List;

public class SpeedDialDao {

    private Context context;

    public SpeedDialDao(Context context) {
        this.context = context;
    }

    public void add(SpeedDialEntry entry){
        try {
            DBController.getInstance(context).getSpeeddialDao().createOrUpdate(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(SpeedDialEntry entry){
        try {
            DBController.getInstance(context).getSpeeddialDao().delete(entry);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * False only when the query succeeds and finds no row with this url; any SQL error yields
     * true.
     */
    public boolean isSiteUrlExist(String url) {
        try {
            List<SpeedDialEntry> siteIdList = DBController.getInstance(context).getSpeeddialDao().queryForEq("url", url);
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
            List<SpeedDialEntry> listsBeen = DBController.getInstance(context).getSpeeddialDao().queryForEq("name", name);
            if (listsBeen == null || listsBeen.size() == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * The String id is passed straight to an equality query; no match, or an exception, yields
     * null.
     */
    public SpeedDialEntry queryById(String id) {
        List<SpeedDialEntry> listsBeen = null;
        try {
            listsBeen = DBController.getInstance(context).getSpeeddialDao().queryForEq("id", id);
            if (listsBeen == null || listsBeen.size() == 0)
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listsBeen == null ? null : listsBeen.get(0);

    }

    /**
     * Returns null on a SQL error, so callers must check before iterating.
     */
    public List<SpeedDialEntry> queryAll(){
        try {
            return DBController.getInstance(context).getSpeeddialDao().queryForAll();
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }

    /**
     * A null list throws NullPointerException at the loop, and an empty list writes nothing. Each
     * bean is saved on its own through add, so one failed write is printed and the rest still go
     * in.
     */
    public  void addAll(List<QDataSpeedialBean.SpeeddialsBean> listsBeen){

        for(QDataSpeedialBean.SpeeddialsBean speedialsBean:listsBeen){
            SpeedDialEntry entry = new SpeedDialEntry();
            // The bean's URL fills both id and url, so for entries made here the two fields always
            // match.
            entry.id = speedialsBean.getUrl();
            entry.title = speedialsBean.getTitle();
            entry.url=  speedialsBean.getUrl();
            entry.path=  speedialsBean.getPath();
            add(entry);
        }

    }
}
