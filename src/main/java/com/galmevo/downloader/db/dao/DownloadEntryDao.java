/*
 * Wraps the DownloadEntry Dao from DBController in methods that catch SQLException instead of
 * passing it on. Writes use createOrUpdate, so saving an entry whose key already exists updates
 * that row. The url, name and id lookups run equality queries. The existence checks report true
 * when a query fails, and the list queries return null. The completed-entry queries load the whole
 * table and filter it in memory, checking each completed row against a file on disk.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.brirerel.galmevo.utils.LogUtils;
import com.galmevo.downloader.QDownloadConfig;
import com.galmevo.downloader.db.DBController;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadEntryDao {

    private Context context;

    public DownloadEntryDao(Context context) {
        this.context = context;
    }

    /**
     * Errors are printed and dropped, so a caller cannot tell whether the write happened.
     */
    public void add(DownloadEntry entry){
        try {
            DBController.getInstance(context).getDownloadEntryDao().createOrUpdate(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(DownloadEntry entry){
        try {
            DBController.getInstance(context).getDownloadEntryDao().delete(entry);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the query succeeds and finds no row whose url column equals the
     * argument; a query error counts as a match.
     */
    public boolean isSiteUrlExist(String url) {
        try {
            List<DownloadEntry> siteIdList = DBController.getInstance(context).getDownloadEntryDao().queryForEq("url", url);
            if (siteIdList == null || siteIdList.size() == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Same rule as isSiteUrlExist, against the name column.
     */
    public boolean isnameExist(String name) {
        try {
            List<DownloadEntry> listsBeen = DBController.getInstance(context).getDownloadEntryDao().queryForEq("name", name);
            if (listsBeen == null || listsBeen.size() == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Returns the first row whose id column matches. It returns null when nothing matches, and
     * also when the query throws, because listsBeen then stays null.
     */
    public DownloadEntry queryById(String id) {
        List<DownloadEntry> listsBeen = null;
        try {
            listsBeen = DBController.getInstance(context).getDownloadEntryDao().queryForEq("id", id);
            if (listsBeen == null || listsBeen.size() == 0){

              return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listsBeen == null ? null : listsBeen.get(0);

    }

    public ArrayList<DownloadEntry> queryAll(){
        try {
            // The Dao's list is cast to ArrayList; a SQL error is traced and gives null, which
            // queryAllCompletedEntries treats like an empty table.
            return (ArrayList<DownloadEntry>) DBController.getInstance(context).getDownloadEntryDao().queryForAll();
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }

    /**
     * Keeps only completed entries whose file, as mapped from the entry name by QDownloadConfig,
     * still exists. Rows for missing files stay in the database and are just left out.
     */
    public ArrayList<DownloadEntry> queryAllCompletedEntries() {
        ArrayList<DownloadEntry> entries = new ArrayList<>();
        ArrayList<DownloadEntry> dbEntries = queryAll();
        if(dbEntries != null && dbEntries.size() > 0){
            for(DownloadEntry entry: dbEntries){
                if(entry.status == DownloadEntry.DownloadStatus.completed){
                    // Only the entry name picks the file, so two completed entries with the same
                    // name both pass or both fail this check.
                    File target = QDownloadConfig.getConfig().getDownloadFile(entry.name);
                    if(target.exists())
                    {
                        entries.add(entry);
                    }else {
                        LogUtils.i("Not  exists");
                        LogUtils.i("entry.name====" + entry.name);
                    }

                }
            }
        }
        return entries;
    }
    /**
     * Applies exactly the same status and file check as queryAllCompletedEntries, so both return
     * equal lists for the same table and files.
     */
    public ArrayList<DownloadEntry> queryAllCompletedEntriesByVideo() {
        ArrayList<DownloadEntry> entries = new ArrayList<>();
        ArrayList<DownloadEntry> dbEntries = queryAll();
        if(dbEntries != null && dbEntries.size() > 0){
            for(DownloadEntry entry: dbEntries){
                if(entry.status == DownloadEntry.DownloadStatus.completed){
                    File target = QDownloadConfig.getConfig().getDownloadFile(entry.name);
                    if(target.exists())
                    {
                        entries.add(entry);
                    }else {
                        LogUtils.i("Not  exists");
                        LogUtils.i("entry.name====" + entry.name);
                    }

                }
            }
        }
        return entries;
    }

}
