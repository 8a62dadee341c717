/*
 * Stores the local user accounts (Tr_user) and checks logins against them through one ORMLite Dao,
 * which the constructor gets from the application's database helper. checkLogin compares a signed
 * form of the entered password with the stored c_pwd, while upodatePwd writes c_pwd directly. Each
 * public method except addBatchTask calls checkNULL first and returns false, null or nothing when
 * the dao could not be obtained.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.utils.SignUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Function: 用户的DAO
 */
public class DaoTrUser extends TaiUDaoImpl{
    private final String TAG = "DaoTrTable";
    /**
     * Appended to the trimmed password before signing, so for checkLogin to match, a stored c_pwd
     * must come from SignUtils.sign over the same combination.
     */
    private final String PWD_KEY = "tuserpwd";
    private Dao<Tr_user, Integer> dao;
    public DaoTrUser(){
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
        
        try {
            dao = helper.getDao(Tr_user.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }
    
    /**
     * 插入用户
     */
    public void insert(Tr_user tr_user) {
        if (!checkNULL()) {
            return;
        }
        try {
            dao.createOrUpdate(tr_user);
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }
    
    /**
     * 校验用户登录
     * @param account
     * @param password
     */
    public boolean checkLogin(String account, String password){
        if (!checkNULL()) {
            return false;
        }
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        try {
            // Loads every user and scans them in memory for an exact, case-sensitive match on
            // c_id; when several rows share the account, the login succeeds if any one of their
            // passwords matches.
            List<Tr_user> list = dao.queryForAll();
            if (list != null && !list.isEmpty()) {
                for (Tr_user tr_user : list) {
                    if (account.equals(tr_user.c_id)) {
                        // Leading and trailing spaces of the password are dropped before signing,
                        // so " abc " and "abc" give the same signature.
                        if (SignUtils.sign(password.trim()+PWD_KEY).equals(tr_user.c_pwd)) {
                            return true;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            LogUtils.error(this, "dao.queryForAll() is fail");
        }
        return false;
    }
    /**
     * 更新用户密码
     * @param id
     * @param pwd
     */
    public boolean upodatePwd(String id ,String pwd){
        if (!checkNULL()) {
            return false;
        }
        if (TextUtils.isEmpty(id)||(TextUtils.isEmpty(pwd))) {
            return false;
        }
        try {
            UpdateBuilder<Tr_user, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("c_id", id);
            updateBuilder.updateColumnValue("c_pwd", pwd); 
            // Succeeds only when exactly one row changed: no user with this id, or two rows
            // sharing it, both give false. The pwd value is stored exactly as passed, without
            // signing.
            if (updateBuilder.update()==1) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.error(this, "dao.queryForAll() is fail");
        }
        return false;
    }
    /**
     * 删除全部用户
     */
    public void delete(){
        if (!checkNULL()) {
            return;
        }
        try {
            // No condition is set, so all users are removed.
            DeleteBuilder<Tr_user, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }
    
    public List<Tr_user> queryAll(){
        if (!checkNULL()) {
            return null;
        }
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(this, "dao.queryForAll() is fail");
        }
        return null;
    }
    private boolean checkNULL() {
        if (dao == null) {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }
        return true;
    }
    
    @Override
    public void addBatchTask(final List<?> list) {
        try {
            dao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() {
                    // important：insert the 'list' in the method
                    if (!checkNULL()) {
                        return null;
                    }
                    // Each user is upserted separately and a failing one is only logged, so the
                    // rest of the list is still stored.
                    for (Tr_user val : (List<Tr_user>) list) {
                        try {
                            dao.createOrUpdate(val);
                        } catch (SQLException e) {
                            LogUtils.error(TAG, "dao.insert() is fail");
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
