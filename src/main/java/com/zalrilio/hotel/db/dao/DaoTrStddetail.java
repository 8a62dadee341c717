/*
 * Reads and writes the Tr_stddetail table with ORMLite. A Dao from the application's DB helper
 * backs single and batch upserts and a delete of all rows. It also backs two lookups by c_id, one
 * narrowed by c_class as well, both sorted by i_num ascending.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 表 Tr_stddetail 的DAO操作
 */

public class DaoTrStddetail extends TaiUDaoImpl {
	private final String TAG = "DaoTrClass";
	
	/**
	 * Null when getDao fails in the constructor; checkNULL reports this for insert and delete.
	 */
	private Dao<Tr_stddetail, Integer> dao = null;
	
	public DaoTrStddetail(){
		TaiUDBHelper dbHelper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = dbHelper.getDao(Tr_stddetail.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	
	/**
	 * 插入/更新
	 * @param Tr_stddetail
	 * @return void
	 */
	public void insert(Tr_stddetail Tr_stddetail){
		if(!this.checkNULL()) return;
		
		try {
			dao.createOrUpdate(Tr_stddetail);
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
			// With no where clause every row of the table is removed.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	
	/**
	 * 根据 c_id 和 c_class 查询数据，按 i_num 升序
	 * @param cid		c_id
	 * @param cClass	c_class
	 * @return
	 */
	public List<Tr_stddetail> listByClass(String cid, String cClass) {
		// On SQLException the stack trace is printed and null returned. A query that matches
		// nothing gives an empty list instead, so callers can tell the two apart.
		try {
			QueryBuilder<Tr_stddetail, Integer> queryBuilder = 
					dao.queryBuilder();
			// Both equalities must hold. Example: cid "7" and cClass "2" return only rows with
			// c_id 7 and c_class 2, ordered by i_num from low to high.
			queryBuilder.
				where().
				eq("c_id", cid).
				and().
				eq("c_class", cClass);
			queryBuilder.orderBy("i_num", true);
			
			List<Tr_stddetail> list = queryBuilder.query();
			
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据 c_id 查询数据，按 i_num 升序
	 * @param cid c_id
	 * @return
	 */
	public List<Tr_stddetail> listById(String cid) {
		try {
			QueryBuilder<Tr_stddetail, Integer> queryBuilder = 
					dao.queryBuilder();
			queryBuilder.
				where().
				eq("c_id", cid);
			// Same ordering as listByClass, but any c_class matches.
			queryBuilder.orderBy("i_num", true);
			
			List<Tr_stddetail> list = queryBuilder.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
			
		return null;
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
			dao.callBatchTasks(new Callable<Void>() {  
			    @Override
			    public Void call() {  
			    	if(checkNULL()){
			    		// ORMLite runs the loop with auto-commit off. A row that fails is logged
			    		// and skipped; any other exception, such as an element of another type, is
			    		// printed by the outer catch.
			    		for(final Tr_stddetail Tr_stddetail : (List<Tr_stddetail>)list){
			    			try {
								dao.createOrUpdate(Tr_stddetail);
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
