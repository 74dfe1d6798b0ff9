/*
 * Gives access to stored search-history entries through the DAO from QDBController: writes,
 * existence checks by url or name, lookup by id, and full or five-entry listings. Errors are
 * swallowed throughout: writes print the stack trace, boolean checks return true, and queries
 * return null. The listing methods and newOrUpdate are synchronized on the instance, so they never
 * overlap on one QSearchHistoryDao. The other methods take no lock.
 */
package com.galmevo.downloader.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galmevo.downloader.db.QDBController;
import com.galmevo.downloader.entities.SearchHistoryEntry;
import com.galmevo.downloader.utilities.QTrace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QSearchHistoryDao {

	private Context context;

	public QSearchHistoryDao(Context context) {
		super();
		this.context = context;
	}

	public void add(SearchHistoryEntry entry) {
		try {
			// Replaces the row with the same id if one exists, otherwise inserts, so this matches
			// newOrUpdate except for the lock.
			QDBController.getInstance(context).getSearchHistoryDao().createOrUpdate(entry);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(SearchHistoryEntry entry) {
		try {
			QDBController
					.getInstance(context).getSearchHistoryDao().delete(entry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean isSiteUrlExist(String url) {
		try {
			List<SearchHistoryEntry> queryForEq = QDBController.getInstance(context).getSearchHistoryDao()
					.queryForEq("url", url);
			return queryForEq != null && queryForEq.size() != 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after a SQLException, so a failed check answers true.
		return true;
	}

	public boolean isnameExist(String name) {
		try {
			List<SearchHistoryEntry> queryForEq = QDBController.getInstance(context).getSearchHistoryDao()
					.queryForEq("name", name);
			return queryForEq != null && queryForEq.size() != 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	public SearchHistoryEntry queryById(String id) {
		List<SearchHistoryEntry> queryForEq = null;
		try {
			queryForEq = QDBController.getInstance(context).getSearchHistoryDao()
					.queryForEq("id", id);
			if (queryForEq == null || queryForEq.size() == 0) {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null here means the query threw before the assignment, so a failure returns null just
		// like a missing id.
		return queryForEq == null ? null : queryForEq.get(0);
	}

	/**
	 * 
	 * @return list of search history entries
	 */
	public List<SearchHistoryEntry> queryAll() {
		try {
			return QDBController.getInstance(context).getSearchHistoryDao().queryForAll();
		} catch (SQLException e) {
			QTrace.e(e.getMessage());
			return null;
		}
	}

	public synchronized ArrayList<SearchHistoryEntry> querySearchHistoryAllByFive() {
		try {
			Dao<SearchHistoryEntry, ?> dao = QDBController.getInstance(context).getSearchHistoryDao();
			QueryBuilder<SearchHistoryEntry, ?> queryBuilder = dao.queryBuilder();

			// The builder gets no where or order clause, so every row comes back in whatever order
			// the database returns it.
			PreparedQuery<SearchHistoryEntry> preparedQuery = queryBuilder.prepare();
			ArrayList<SearchHistoryEntry> query = (ArrayList<SearchHistoryEntry>) dao.query(preparedQuery);
			// With fewer than five rows, the whole list is reversed, so it is newest first too.
			if (query.size()>=5) {
				// the five most recent entries, newest first
				ArrayList<SearchHistoryEntry> list=new ArrayList<SearchHistoryEntry>();
				// Walks the last five indices downward; with seven rows, i goes 6, 5, 4, 3, 2 and
				// collects five entries, last row first.
				for (int i = query.size()-1; i>=query.size()-5; i--) {
					list.add(query.get(i));
				}
				return list;
			}
			// Reverses the queried list in place and returns that same list.
			Collections.reverse(query);
			return query;
		} catch (SQLException e) {
			QTrace.e(e.getMessage());
			return null;
		}
	}
	public synchronized ArrayList<SearchHistoryEntry> querySearchHistoryAll() {
		try {
			Dao<SearchHistoryEntry, ?> dao = QDBController.getInstance(context).getSearchHistoryDao();
			QueryBuilder<SearchHistoryEntry, ?> queryBuilder = dao.queryBuilder();

			PreparedQuery<SearchHistoryEntry> preparedQuery = queryBuilder.prepare();
			// Unlike querySearchHistoryAllByFive, this keeps the database order with no reversal
			// and no limit.
			return (ArrayList<SearchHistoryEntry>) dao.query(preparedQuery);
		} catch (SQLException e) {
			QTrace.e(e.getMessage());
			return null;
		}
	}
	
	public synchronized void newOrUpdate(SearchHistoryEntry entry) {
		try {
			QDBController.getInstance(context).getSearchHistoryDao().createOrUpdate(entry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
