/*
 * Manages Tr_custype rows through an ORMLite Dao taken once from the application's TaiUDBHelper,
 * with checkNULL turning a failed lookup into logged early returns. queryAll returns rows ordered
 * by c_id ascending. queryAllCId maps that result to the c_custype values in the same order.
 * addBatchTask checks the dao both before starting the batch and inside it, then writes each
 * element with createOrUpdate.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_custype;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrCustype extends TaiUDaoImpl {
	private final String TAG = "DaoTrCook";
	private Dao<Tr_custype, Integer> dao;
	
	public DaoTrCustype() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_custype.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	/**
	 * 新增資料
	 */
	public void insert(Tr_custype tr_custype) {
		if (!checkNULL())
			return;
		
		try {
			// createOrUpdate keeps one row per id, inserting or replacing as needed.
			dao.createOrUpdate(tr_custype); 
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
			DeleteBuilder<Tr_custype, Integer> deleteServices = dao.deleteBuilder();
			// No where clause, so the whole table is emptied.
			deleteServices.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	public List<Tr_custype> queryAll() {
		if (!checkNULL())
			return null;
		
		try {
			// Ascending c_id order; returns null when the dao is missing or the query fails.
			return dao.queryBuilder().orderBy("c_id", true).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
			return null;
		}
	}
	
	/**
	 * 查詢所有 C_custype 資料
	 */
	public List<String> queryAllCId() {
		// A null or empty result from queryAll makes this method return null rather than an empty
		// list.
		List<Tr_custype> trCustypes = queryAll();
		if (trCustypes != null && !trCustypes.isEmpty()) {
			List<String> mList = new ArrayList<String>();
			for (Tr_custype trCata : trCustypes) {
				// Collects c_custype rather than c_id, in c_id order: rows sorted as "01" "VIP",
				// "02" "Group" give ["VIP", "Group"].
				mList.add(trCata.c_custype);
			}

			return mList;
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
		// Because of this check a missing dao only logs, and callBatchTasks is never reached with
		// a null dao.
		if (!checkNULL())
			return;

		try {
			dao.callBatchTasks(new Callable<Void>() {
				
				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_custype model : (List<Tr_custype>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								// A row that fails is logged and skipped; the remaining elements
								// are still written.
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
