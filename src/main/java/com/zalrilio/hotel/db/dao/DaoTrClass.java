/*
 * Stores and reads Tr_class rows through an ORMLite Dao obtained once from the application's
 * TaiUDBHelper. A failed lookup leaves dao null, which checkNULL turns into logged early returns
 * for insert, delete and queryAll. queryAllCClass builds on queryAll to return only the c_class
 * values. queryDistinctByCata returns the distinct values of one chosen column, ordered by c_ord.
 * addBatchTask writes a whole list with createOrUpdate inside one batch call.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_class;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrClass extends TaiUDaoImpl {
	private final String TAG = "DaoTrClass";
	private Dao<Tr_class, Integer> dao;

	public DaoTrClass() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_class.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	/**
	 * 新增資料
	 */
	public void insert(Tr_class tr_class) {
		if (!checkNULL())
			return;

		try {
			// createOrUpdate adds the row or replaces the existing row with the same id.
			dao.createOrUpdate(tr_class);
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
			DeleteBuilder<Tr_class, Integer> deleteServices = dao
					.deleteBuilder();
			// With no where clause this deletes every row in the table.
			deleteServices.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}

	/**
	 * 查詢所有資料
	 */
	public List<Tr_class> queryAll() {
		if (!checkNULL())
			return null;

		try {
			return dao.queryBuilder().query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryAll() is fail");
			return null;
		}
	}

	/**
	 * 查詢所有 C_class 資料
	 */
	public List<String> queryAllCClass() {
		// queryAll yields null when the dao is missing or the query fails; that case and an empty
		// table both make this method return null.
		List<Tr_class> trClasses = queryAll();
		if (trClasses != null && !trClasses.isEmpty()) {
			List<String> cClasses = new ArrayList<String>();
			for (Tr_class trClass : trClasses) {
				// Keeps row order and duplicates: rows with c_class "A", "B", "A" give ["A", "B",
				// "A"].
				cClasses.add(trClass.c_class);
			}

			return cClasses;
		}

		return null;
	}

	
	public List<Tr_class> queryDistinctByCata(String cata) {
		try {
			// Only the named column is fetched, so each returned Tr_class has its other fields
			// left at their defaults; values "X", "X", "Y" yield two objects, sorted by c_ord
			// ascending.
			return dao.queryBuilder().distinct().selectColumns(cata).orderBy("c_ord", true).query();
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
			// Groups the per-row writes in ORMLite's batch mode; any exception escaping the batch,
			// including a bad element type from the unchecked cast, is printed by the outer catch.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_class model : (List<Tr_class>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								// One failing row is logged and skipped so the rest of the list is
								// still written.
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
