/*
 * Reads and writes Tr_descback rows through an ORMLite Dao fetched once from the application's
 * TaiUDBHelper. When the fetch fails, dao stays null and checkNULL makes queryAll, insert and
 * delete log and return early. queryAll returns rows sorted by c_id, and queryAllDescback reduces
 * them to their c_back strings. addBatchTask stores a list with createOrUpdate inside a batch
 * call.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_descback;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrDescback extends TaiUDaoImpl {
	private final String TAG = "DaoTrDescback";
	private Dao<Tr_descback, Integer> dao;

	public DaoTrDescback() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_descback.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	public List<Tr_descback> queryAll() {
		if (!checkNULL())
			return null;

		try {
			// Ascending c_id order; null is returned when the dao is missing or the query fails.
			return dao.queryBuilder().orderBy("c_id", true).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryAll() is fail");
			return null;
		}
	}
	
	/**
	 * 查詢所有 C_back 資料
	 */
	public List<String> queryAllDescback() {
		// Both a null result and an empty table make this method return null, not an empty list.
		List<Tr_descback> tr_descbacks = queryAll();
		if (tr_descbacks != null && !tr_descbacks.isEmpty()) {
			List<String> resultList = new ArrayList<String>();
			for (Tr_descback trdb : tr_descbacks) {
				// Keeps the c_id order and any duplicates: c_back values "less salt", "no ice"
				// come back in that same order.
				resultList.add(trdb.c_back);
			}

			return resultList;
		}

		return null;
	}

	/**
	 * 新增資料
	 */
	public void insert(Tr_descback tr_descback) {
		if (!checkNULL())
			return;

		try {
			// createOrUpdate adds the row or overwrites the one with the same id.
			dao.createOrUpdate(tr_descback);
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
			DeleteBuilder<Tr_descback, Integer> deleteServices = dao
					.deleteBuilder();
			// With no where clause every row is deleted.
			deleteServices.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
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
			// Runs all writes inside ORMLite's batch call; anything escaping it, including a bad
			// element type from the cast, is printed by the outer catch.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_descback model : (List<Tr_descback>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								// A failing row is logged and skipped so later rows are still
								// stored.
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
