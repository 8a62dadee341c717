/*
 * Handles the Tr_distype table through an ORMLite Dao obtained once from the application's
 * TaiUDBHelper. checkNULL turns a failed lookup into logged early returns for insert, query and
 * delete. Rows are written singly or in a batch with createOrUpdate, and query returns every row
 * without any ordering.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrDistype extends TaiUDaoImpl {
	private final String TAG = "DaoTrDescback";
	private Dao<Tr_distype, Integer> dao;

	public DaoTrDistype() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_distype.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	/**
	 * 新增資料
	 */
	public void insert(Tr_distype tr_distype) {
		if (!checkNULL())
			return;

		try {
			// createOrUpdate inserts or updates by id.
			dao.createOrUpdate(tr_distype);
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	public List<Tr_distype> query() {
		if (!checkNULL())
			return null;

		try {
			// No orderBy, so rows come back in whatever order the database returns; a failure
			// falls through to the null return below.
			return dao.queryBuilder().query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.query() is fail");
		}
		
		return null;
	}

	/**
	 * 清空資料表
	 */
	public void delete() {
		if (!checkNULL())
			return;

		try {
			DeleteBuilder<Tr_distype, Integer> deleteServices = dao
					.deleteBuilder();
			// The builder has no where clause, so the entire table is cleared.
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
			// Batches the createOrUpdate calls; an exception escaping the batch, such as from a
			// wrongly typed list, is printed by the outer catch.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_distype model : (List<Tr_distype>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								// One failing row is logged and the loop carries on with the rest.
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
