/*
 * Keeps each dining table's order lines in a local ORMLite table of Tr_billdetail rows, queried by
 * table (c_table), dish (c_id), package (packageId) or row number (i_num). Most public methods
 * call checkNULL first, so if the dao failed to load in the constructor they log and return a
 * fallback of false, null, 0 or -1. An SQLException is logged and mapped to the same fallbacks
 * rather than thrown. Moving a table's order and combining orders build fresh Tr_billdetail copies
 * and write them through addBatchTask, which runs createOrUpdate for each row inside one ORMLite
 * batch.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_billdetail2;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrBillDetail extends TaiUDaoImpl {
	private final String TAG = "DaoTrBclass";
	/**
	 * Stays null when getDao throws in the constructor; checkNULL is the guard for that case.
	 */
	private Dao<Tr_billdetail, Integer> dao;

	public DaoTrBillDetail() {
		TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = helper.getDao(Tr_billdetail.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}

	public boolean insert(Tr_billdetail billdetail) {
		if (!checkNULL()) return false;

		try {
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(billdetail);
			// createOrUpdate updates when a row with the same id already exists, so this returns
			// false for an update as well as for a failure.
			return status.isCreated();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
		return false;
	}

	public void delete() {
		if (!checkNULL()) return;

		try {
			// With no where clause the builder removes every row for every table.
			DeleteBuilder<Tr_billdetail, Integer> builder = dao.deleteBuilder();
			builder.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.delete() is fail");
		}
	}

	public List<Tr_billdetail> queryByTable(String tableId) {
		if (!checkNULL() || TextUtils.isEmpty(tableId))
			return null;

		try {
			QueryBuilder<Tr_billdetail, Integer> queryBuilder = dao.queryBuilder();
			return queryBuilder.where().eq("c_table", tableId).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		return null;
	}

	public int queryI_num() {
		if (!checkNULL()) return 0;

		try {
			QueryBuilder<Tr_billdetail, Integer> queryBuilder = dao.queryBuilder();
			// Loads all rows and returns the i_num of the last one in whatever order the database
			// returns them, since no orderBy is applied; an empty table gives 0.
			List<Tr_billdetail> list = queryBuilder.query();
			if (list != null && list.size() > 0) {
				return list.get(list.size() - 1).i_num;
			} else {
				return 0;
			}
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}

		return 0;
	}

	/**
	 * 根据tableid，找出套餐 如菜本位，显示所属套餐，展开套餐详细内容
	 *
	 * @param tableId
	 */
	public List<Tr_billdetail> queryByTablePackage(String tableId, String packageId) {
		if (!checkNULL() || TextUtils.isEmpty(tableId))
			return null;

		try {
			QueryBuilder<Tr_billdetail, Integer> queryBuilder = dao.queryBuilder();
			// Only tableId is checked for emptiness; packageId goes into the query as given.
			return queryBuilder.where().eq("c_table", tableId).and().eq("packageId", packageId).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		return null;
	}

	/**
	 * 根据tableid和菜品名称，合并菜品
	 *
	 * @param tableId
	 * @param cId
	 */
	public int mergeCataByTable(String tableId, String cId) {
		if (!checkNULL() || TextUtils.isEmpty(tableId)) return -1;

		try {
			QueryBuilder<Tr_billdetail, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("c_table", tableId).and().eq("c_id", cId);
			// Ordering by i_num descending makes queryForFirst return the row of this dish with
			// the highest i_num at this table.
			queryBuilder.distinct().orderBy("i_num", false);

			Tr_billdetail result = queryBuilder.queryForFirst();
			if (result != null) {
				double _quant = DataUtils.safeParseDouble(result.f_quant);
				// Quantity is handled as a double, so "2" becomes 3 and "1.5" becomes 2.5.
				double _quantN = _quant + 1;

				UpdateBuilder<Tr_billdetail, Integer> updateBuilder = dao.updateBuilder();
				// Adding i_num to the match limits the increment to the row found above, even when
				// the same dish has several rows at this table.
				updateBuilder.where().eq("c_table", tableId).and().eq("c_id", cId).and().eq("i_num", result.i_num);
				// A whole result such as 3.0 is written as the int 3, so the stored quantity has
				// no fractional part.
				if (_quantN == Math.rint(_quantN)) {
					updateBuilder.updateColumnValue("f_quant", (int) _quantN);
				} else {
					updateBuilder.updateColumnValue("f_quant", _quantN);
				}

				// Returns the number of rows updated; -1 means an empty tableId, no matching dish
				// row, or a failed query.
				return updateBuilder.update();
			}
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		return -1;
	}

	/**
	 * 备注
	 *
	 * @param tableId
	 * @param comment
	 */
	public int updateCommentByTable(String tableId, String comment) {
		if (!checkNULL() || TextUtils.isEmpty(tableId)) return -1;

		try {
			UpdateBuilder<Tr_billdetail, Integer> updateBuilder = dao.updateBuilder();
			// Every row of the table gets the same comment, replacing any comment set per dish.
			updateBuilder.where().eq("c_table", tableId);
			updateBuilder.updateColumnValue("c_comment", comment);

			return updateBuilder.update();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.updateCommentByTable() is fail");
		}

		return -1;
	}

	/**
	 * 根据i_num更新菜品备注/已打印数量
	 *
	 * @param i_num
	 * @param comment
	 * @param num
	 * @param quant
	 */
	public int updateCommentByi_num(int i_num, Tr_billdetail mergeCata, Tr_cata cata, double quant, double num,
									String comment, int no, String NoCheckAddDesc, Tr_cataadd tr_cataadd, String packageType) {
		// tr_cataadd is read unconditionally, and cata is read when mergeCata is null and
		// packageType is not "1", so these must be non-null; only SQLException is caught, so a
		// null here is thrown to the caller.
		if (!checkNULL()) return -1;

		try {
			UpdateBuilder<Tr_billdetail, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("i_num", i_num);
			updateBuilder.updateColumnValue("c_comment", comment);
			updateBuilder.updateColumnValue("f_quant", quant);
			updateBuilder.updateColumnValue("f_num", num);
			updateBuilder.updateColumnValue("c_add", tr_cataadd.c_add);

			if ("1".equals(packageType)) { // 套餐，不改菜品价格
				// Package items get an empty price string instead of a computed one.
				updateBuilder.updateColumnValue("f_price", "");
			} else {
				/* 合并以前的价格 */
				if (mergeCata != null) {
					double price_org = DataUtils.safeParseDouble(mergeCata.f_price);
					// The unit price is multiplied by no and turned into a string, e.g. f_price
					// "12.5" with no 2 gives "25.0"; whole values keep the ".0".
					updateBuilder.updateColumnValue("f_price", (price_org * no) + "");
				} else {
					double price_org = DataUtils.safeParseDouble(cata.f_price);
					updateBuilder.updateColumnValue("f_price", (price_org * no) + "");
				}
			}

			// 已上添加属性，需合并原添加属性的价格
			double price_org2 = DataUtils.safeParseDouble(tr_cataadd.f_price);
			// Same calculation for the add-on price, e.g. tr_cataadd.f_price "3" with no 2 gives
			// "6.0"; no itself is then stored in i_check_givecomment.
			updateBuilder.updateColumnValue("f_priceadd", (price_org2 * no) + "");
			updateBuilder.updateColumnValue("i_check_givecomment", no);
			updateBuilder.updateColumnValue("c_givecomment", NoCheckAddDesc);

			return updateBuilder.update();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.updateCommentByi_num() is fail");
		}
		return -1;
	}

	/**
	 * 临时菜加菜时，根据i_num更新菜品名、单位、类别、(厨房)打印机
	 *
	 * @param i_num
	 * @param cDesc
	 * @param cUint
	 * @param cClass
	 * @param iKitchen
	 */
	public int updateTempByi_num(int i_num, String cDesc, String cUint, String cClass, String iKitchen, String fPrice,
								 String fQuant, String cComment, String iNo) {
		if (!checkNULL()) return -1;

		try {
			UpdateBuilder<Tr_billdetail, Integer> updateBuilder = dao.updateBuilder();
			// Each column is overwritten with the value passed in, including null, and the row is
			// found only by i_num.
			updateBuilder.where().eq("i_num", i_num);
			updateBuilder.updateColumnValue("c_desc", cDesc);
			updateBuilder.updateColumnValue("c_unit", cUint);
			updateBuilder.updateColumnValue("c_class", cClass);
			updateBuilder.updateColumnValue("i_kitchen", iKitchen);
			updateBuilder.updateColumnValue("f_quant", fQuant);
			updateBuilder.updateColumnValue("f_price", fPrice);
			updateBuilder.updateColumnValue("c_comment", cComment);
			updateBuilder.updateColumnValue("i_no", iNo);

			return updateBuilder.update();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.updateTempByi_num() is fail");
		}

		return -1;
	}

	/**
	 * 当结账后,删除对应台号的菜单
	 *
	 * @param tableId
	 */
	public int deleteByTableNum(String tableId) {
		// Returns the number of rows deleted; 0 also covers an empty tableId and a failure, so it
		// does not tell these apart.
		if (!checkNULL() || TextUtils.isEmpty(tableId)) return 0;

		try {
			DeleteBuilder<Tr_billdetail, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("c_table", tableId);

			return deleteBuilder.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.deleteByTableNum() is fail");
		}
		return 0;
	}

	/**
	 * 根据tableid和packageId，找出套餐 如菜本位，删除所属套餐
	 *
	 * @param tableId
	 */
	public int deleteByTablePackage(String tableId, String packageId) {
		if (!checkNULL() || TextUtils.isEmpty(tableId))
			return 0;

		try {
			DeleteBuilder<Tr_billdetail, Integer> deleteBuilder = dao.deleteBuilder();
			// packageId is not checked, so the delete matches whatever value is passed with the
			// table.
			deleteBuilder.where().eq("c_table", tableId).and().eq("packageId", packageId);

			return deleteBuilder.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.deleteByTablePackage() is fail");
		}
		return 0;
	}

	/**
	 * 根据i_num对单个菜品进行删除
	 *
	 * @param i_num
	 */
	public int deleteByi_Num(int i_num) {
		if (!checkNULL()) return 0;

		try {
			DeleteBuilder<Tr_billdetail, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("i_num", i_num);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.deleteByi_Num() is fail");
		}

		return 0;
	}

	/**
	 * 根据i_num对单个菜品价格清除
	 *
	 * @param i_num
	 */
	public int updateByi_Num(int i_num) {
		if (!checkNULL()) return 0;

		try {
			UpdateBuilder<Tr_billdetail, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("i_num", i_num);

			// The row is kept, not deleted: both prices become the string "0.00" and i_std and
			// packageType are set to "2".
			updateBuilder.updateColumnValue("f_price", "0.00");
			updateBuilder.updateColumnValue("f_priceadd", "0.00");
			updateBuilder.updateColumnValue("i_std", "2");
			updateBuilder.updateColumnValue("packageType", "2");

			return updateBuilder.update();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.deleteByi_Num() is fail");
		}

		return 0;
	}

	/**
	 * 根据tableId查询指定餐台的菜品总数
	 *
	 * @param tableId
	 * @return 指定餐台的菜品总数
	 */
	public double queryByTableNum(String tableId) {
		if (!checkNULL() || TextUtils.isEmpty(tableId)) return 0;

		double sum = 0;
		try {
			QueryBuilder<Tr_billdetail, Integer> queryBuilder = dao.queryBuilder();
			// Sums f_quant over the table's rows, e.g. quantities "2" and "1.5" give 3.5; an empty
			// table, an empty tableId or a failed query gives 0.
			List<Tr_billdetail> list = queryBuilder.where().eq("c_table", tableId).query();
			if (list != null && !list.isEmpty()) {
				for (Tr_billdetail item : list) {
					sum += DataUtils.safeParseDouble(item.f_quant);
				}
			}
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTableNum() is fail");
		}

		return sum;
	}

	/**
	 * 查询table和c_id是否存在菜品
	 *
	 * @param tableId
	 * @param cId
	 */
	public List<Tr_billdetail> queryIsCata(String tableId, String cId) {
		// Both tableId and cId must be non-empty; otherwise null is returned without querying.
		if (!checkNULL() || TextUtils.isEmpty(tableId) || TextUtils.isEmpty(cId))
			return null;

		try {
			QueryBuilder<Tr_billdetail, Integer> queryBuilder = dao.queryBuilder();
			return queryBuilder.where().eq("c_table", tableId).and().eq("c_id", cId).query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		return null;
	}

	public List<List<Tr_billdetail>> queryBatchTask(final String table, final List<Tr_cata> trCataList) {
		try {
			// dao.callBatchTasks is reached before checkNULL, and any exception from it, such as
			// from a null dao or a null trCataList, is caught below and printed.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() {
					if (checkNULL()) {
						// Each dish's result list, or null from queryIsCata, is added to this
						// local list; the method itself returns null in every case.
						List<List<Tr_billdetail>> condition = new ArrayList<>();
						for (Tr_cata item : trCataList) {
							List<Tr_billdetail> resultTr_billdetail = queryIsCata(table, item.c_id);
							condition.add(resultTr_billdetail);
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

	private boolean checkNULL() {
		if (dao == null) {
			LogUtils.error(TAG, "dao is null.");
			return false;
		} else
			return true;
	}

	@Override
	public void addBatchTask(final List<?> list) {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() {
					if (checkNULL()) {
						// The cast is unchecked, so the list must hold only Tr_billdetail; another
						// element type fails inside the batch and ends in the outer catch.
						for (Tr_billdetail billdetail : (List<Tr_billdetail>) list) {
							try {
								// A failed row is logged and the loop goes on, so the remaining
								// rows are still written.
								dao.createOrUpdate(billdetail);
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

	/**
	 * 餐台更换，把原餐台的菜品移到新餐台
	 *
	 * @param oldTable
	 * @param newTable
	 */
	public void updateTableToOtherTable(String oldTable, String newTable) {
		if (!checkNULL()) return;

		// An empty oldTable makes queryByTable return null, which ends the move here with nothing
		// changed.
		List<Tr_billdetail> detailList = queryByTable(oldTable);
		if (detailList == null || detailList.isEmpty()) {
			return;
		} else {
			// The old rows are deleted before the copies are written, and the copies carry no
			// i_num from the originals.
			deleteByTableNum(oldTable);
			// Querying the old table again after the delete gives its now-empty result list, which
			// then collects the copies.
			List<Tr_billdetail> newDetailList = queryByTable(oldTable);
			for (Tr_billdetail oldBillDetail : detailList) {
				// Only the fields assigned below are carried to the new table. Other fields are
				// left at their defaults.
				Tr_billdetail newBillDetail = new Tr_billdetail();

				newBillDetail.c_table = newTable;
				newBillDetail.c_id = oldBillDetail.c_id;
				newBillDetail.f_price = oldBillDetail.f_price;
				newBillDetail.f_quant = oldBillDetail.f_quant;
				newBillDetail.f_num = oldBillDetail.f_num;
				newBillDetail.i_std = oldBillDetail.i_std;
				newBillDetail.i_check_givecomment = oldBillDetail.i_check_givecomment;
				newBillDetail.c_givecomment = oldBillDetail.c_givecomment;
				newBillDetail.f_priceadd = oldBillDetail.f_priceadd;
				newBillDetail.c_comment = oldBillDetail.c_comment;
				newBillDetail.c_add = oldBillDetail.c_add;
				newBillDetail.packageType = oldBillDetail.packageType;
				newBillDetail.packageId = oldBillDetail.packageId;
				newBillDetail.c_desc = oldBillDetail.c_desc;
				newBillDetail.c_unit = oldBillDetail.c_unit;
				newBillDetail.c_class = oldBillDetail.c_class;
				newBillDetail.i_kitchen = oldBillDetail.i_kitchen;
				newBillDetail.i_no = oldBillDetail.i_no;
				newDetailList.add(newBillDetail);
			}
			// insert new detail list
			addBatchTask(newDetailList);
		}
	}

	/**
	 * 并台
	 */
	public void updateBillTableToTable(List<Tr_billdetail2> billDetail2List) {
		if (!checkNULL()) return;

		// A null or empty list leaves the stored rows unchanged.
		if (billDetail2List == null || billDetail2List.isEmpty()) {
			return;
		} else {
			List<Tr_billdetail> newDetailList = new ArrayList<>();

			// Rows already stored are not removed first, so each copy is added alongside the
			// existing order lines.
			for (Tr_billdetail2 detail2 : billDetail2List) {
				Tr_billdetail newBillDetail = new Tr_billdetail();
				// Each copy keeps the table from its own source row, so the caller decides which
				// table every line ends up on.
				newBillDetail.c_table = detail2.c_table;
				newBillDetail.c_id = detail2.c_id;
				newBillDetail.f_price = detail2.f_price;
				newBillDetail.f_quant = detail2.f_quant;
				newBillDetail.f_num = detail2.f_num;
				newBillDetail.i_std = detail2.i_std;
				newBillDetail.i_check_givecomment = detail2.i_check_givecomment;
				newBillDetail.c_givecomment = detail2.c_givecomment;
				newBillDetail.f_priceadd = detail2.f_priceadd;
				newBillDetail.c_comment = detail2.c_comment;
				newBillDetail.c_add = detail2.c_add;
				newBillDetail.packageType = detail2.packageType;
				newBillDetail.packageId = detail2.packageId;
				newBillDetail.c_desc = detail2.c_desc;
				newBillDetail.c_unit = detail2.c_unit;
				newBillDetail.c_class = detail2.c_class;
				newBillDetail.i_kitchen = detail2.i_kitchen;
				newBillDetail.i_no = detail2.i_no;
				newDetailList.add(newBillDetail);
			}

			// insert new detail list
			addBatchTask(newDetailList);
		}
	}
}
