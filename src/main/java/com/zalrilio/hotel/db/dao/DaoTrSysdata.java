/*
 * Exposes the Tr_sysdata table, whose rows pair a c_id key with a c_value, through an ORMLite Dao
 * fetched in the constructor. Besides single and batch upsert and delete-all, every read loads all
 * rows with queryForAll and searches them in Java. The rows come back as a list, as a c_id to
 * c_value map, as a check that one key holds "是", or as the value of one key. The four check
 * methods have identical bodies.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_sysdata;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 表 Tr_sysdata 的DAO操作
 */

public class DaoTrSysdata extends TaiUDaoImpl {
	private final String TAG = "DaoTrSysdata";
	
	/**
	 * Null when getDao fails; checkNULL then makes reads return null or false.
	 */
	private Dao<Tr_sysdata, Integer> dao = null;
	
	public DaoTrSysdata(){
		TaiUDBHelper dbHelper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = dbHelper.getDao(Tr_sysdata.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	
	/**
	 * 插入/更新
	 * @param tr_sysdata
	 * @return void
	 */
	public void insert(Tr_sysdata tr_sysdata){
		if(!this.checkNULL()) return;
		
		try {
			dao.createOrUpdate(tr_sysdata);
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
			// With no where clause this deletes every row.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	
	/**
	 * 查询所有
	 * @return List<Tr_sysdata>
	 */
	public List<Tr_sysdata> queryAll(){
		if(!this.checkNULL()) return null;
		
		try {
			// Null is returned only for a missing Dao or a failed query.
			List<Tr_sysdata> dataList = dao.queryForAll();
			return dataList;
		} catch (SQLException e) {
			LogUtils.error(this, "dao.queryForAll() is fail");
		}
		return null;
	}
	
	/**
	 * 查询所有，key = (c_id)，value = (c_value)
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> queryMaps(){
		if(!this.checkNULL()) return null;
		
		// The map is made before the query, so an empty table yields an empty map, while a missing
		// Dao or a failed query yields null.
		HashMap<String, String> maps = new HashMap<String, String>();
		try {
			List<Tr_sysdata> dataList = dao.queryForAll();
			if(dataList == null || dataList.isEmpty()) return maps;
			
			for(Tr_sysdata item : dataList){
				// Rows with a null or empty c_id are skipped. For a repeated c_id the later row in
				// query order wins: rows (k,"1") then (k,"2") give {k="2"}.
				if(!TextUtils.isEmpty(item.c_id)){
					maps.put(item.c_id, item.c_value);
				}
			}
			return maps;
		} catch (SQLException e) {
			LogUtils.error(this, "dao.queryForAll() is fail");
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
	 * 查询系统数据中 c_id 对应的值是否为“是”
	 * @param c_id
	 * @return boolean
	 */
	public boolean queryIsSupportScan(String c_id){
		// A null or empty c_id returns false without reading the table.
		if(!this.checkNULL() || TextUtils.isEmpty(c_id))  return false;
		
		try {
			List<Tr_sysdata> dataList = dao.queryForAll();
			if(dataList != null && !dataList.isEmpty()){
				for(Tr_sysdata tr_sysdata : dataList){
					// True once any row has this c_id and exactly the value "是". With repeated
					// c_id rows, one such row is enough even if another holds a different value.
					// False covers no match, another value, a missing Dao and a failed query.
					if(c_id.equals(tr_sysdata.c_id) && "是".equals(tr_sysdata.c_value)){
						return true;
					}
				}
			}
		} catch (SQLException e) {
			LogUtils.error(this, "dao.queryForAll() is fail");
		}
		return false;
	}
	
	
	/**
	 * 查询系统数据中 c_id 对应的值是否为“是”
	 * @param c_id
	 * @return boolean
	 */
	public boolean queryIsSupportSingleForMul(String c_id){
		if(!this.checkNULL() || TextUtils.isEmpty(c_id))  return false;
		
		try {
			List<Tr_sysdata> dataList = dao.queryForAll();
			if(dataList != null && !dataList.isEmpty()){
				for(Tr_sysdata tr_sysdata : dataList){
					// Same test as in queryIsSupportScan.
					if(c_id.equals(tr_sysdata.c_id) && "是".equals(tr_sysdata.c_value)){
						return true;
					}
				}
			}
		} catch (SQLException e) {
			LogUtils.error(this, "dao.queryForAll() is fail");
		}
		return false;
	}
	
	/**
	 * 查询系统数据中 c_id 对应的值是否为“是”
	 * @return boolean
	 */
	public boolean queryIsSupportFastOrder(String c_id){
		if(!this.checkNULL() || TextUtils.isEmpty(c_id)) return false;
		
		try {
			List<Tr_sysdata> dataList = dao.queryForAll();
			if(dataList != null && !dataList.isEmpty()){
				for(Tr_sysdata tr_sysdata : dataList){
					// Same test as in queryIsSupportScan.
					if(c_id.equals(tr_sysdata.c_id) && "是".equals(tr_sysdata.c_value)){
						return true;
					}
				}
			}
		} catch (SQLException e) {
			LogUtils.error(this, "dao.queryForAll() is fail");
		}
		
		return false;
	}
	
	
	/**
	 * 查询系统数据中 c_id 对应的值是否为“是”
	 * @return boolean
	 */
	public boolean queryIsSupportNotigyKVS(String c_id){
		if(!this.checkNULL() || TextUtils.isEmpty(c_id)) return false;
		
		try {
			List<Tr_sysdata> dataList = dao.queryForAll();
			if(dataList != null && !dataList.isEmpty()){
				for(Tr_sysdata tr_sysdata : dataList){
					// Same test as in queryIsSupportScan.
					if(c_id.equals(tr_sysdata.c_id) && "是".equals(tr_sysdata.c_value)){
						return true;
					}
				}
			}
		} catch (SQLException e) {
			LogUtils.error(this, "dao.queryForAll() is fail");
		}
		
		return false;
	}
	
	/**
	 * 查询c_id对应的c_value
	 * @param c_id
     *
	 * @return String
	 */
	public String querySystemCValue(String c_id){
		// c_id is not checked here. Once the table has rows, a null c_id makes c_id.equals throw a
		// NullPointerException, which the SQLException catch does not stop.
		if(!this.checkNULL()) return null;
		
		try {
			List<Tr_sysdata> dataList = dao.queryForAll();
			if(dataList != null && !dataList.isEmpty()){
				for(Tr_sysdata tr_sysdata : dataList){
					// The first row in queryForAll order with this c_id wins. Null comes back for
					// no match, a stored null value, a missing Dao or a failed query.
					if(c_id.equals(tr_sysdata.c_id)){
						return tr_sysdata.c_value;
					}
				}
			}
		} catch (SQLException e) {
			LogUtils.error(this, "dao.querySupportICType() is fail");
		}
		return null;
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
			    		// ORMLite runs the loop with auto-commit off. A failing row is logged and
			    		// skipped; any other exception, such as an element that is not a
			    		// Tr_sysdata, is printed by the outer catch.
			    		for(final Tr_sysdata trSysData : (List<Tr_sysdata>)list){
			    			try {
								dao.createOrUpdate(trSysData);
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
