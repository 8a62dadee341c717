/*
 * Persists and searches Tr_cook rows via an ORMLite Dao fetched once from the shared TaiUDBHelper.
 * If that fetch fails, dao stays null and checkNULL makes insert and delete log and return.
 * Lookups filter by exact c_class, fetch the distinct values of one column, or match a keyword as
 * a substring of any of c_id, c_cook, c_py or c_class. These lookups print SQL failures and return
 * null. addBatchTask writes a list with createOrUpdate inside a batch call.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrCook extends TaiUDaoImpl {
	private final String TAG = "DaoTrCook";
	private Dao<Tr_cook, Integer> dao;

	public DaoTrCook() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_cook.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	/**
	 * 新增資料
	 */
	public void insert(Tr_cook tr_cook) {
		if (!checkNULL())
			return;

		try {
			// createOrUpdate inserts a new row or updates the row already holding this id.
			dao.createOrUpdate(tr_cook);
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}

	/**
	 * 清空資料表
	 */
	public void delete() {
		if (!checkNULL())
			return;

		try {
			DeleteBuilder<Tr_cook, Integer> deleteServices = dao
					.deleteBuilder();
			// No where clause, so every row of the table is removed.
			deleteServices.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}

	public List<Tr_cook> listByCook(String cClass) {
		try {
			// Exact equality on c_class: "Soup" returns rows whose c_class is "Soup" but not
			// "Soups"; an empty list means no match, null means the query failed.
			List<Tr_cook> resultList = dao.queryBuilder().where()
					.eq("c_class", cClass).query();
			return resultList;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<Tr_cook> queryDistinctByClass(String column) {
		try {
			// Only the given column is selected, so each returned Tr_cook has just that field
			// filled, one object per distinct value.
			return dao.queryBuilder().distinct().selectColumns(column)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}
	public List<Tr_cook> queryDistinctByClass(String column, String reverse) {
		try {
			return dao.queryBuilder().distinct().selectColumns(reverse)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<Tr_cook> queryByKeyword(String keyword) {
		try {
			QueryBuilder<Tr_cook, Integer> qb = dao.queryBuilder();
			Where<Tr_cook, Integer> condition = qb.where();
			// The percent signs turn each LIKE into a substring test joined by OR, so keyword "ck"
			// matches a row whose c_cook is "Chicken" even if the other three columns do not
			// match.
			condition.like("c_id", "%" + keyword + "%").or()
					.like("c_cook", "%" + keyword + "%").or()
					.like("c_py", "%" + keyword + "%").or()
					.like("c_class", "%" + keyword + "%");

			// Preparing the built statement and running it through the dao returns every row that
			// satisfies any of the four conditions.
			PreparedQuery<Tr_cook> query = qb.prepare();
			return dao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	private boolean checkNULL() {
		boolean isSuccess = true;

		if (dao == null) {
			isSuccess = false;
			LogUtils.error(TAG, "dao is null.");
		}

		return isSuccess;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addBatchTask(final List<?> list) {
		try {
			// Runs all createOrUpdate calls inside ORMLite's batch call; exceptions that escape
			// it, such as from a list of the wrong element type, are printed by the outer catch.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_cook model : (List<Tr_cook>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								LogUtils.error(TAG, "dao.insert() is fail");
							}
						}
					}
					return null;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
