/*
 * Gives ORMLite access to the Tr_stdmn_class table. A Dao fetched once in the constructor serves
 * single and batch upserts, a delete of all rows, and a lookup of rows by c_id sorted by c_ord.
 * checkNULL lets these methods return early when the Dao is missing.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_stdmn_class;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 表 Tr_stdmn_class 的DAO操作
 */

public class DaoTrStdmnclass extends TaiUDaoImpl {
	private final String TAG = "DaoTrStdmnclass";
	
	/**
	 * Null when getDao fails; guarded methods then return without touching the database.
	 */
	private Dao<Tr_stdmn_class, Integer> dao = null;
	
	public DaoTrStdmnclass(){
		TaiUDBHelper dbHelper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = dbHelper.getDao(Tr_stdmn_class.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	
	/**
	 * 插入/更新
	 * @param trStdmnclass
	 * @return void
	 */
	public void insert(Tr_stdmn_class trStdmnclass){
		if(!this.checkNULL()) return;
		
		try {
			dao.createOrUpdate(trStdmnclass);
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
			// No where clause, so the whole table is emptied.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.delete() is fail");
		}
	}
	
	
	/**
	 * 根据cid查找全部
	 * @param cid
	 * @return
	 */
	public List<Tr_stdmn_class> queryByCid(String cid){
		// A null or empty cid returns null without querying, the same result as a missing Dao or a
		// failed query. A cid with no rows gives an empty list.
		if(!this.checkNULL() || TextUtils.isEmpty(cid)) return null;
		
		try {
			QueryBuilder<Tr_stdmn_class, Integer> qb = dao.queryBuilder();
			qb.where().eq("c_id", cid);
			// Rows sharing the cid are returned in ascending c_ord order.
			qb.orderBy("c_ord", true);
			
			List<Tr_stdmn_class> trStdmnclass = qb.query();
			return trStdmnclass;
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByCid() is fail");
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
			    		// Auto-commit is off for the whole loop. A failing row is logged and the
			    		// rest are still written; any other exception, such as a wrong element
			    		// type, is printed by the outer catch.
			    		for(final Tr_stdmn_class tr_stdmn_class : (List<Tr_stdmn_class>)list){
			    			try {
								dao.createOrUpdate(tr_stdmn_class);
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
