/*
 * Wraps the SearchHistoryEntry Dao from DBController, catching SQLException in every method. Both
 * add and newOrUpdate write through createOrUpdate. The url, name and id lookups follow the same
 * rules as the other entity wrappers: an existence check reports a failed query as a match, and
 * the other lookups return null. The synchronized query methods run an unfiltered prepared query
 * and return either every row or the last five rows in reverse.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galmevo.downloader.db.DBController;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryDao {
    private Context context;

    public SearchHistoryDao(Context context) {
        this.context = context;
    }

    public void add(SearchHistoryEntry entry){
        try {
            DBController.getInstance(context).getSearchHistoryDao().createOrUpdate(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(SearchHistoryEntry entry){
        try {
            DBController.getInstance(context).getSearchHistoryDao().delete(entry);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the query succeeds with no row whose url equals the argument; a
     * query error returns true.
     */
    public boolean isSiteUrlExist(String url) {
        try {
            List<SearchHistoryEntry> siteIdList = DBController.getInstance(context).getSearchHistoryDao().queryForEq("url", url);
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
            List<SearchHistoryEntry> listsBeen = DBController.getInstance(context).getSearchHistoryDao().queryForEq("name", name);
            if (listsBeen == null || listsBeen.size() == 0)
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Returns null both when no id matches and when the query throws, since listsBeen is then
     * still null.
     */
    public SearchHistoryEntry queryById(String id) {
        List<SearchHistoryEntry> listsBeen = null;
        try {
            listsBeen = DBController.getInstance(context).getSearchHistoryDao().queryForEq("id", id);
            if (listsBeen == null || listsBeen.size() == 0)
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listsBeen == null ? null : listsBeen.get(0);

    }

    public List<SearchHistoryEntry> queryAll(){
        try {
            return DBController.getInstance(context).getSearchHistoryDao().queryForAll();
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }

    /**
     * Synchronized on this instance only, so two SearchHistoryDao objects do not block each other.
     */
    public synchronized ArrayList<SearchHistoryEntry> querySearchHistoryAllByFive(){
        try {
            Dao<SearchHistoryEntry, String> daoOpe = DBController.getInstance(context).getSearchHistoryDao();
            QueryBuilder<SearchHistoryEntry, String> queryBuilder = daoOpe.queryBuilder();
            // The builder has no where clause and no order by, so the query returns every row in
            // whatever order the database yields.
            PreparedQuery<SearchHistoryEntry> query = queryBuilder.prepare();
            ArrayList<SearchHistoryEntry> results = (ArrayList<SearchHistoryEntry>) daoOpe.query(query);
            // newest five entries, latest first
            if(results.size()>=5){
                ArrayList<SearchHistoryEntry> saveData = new ArrayList<>();
                // With 7 rows, i runs 6, 5, 4, 3, 2, so saveData holds the last five rows, last
                // first; with exactly 5 rows it holds all of them reversed.
                for(int i=results.size()-1;i>=results.size()-5;i--){
                    saveData.add(results.get(i));
                }
                return saveData;
            }
            // With fewer than five rows the whole list is reversed, so it is latest first too.
            Collections.reverse(results);
            return results;
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }
    /**
     * Same unfiltered query with no trimming or reversing; returns null on a SQL error.
     */
    public synchronized ArrayList<SearchHistoryEntry> querySearchHistoryAll(){
        try {
            Dao<SearchHistoryEntry, String> daoOpe = DBController.getInstance(context).getSearchHistoryDao();
            QueryBuilder<SearchHistoryEntry, String> queryBuilder = daoOpe.queryBuilder();
            PreparedQuery<SearchHistoryEntry> query = queryBuilder.prepare();

            return (ArrayList<SearchHistoryEntry>) daoOpe.query(query);
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }
    /**
     * Same write as add, but it holds this instance's lock, so it cannot interleave with the two
     * synchronized queries.
     */
    public synchronized void newOrUpdate(SearchHistoryEntry entry){

        try {
            Dao<SearchHistoryEntry, String> daoOpe = DBController.getInstance(context).getSearchHistoryDao();
            daoOpe.createOrUpdate(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
