/*
 * Reads and writes the Tr_cataprom table through an ORMLite Dao that the constructor fetches once
 * from the application's shared TaiUDBHelper. If that lookup throws, the dao field stays null.
 * checkNULL then makes insert, delete and the queries log and return early instead of touching it.
 * Writes go through createOrUpdate, so a single row from insert or a list from addBatchTask either
 * adds rows or replaces the ones with the same id. delete empties the whole table.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataprom;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrCataprom extends TaiUDaoImpl {
	private final String TAG = "DaoTrCataprom";
	/**
	 * Stays null when the helper could not supply a Dao; insert, delete, queryAll and queryByCid
	 * test it through checkNULL before use.
	 */
	private Dao<Tr_cataprom, Integer> dao;
	
	public DaoTrCataprom() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_cataprom.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	/**
	 * 新增資料
	 */
	public void insert(Tr_cataprom tr_cataprom) {
		if (!checkNULL())
			return;
		
		try {
			// createOrUpdate inserts when no row has this object's id and updates that row
			// otherwise, so inserting the same id twice leaves one row.
			dao.createOrUpdate(tr_cataprom); 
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
			DeleteBuilder<Tr_cataprom, Integer> deleteBuilder = dao.deleteBuilder();
			// The builder has no where clause, so this removes every row in the table.
			deleteBuilder.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	public List<Tr_cataprom> queryAll() {
		// Returns null, not an empty list, when the dao is missing or the query fails; callers
		// must tell that apart from an empty table.
		if (!checkNULL())
			return null;
		
		try {
			return dao.queryBuilder().query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
			return null;
		}
	}
	
	public List<Tr_cataprom> queryByCid(String cId) {
		if (!checkNULL())
			return null;
		
		try {
			// Exact match on c_id: cId "A01" returns every row whose c_id is "A01", or an empty
			// list when none match.
			return dao.queryBuilder().where().eq("c_id", cId).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByCid() is fail");
			return null;
		}
	}
	
	public List<List<Tr_cataprom>> queryBatchTask(final String cId, final List<Tr_cata> trCataList) {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				
				@Override
				public Void call() {
					if (checkNULL()) {
						List<List<Tr_cataprom>> list = new ArrayList<List<Tr_cataprom>>();
						
						for (Tr_cata tc : trCataList) {
							list.add(queryByCid(tc.c_id));
						}
						
					}
					return null;
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Logs and returns false when the dao could not be created, letting each caller bail out
	 * before dereferencing it.
	 */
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
			// Runs the loop inside ORMLite's batch call so the many createOrUpdate calls are
			// grouped; if dao is null this line throws and the outer catch prints it.
			dao.callBatchTasks(new Callable<Void>() {
				
				@Override
				public Void call() {
					if (checkNULL()) {
						// The unchecked cast assumes every element is a Tr_cataprom; any other
						// type throws here and ends in the outer catch.
						for (Tr_cataprom model : (List<Tr_cataprom>) list) {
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
