/*
 * Static helpers for the speed-dial table that keep no state: each takes a Context and reaches the
 * DAO through QDBController.getInstance on every call. addAll turns downloaded speed-dial beans
 * into entries and saves them one by one through add. upgradeNetWebsites prunes the table. The
 * checks and queries follow the pattern of the other DAO wrappers: on a SQLException, boolean
 * checks answer true and queries answer null.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.brirerel.galmevo.bean.QDataSpeedialBean;
import com.galmevo.downloader.db.QDBController;
import com.galmevo.downloader.entities.SpeedDialEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.List;

public class QSpeedDialDao {

    public static void add(Context context, SpeedDialEntry dialEntry) {
        try {
            QDBController.getInstance(context).getSpeeddialDao().createOrUpdate(dialEntry);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void delete(Context context, SpeedDialEntry dialEntry) {
        try {
            QDBController
                    .getInstance(context).getSpeeddialDao().delete(dialEntry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSiteUrlExist(Context context, String url) {
        try {
            List<SpeedDialEntry> queryForEq = QDBController.getInstance(context).getSpeeddialDao()
                    .queryForEq("url", url);
            return queryForEq != null && queryForEq.size() != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only when the query throws, so a failure reads as the URL being present.
        return true;
    }

    public static boolean isnameExist(Context context, String name) {
        try {
            List<SpeedDialEntry> queryForEq = QDBController.getInstance(context).getSpeeddialDao()
                    .queryForEq("name", name);
            return queryForEq != null && queryForEq.size() != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static SpeedDialEntry queryById(Context context, String id) {
        List<SpeedDialEntry> queryForEq = null;
        try {
            queryForEq = QDBController.getInstance(context).getSpeeddialDao()
                    .queryForEq("id", id);
            if (queryForEq == null || queryForEq.size() == 0) {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A thrown query leaves queryForEq null, so a failure yields null, as a missing id does.
        return queryForEq == null ? null : queryForEq.get(0);
    }

    public static List<SpeedDialEntry> queryAll(Context context) {
        try {
            return QDBController.getInstance(context).getSpeeddialDao().queryForAll();
        } catch (SQLException e) {
            QTrace.e(e.getMessage());
            return null;
        }
    }

    /**
     * update if exist,add new if not exist
     *
     * @param context
     * @param dialBeans
     */
    public static void addAll(Context context, List<QDataSpeedialBean.SpeeddialsBean> dialBeans) {
        // An empty bean list saves nothing; each bean is written with its own createOrUpdate call,
        // not in one batch.
        for (QDataSpeedialBean.SpeeddialsBean speeddialsBean : dialBeans) {
            SpeedDialEntry speedDialEntry = new SpeedDialEntry();
            // The URL doubles as the id, so beans sharing a URL map to one id and createOrUpdate
            // keeps a single row holding the last bean's title.
            speedDialEntry.id = speeddialsBean.getUrl();
            speedDialEntry.title = speeddialsBean.getTitle();
            speedDialEntry.url = speeddialsBean.getUrl();
            add(context, speedDialEntry);
        }
    }

    public static void upgradeNetWebsites(Context context) {
        try {
            // queryForAll hands back the rows in a list held in memory, so deleting rows inside
            // the loop does not disturb the iteration.
            List<SpeedDialEntry> list = QDBController.getInstance(context).getSpeeddialDao().queryForAll();
            for (SpeedDialEntry speedDialEntry : list) {
                // Only rows whose path contains "img_commensite.png" survive; every other
                // speed-dial row, one without a path too, is deleted.
                if (speedDialEntry.path == null || !speedDialEntry.path.contains("img_commensite.png")) {
                    QDBController.getInstance(context).getSpeeddialDao().delete(speedDialEntry);
                }
            }
        } catch (SQLException e) {
            // A failure midway keeps the deletions already made and leaves the remaining rows
            // unchecked.
            e.printStackTrace();
        }
    }
}
