/*
 * Stores and reads Tr_give_comment rows through an ORMLite Dao fetched once from the shared
 * TaiUDBHelper. A failed fetch leaves dao null, and checkNULL turns that into logged early
 * returns. query returns rows in database order, while queryAll sorts them by c_id, and
 * queryAllGiveComment maps the sorted rows to their c_give strings. Writes use createOrUpdate,
 * singly or as a batch, and delete empties the table.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_give_comment;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrGiveCommentTable extends TaiUDaoImpl {
	private final String TAG = "DaoTrGiveCommentTable";
	private Dao<Tr_give_comment, Integer> dao;

	public DaoTrGiveCommentTable() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_give_comment.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	/**
	 * 新增資料
	 */
	public void insert(Tr_give_comment tr_descback) {
		if (!checkNULL())
			return;

		try {
			// createOrUpdate keeps one row per id, inserting or replacing.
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
			DeleteBuilder<Tr_give_comment, Integer> deleteServices = dao
					.deleteBuilder();
			// No where clause, so every row is removed.
			deleteServices.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}

	public List<Tr_give_comment> query() {
		if (!checkNULL())
			return null;

		try {
			// Unordered, unlike queryAll; a failure reaches the null return below.
			return dao.queryBuilder().query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.query() is fail");
		}

		return null;
	}

	public List<Tr_give_comment> queryAll() {
		if (!checkNULL())
			return null;

		try {
			// Ascending c_id; null when the dao is missing or the query fails.
			return dao.queryBuilder().orderBy("c_id", true).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryAll() is fail");
			return null;
		}
	}

	/**
	 * 查詢所有 C_give 資料
	 */
	public List<String> queryAllGiveComment() {
		// A null or empty result here makes the method return null rather than an empty list.
		List<Tr_give_comment> trCustypes = queryAll();
		if (trCustypes != null && !trCustypes.isEmpty()) {
			List<String> resultList = new ArrayList<String>();
			for (Tr_give_comment trGiveC : trCustypes) {
				// Collects c_give in c_id order, keeping duplicates: values "A", "A", "B" stay as
				// three entries.
				resultList.add(trGiveC.c_give);
			}

			return resultList;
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
			// Groups all writes in ORMLite's batch call; exceptions that escape it, such as from a
			// list of the wrong type, are printed by the outer catch.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() {
					if (checkNULL()) {
						for (Tr_give_comment model : (List<Tr_give_comment>) list) {
							try {
								dao.createOrUpdate(model);
							} catch (SQLException e) {
								// A failing row is logged and skipped; the remaining rows are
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
