/*
 * Wraps ORMLite access to the Tr_kitroom table. The constructor gets a Dao from the application's
 * DB helper, and the other methods upsert rows one at a time or in a batch, clear the table, or
 * read it back sorted by i_kitchen. queryAllName builds on queryAll, and the private checkNULL
 * guard lets most methods return early when no Dao could be made.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_kitroom;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 表 Tr_kitroom 的DAO操作
 */

public class DaoTrKitroom extends TaiUDaoImpl {
	private final String TAG = "DaoTrKitroom";
	
	/**
	 * Stays null when getDao fails; checkNULL tests this before the guarded methods use it.
	 */
	private Dao<Tr_kitroom, Integer> dao = null;
	
	public DaoTrKitroom(){
		TaiUDBHelper dbHelper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = dbHelper.getDao(Tr_kitroom.class);
		} catch (SQLException e) {
			// The SQLException is only logged, so construction still succeeds and later calls see
			// a null dao.
			LogUtils.error(this, e.getMessage());
		}
	}
	
	/**
	 * 插入/更新
	 * @param tr_kitroom
	 * @return void
	 */
	public void insert(Tr_kitroom tr_kitroom){
		if(!this.checkNULL()) return;
		
		try {
			dao.createOrUpdate(tr_kitroom);
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	/**
	 * 删除
	 * @return void
	 */
	public void delete(){
		if(!this.checkNULL()) return;
		
		try {
			// A delete builder with no where clause removes every row of the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	
	/**
	 * 查询全部
	 * @return List<Tr_kitroom>
	 */
	public List<Tr_kitroom> queryAll(){
		if(!this.checkNULL()) return null;
		
		try {
			QueryBuilder<Tr_kitroom, Integer> qb = dao.queryBuilder();
			qb.orderBy("i_kitchen", true);
			List<Tr_kitroom> trKitrooms = qb.query();
			return trKitrooms;
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryAll() is fail");
		}
		
		return null;
	}
	
	/**
	 * 查询全部的名称
	 * @return List<String>
	 */
	public List<String> queryAllName(){
		List<Tr_kitroom> trKitrooms = this.queryAll();
		// Null is returned for an empty table as well as for a failed query, so callers never get
		// an empty list.
		if(trKitrooms == null || trKitrooms.isEmpty()) return null;
		
		List<String> kitroomNames = new ArrayList<String>();
		for(Tr_kitroom trKitroom : trKitrooms){
			kitroomNames.add(trKitroom.c_name);
		}
		
		return kitroomNames;
	}
	
	
	/**
	 * DAOIMPL
	 * 检查数据库是否连接
	 * @return boolean
	 */
	private boolean checkNULL(){
		if(dao == null){
			LogUtils.error(TAG, "dao is null.");
			return false;
		}
		return true;
	}

	/**
	 * 添加批处理
	 * @param list
	 * @return void
	 */
	@Override
	public void addBatchTask(final List<?> list){
		try {
			// ORMLite runs the callable with auto-commit off so the writes go together. A row that
			// fails is logged and the loop moves on. Any other exception, such as a
			// ClassCastException from an element that is not a Tr_kitroom, ends in the outer catch
			// and is only printed.
			dao.callBatchTasks(new Callable<Void>() {  
			    @Override
			    public Void call() {  
			    	if(checkNULL()){
			    		for(final Tr_kitroom trKitroom : (List<Tr_kitroom>)list){
			    			try {
								dao.createOrUpdate(trKitroom);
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
