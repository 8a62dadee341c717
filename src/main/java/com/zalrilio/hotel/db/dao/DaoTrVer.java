/*
 * Keeps the per-table version records (Tr_ver) through one ORMLite Dao from the application's
 * database helper. Rows are addressed by c_table, a table name. updateTableVersion clears their
 * c_ver column and updateTableByVersion sets it, while insert, addBatchTask, delete and queryAll
 * handle whole rows. When the dao could not be obtained, the methods that call checkNULL log and
 * do nothing, and queryAll returns null.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_ver;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Function: 版本表的DAO
 */
public class DaoTrVer extends TaiUDaoImpl{
    private final String TAG = "DaoTrVer";
    private Dao<Tr_ver, Integer> dao;
    public DaoTrVer(){
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
        
        try {
            dao = helper.getDao(Tr_ver.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }
    
    /**
     * 插入版本记录
     */
    public void insert(Tr_ver tr_ver) {
        if (!checkNULL()) {
            return;
        }
        try {
            dao.createOrUpdate(tr_ver);
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }
    
    
    /**
     * 删除全部版本记录
     */
    public void delete(){
        if (!checkNULL()) {
            return;
        }
        try {
            // No condition is set, so every version record is deleted.
            DeleteBuilder<Tr_ver, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    /**
     * 清空该表的版本号
     */
    public void updateTableVersion(String tableName){
        if (!checkNULL()) {
            return;
        }
        try {
            UpdateBuilder<Tr_ver, Integer> updateBuilder = dao.updateBuilder();
            // Only rows whose c_table equals tableName change; an unknown name updates nothing and
            // raises no error.
            updateBuilder.where().eq("c_table", tableName);
            // Writes an empty string into c_ver, not SQL null.
            updateBuilder.updateColumnValue("c_ver", "");
            updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateTableVersion() is fail");
        }
    }
    
    /**
     * 更新该表的版本号
     */
    public void updateTableByVersion(String tableName ,String version){
        if (!checkNULL()) {
            return;
        }
        try {
            UpdateBuilder<Tr_ver, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("c_table", tableName);
            // Overwrites c_ver with the given value as passed. An update creates no row, so a
            // table with no record yet gets no version until insert or addBatchTask adds its row.
            updateBuilder.updateColumnValue("c_ver", version);
            updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateTableByVersion() is fail");
        }
    }
    
    public List<Tr_ver> queryAll(){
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
                    for (Tr_ver val : (List<Tr_ver>) list) {
                        try {
                            // Per-row failures are logged and skipped, and the rest of the list is
                            // still written inside the same batch.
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
