/*
 * Handles the Tr_dept table through an ORMLite Dao taken once from the shared TaiUDBHelper. A
 * failed lookup leaves dao null, and checkNULL makes insert, delete and queryBySortCid log and
 * return. Writes use createOrUpdate, delete clears every row, and queryBySortCid lists department
 * values in c_id order.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_dept;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrDept extends TaiUDaoImpl {
	private final String TAG = "DaoTrDept";
	private Dao<Tr_dept, Integer> dao;

	public DaoTrDept() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_dept.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	/**
	 * 新增資料
	 */
	public void insert(Tr_dept tr_dept) {
		if (!checkNULL())
			return;

		try {
			// createOrUpdate inserts or updates by id, so repeating a row does not duplicate it.
			dao.createOrUpdate(tr_dept);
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
			DeleteBuilder<Tr_dept, Integer> deleteServices = dao
					.deleteBuilder();
			// No where clause, so all rows are deleted.
			deleteServices.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	public List<Tr_dept> queryBySortCid() {
		if (!checkNULL())
			return null;

		try {
			// Sorts by c_id ascending but selects only c_dept, so each returned Tr_dept holds its
			// c_dept with other fields at their defaults; returns null on a missing dao or a
			// failure.
			return dao.queryBuilder().orderBy("c_id", true).selectColumns("c_dept").query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryBySortCid() is fail");
			return null;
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
			// Groups the writes in ORMLite's batch call; exceptions escaping it, for example from
			// a list of another element type, are printed below.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_dept model : (List<Tr_dept>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								// A failed row is logged and the loop continues with the next one.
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
