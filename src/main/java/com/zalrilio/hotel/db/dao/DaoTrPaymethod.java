/*
 * Reads and writes Tr_paymethod rows through an ORMLite Dao obtained in the constructor. Besides
 * insert, delete-all and batch upsert, it offers filters over the whole table: the payment methods
 * still available to a user beyond those already in a given list, the method names outside a given
 * set, and whether the member-card method exists. Each filter loads every row with
 * queryBuilder().query() and tests fields in Java. Methods that call checkNULL first return early
 * when the Dao is missing.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.activity.main.pay.PayTypeChecker;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_paymethod;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 表 Tr_paymethod 的DAO操作
 */

public class DaoTrPaymethod extends TaiUDaoImpl {
	private final String TAG = "DaoTrDescback";
	
	/**
	 * Null when getDao fails in the constructor; guarded methods then return null or false.
	 */
	private Dao<Tr_paymethod, Integer> dao = null;
	
	public DaoTrPaymethod(){
		TaiUDBHelper dbHelper = TaiUApplication.getInstance().getDbHelper();
		try {
			dao = dbHelper.getDao(Tr_paymethod.class);
		} catch (SQLException e) {
			LogUtils.error(this, e.getMessage());
		}
	}
	
	/**
	 * 插入/更新
	 * @param tr_paymethod
	 * @return void
	 */
	public void insert(Tr_paymethod tr_paymethod){
		if(!this.checkNULL()) return;
		
		try {
			dao.createOrUpdate(tr_paymethod);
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
			// With no where clause this removes every row of the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.insert() is fail");
		}
	}
	
	
	/**
	 * 查询所有
	 * @return List
	 */
	public List<Tr_paymethod> queryAll(){
		if(!this.checkNULL()) return null;
		
		try {
			QueryBuilder<Tr_paymethod, Integer> qb = dao.queryBuilder();
			// A builder with no where or order returns all rows in the order the database gives.
			return qb.query();
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		
		return null;
	}
	
	/**
	 * 查询默认支付外的其他支付方式（charge，银行，pos扫码，银联的不要）
	 * @param list
	 * @return List<Tr_paymethod>
	 */
	public List<Tr_paymethod> queryAllForOtherPays(List<Tr_paymethod> list, String userType){
		if(!this.checkNULL()) return null;
		
		try {
			QueryBuilder<Tr_paymethod, Integer> qb = dao.queryBuilder();
			
			List<Tr_paymethod> paylist = qb.query();
			List<Tr_paymethod> otherList = new ArrayList<Tr_paymethod>();
			
			for(Tr_paymethod trMoney : paylist){
				// Only rows whose i_mpos is the string "1" are candidates; null or any other value
				// drops the row.
				if("1".equals(trMoney.i_mpos)){
					// The four enum types named here are never offered by this method, whatever
					// the other tests say.
					if(EnumPayType.CHARGE_PAY.getType().equals(trMoney.c_paymethod) || EnumPayType.BANK_PAY.getType().equals(trMoney.c_paymethod)
							|| EnumPayType.POS_SCAN_PAY.getType().equals(trMoney.c_paymethod) ||EnumPayType.UNION_PAY.getType().equals(trMoney.c_paymethod)) 
						continue;
					
					boolean isExist = false;
					// Scans the caller's list once per row, so each entry must have a non-null
					// enumPayType. Example: if list holds an entry whose type equals a row's
					// c_paymethod, that row is skipped as already present.
					for(Tr_paymethod trRoomArr : list){
						if(trRoomArr.enumPayType.getType().equals(trMoney.c_paymethod)){
							isExist = true;
							break;
						}
					}
					
					if(isExist) continue;
					
					/**判断是否支持该支付方式**/
					if(PayTypeChecker.supportsPayType(userType, trMoney.c_paymethod)){
						otherList.add(trMoney);
					}
				}
			}
			
			return otherList;
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		
		return null;
	}
	
	
	/**
	 * 查询支付类型
	 * @return
	 */
	public List<String> filterPayMethod(String[] arr){
		if(!this.checkNULL()) return null;
		
		if(arr == null || arr.length == 0) return null;
		
		try {
			QueryBuilder<Tr_paymethod, Integer> qb = dao.queryBuilder();
			
			List<Tr_paymethod> list = qb.query();
			List<String> paylist = new ArrayList<String>();
			
			for(Tr_paymethod trMoney : list){
				// Example: arr {"A"} with rows A, B and the charge type returns ["B"]. Rows with
				// the same c_paymethod add the name more than once.
				if(Arrays.asList(arr).contains(trMoney.c_paymethod)
						|| EnumPayType.CHARGE_PAY.getType().equals(trMoney.c_paymethod)) {
					continue;
				}
				
				paylist.add(trMoney.c_paymethod);
			}
			
			return paylist;
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.queryByTable() is fail");
		}
		
		return null;
	}
	
	
	/**
	 * 判断否是存在会员卡消费
	 * @return boolean
	 */
	public boolean isExistMemCard(){
		if(!this.checkNULL()) return false;
		
		try {
			List<Tr_paymethod> dataList = dao.queryBuilder().query();
			for(Tr_paymethod tr_paymethod : dataList){
				// Exact string match on the first hit returns true. False covers no match, a
				// missing Dao and a failed query alike.
				if("会员卡".equals(tr_paymethod.c_paymethod)){
					return true;
				}
			}
		} catch (SQLException e) {
			LogUtils.error(TAG, "dao.isExistMemCard() is fail");
		}
		
		return false;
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
			    	// Same batch rules as in the other DAOs: a failing row is logged and skipped,
			    	// and any other exception is printed by the outer catch.
			    	if(checkNULL()){
			    		for(final Tr_paymethod tr_paymethod : (List<Tr_paymethod>)list){
			    			try {
								dao.createOrUpdate(tr_paymethod);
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
