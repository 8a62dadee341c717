/*
 * Gives ORMLite access to the Tr_serv table: upsert single or batch rows, clear the table, and
 * find rows whose c_posi contains a keyword. queryAllCPosi runs that search and reduces the
 * matches to their c_serv values.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_serv;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 表 Tr_serv 的DAO操作
 */

public class DaoTrServ extends TaiUDaoImpl {
	private final String TAG = "DaoTrServ";
	
	/**
	 * Null when getDao fails; checkNULL then stops insert, delete and queryByServ.
	 */
	private Dao<Tr_serv, Integer> dao = null;
	
	public DaoTrServ(){
		TaiUDBHelper dbHelper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = dbHelper.getDao(Tr_serv.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	
	/**
	 * 插入/更新
	 * @param tr_serv
	 * @return void
	 */
	public void insert(Tr_serv tr_serv){
		if(!this.checkNULL()) return;
		
		try {
			dao.createOrUpdate(tr_serv);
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
			// No where clause, so every row is deleted.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	
	/**
	 * 按 c_posi 模糊查询
	 * @param servType	匹配 c_posi 的关键字
	 * @return	List<Tr_serv>
	 */
	public List<Tr_serv> queryByServ(String servType){
		if(!this.checkNULL()) return null;
		
		try {
			QueryBuilder<Tr_serv, Integer> qb = dao.queryBuilder();
			// Example: servType "bar" gives the pattern "%bar%", which matches "minibar". A % or _
			// inside servType acts as a wildcard. A null servType becomes the text "null" by
			// string concatenation. Rows come back in database order.
			qb.where().like("c_posi", "%" + servType + "%");
			List<Tr_serv> trServs = qb.query();
			return trServs;
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
		
		return null;
	}
	
	/**
	 * 查询匹配的全部服务名称
	 * @return List<String>
	 */
	public List<String> queryAllCPosi(String servType){
		List<Tr_serv> trServs = this.queryByServ(servType);
		// Null for no matches as well as for failure. Otherwise it collects each match's c_serv in
		// query order, keeping duplicates.
		if(trServs == null || trServs.isEmpty()) return null;
		
		List<String> classNames = new ArrayList<String>();
		for(Tr_serv trClass : trServs){
			classNames.add(trClass.c_serv);
		}
		
		return classNames;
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
			    		// Runs with auto-commit off through ORMLite. A failing row is logged and
			    		// the loop continues; any other exception, including a wrong element type,
			    		// is printed by the outer catch.
			    		for(final Tr_serv tr_serv : (List<Tr_serv>)list){
			    			try {
								dao.createOrUpdate(tr_serv);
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
