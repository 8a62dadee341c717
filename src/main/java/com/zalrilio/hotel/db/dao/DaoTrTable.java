/*
 * Reads and writes the local dining-table rows (Tr_table) through one ORMLite Dao, which the
 * constructor gets from the application's database helper. Most methods call checkNULL first, so
 * if getDao failed they log and return null, -1 or nothing instead of touching the database;
 * listByTable and getStatusNumByTable do not make that check. Status changes are keyed by c_table.
 * The single-row updaters set c_status and sometimes i_no, while updateBatchByRefresh and
 * addBatchTask apply many rows inside one callBatchTasks call. getStatusNumByTable turns the rows
 * into a TableSummary of counts per status prefix.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.main.model.TableSummary;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.T_bar_table;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Function: 餐桌的DAO
 */
public class DaoTrTable extends TaiUDaoImpl {
    private final String TAG = "DaoTrTable";
    /**
     * Null when getDao threw in the constructor; checkNULL guards against that before most uses.
     */
    private Dao<Tr_table, Integer> dao;

    public DaoTrTable() {
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();

        // A failure here is only logged, so construction still completes and the object is left
        // without a dao.
        try {
            dao = helper.getDao(Tr_table.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }
    
    /**
     * 查询所有餐桌
     */
    public List<Tr_table> queryAll(){
        if (!checkNULL()) {
            return null;
        }
        try {
            // Returns every row with no filter; null means either a missing dao or a query
            // failure, not an empty table.
            return dao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(this, "dao.queryForAll() is fail");
        }
        return null;
    }
    
    /**
     * 插入餐桌
     */
    public void insert(Tr_table tr_table) {
        if (!checkNULL()) {
            return;
        }
        try {
            // createOrUpdate updates the row whose id already exists and creates one otherwise, so
            // inserting the same row twice does not duplicate it.
            dao.createOrUpdate(tr_table);
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }
    
    /**
     * 更新餐桌状态
     * @param c_table 桌号
     * @param c_status 状态
     */
    public void updateStatus(String c_table ,String c_status) { 
        if (!checkNULL()) {
            return;
        }
        try {
            UpdateBuilder<Tr_table, Integer> updateBuilder = dao.updateBuilder();
            // Every row with this table number is changed, so duplicate c_table rows all get the
            // same status; no match changes nothing and reports no error.
            updateBuilder.where().eq("c_table", c_table);
            updateBuilder.updateColumnValue("c_status", c_status); 
            updateBuilder.update(); 
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }
    
    /**
     * 同步餐桌表后更新其状态
     */
    public int updateByRefresh(String c_table ,String c_status ,String i_no) { 
        if (!checkNULL()) {
            return -1;
        }
        try {
            UpdateBuilder<Tr_table, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("c_table", c_table);
            updateBuilder.updateColumnValue("c_status", c_status); 
            updateBuilder.updateColumnValue("i_no", i_no); 
            // Returns the number of rows changed: 0 when no row has this table number, -1 when the
            // dao is missing or the update throws.
            return updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.update() is fail");
        }
        return -1;
    }
    public void updateBatchByRefresh(final List<T_bar_table> tBarTables){
        if (!checkNULL()) {
            return;
        }
        // A null or empty list returns before any batch is started.
        if (tBarTables == null || tBarTables.isEmpty()) {
            return;
        }
        try {
            // All updates run inside one callBatchTasks call; an SQLException from any row leaves
            // the callable, so the rows after it are not updated, and the outer catch only prints
            // the trace.
            dao.callBatchTasks(new Callable<Void>() {
                
                @Override
                public Void call() throws SQLException {
                     if (!checkNULL()) {
                         return null;
                     }
                     for (T_bar_table t_bar_table : tBarTables) {
                         // Null entries are skipped rather than failing the batch.
                         if (t_bar_table!= null) {
                             // A fresh UpdateBuilder for each row, so each update carries only its
                             // own c_table condition and values.
                             UpdateBuilder<Tr_table, Integer> updateBuilder = dao.updateBuilder();
                             updateBuilder.where().eq("c_table", t_bar_table.c_table);
                             updateBuilder.updateColumnValue("c_status", t_bar_table.c_status); 
                             updateBuilder.updateColumnValue("i_no", t_bar_table.i_no); 
                             updateBuilder.update();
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
     * 删除全部餐桌
     */
    public void delete() {
        if (!checkNULL()) {
            return;
        }
        try {
            // No where clause is set, so this deletes every table row.
            DeleteBuilder<Tr_table, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }
    

    /**
     * 根据部门获取餐桌
     */
    public synchronized List<Tr_table> listByTable(String deptId) {
        // Synchronized on this instance, like listAllTable. This method does not call checkNULL;
        // it returns null only when the query throws, and otherwise returns the department's rows
        // in ascending c_id order.
        List<Tr_table> list = null;
        try {
            QueryBuilder<Tr_table, Integer> queryBuilder = dao.queryBuilder();
            Where<Tr_table, Integer> where = queryBuilder.where();
            where.eq("c_dept", deptId);
            queryBuilder.orderBy("c_id", true);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据部门获取餐桌状态
     */
    public TableSummary getStatusNumByTable(String deptId) {
        // Counts tables by the first letter of c_status: U occupied, C cleaning, P out of service
        // (paid), E free, R reserved. An empty deptId counts every department. totalCount is the sum of
        // the five, so statuses starting with any other letter are left out; e.g. 2 U, 1 C, 0 P, 5
        // E and 3 R give 11. Returns null on SQL failure.
        TableSummary summary = null;
        try {

            // The summary is created before any query, so a failure partway discards it and the
            // catch returns null.
            summary = new TableSummary();
            QueryBuilder<Tr_table, Integer> queryBuilder = dao.queryBuilder();

            long outOfServiceCount = 0;
            long cleaningCount = 0;
            long freeCount = 0;
            long occupiedCount = 0;
            long reservedCount = 0;

            // A null or empty deptId takes the else branch and counts across all departments.
            if (!TextUtils.isEmpty(deptId)) {
                summary.tables = queryBuilder.where().eq("c_dept", deptId).and().like("c_status", "U%").query();
                // The occupied rows are fetched as a list and kept in summary.tables, so this
                // count is that list's size rather than a separate countOf.
                occupiedCount = Long.parseLong(summary.tables.size() + "");
                queryBuilder.where().eq("c_dept", deptId);
                // Each where() call on the same builder starts a new clause, so every count
                // carries only its own department and prefix conditions and runs as a separate
                // COUNT query.
                cleaningCount = queryBuilder.where().eq("c_dept", deptId).and().like("c_status", "C%").countOf();
                outOfServiceCount = queryBuilder.where().eq("c_dept", deptId).and().like("c_status", "P%").countOf();
                freeCount = queryBuilder.where().eq("c_dept", deptId).and().like("c_status", "E%").countOf();
                reservedCount = queryBuilder.where().eq("c_dept", deptId).and().like("c_status", "R%").countOf();
            }else {
                // The same five prefix queries, without the department condition.
                summary.tables = queryBuilder.where().like("c_status", "U%").query();
                occupiedCount = Long.parseLong(summary.tables.size() + "");
                cleaningCount = queryBuilder.where().like("c_status", "C%").countOf();
                outOfServiceCount =  queryBuilder.where().like("c_status", "P%").countOf();
                freeCount =  queryBuilder.where().like("c_status", "E%").countOf();
                reservedCount =  queryBuilder.where().like("c_status", "R%").countOf();
            }

            summary.reservedCount = reservedCount;
            summary.outOfServiceCount = outOfServiceCount;
            summary.cleaningCount = cleaningCount;
            summary.freeCount = freeCount;
            summary.occupiedCount = occupiedCount;
            summary.totalCount = reservedCount + outOfServiceCount + cleaningCount + freeCount + occupiedCount;

        } catch (SQLException e) {
            // No partial counts are returned: any SQL failure in the five queries gives the caller
            // null.
            e.printStackTrace();
            return null;
        }
        return summary;
    }

    /**
     * 获取全部餐桌
     */
    public synchronized List<Tr_table> listAllTable() {
        if (!checkNULL()) {
            return null;
        }
        List<Tr_table> list = null;
        try {
            QueryBuilder<Tr_table, Integer> queryBuilder = dao.queryBuilder();
            // No where clause and no ordering requested: every table of every department.
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据餐桌号码，更新餐桌对应的流水号和状态
     */
    public int updateStatusByIno(final String c_table, final String i_no, final String c_status) {
        if (!checkNULL()) {
            return -1;
        }
        try {
            UpdateBuilder<Tr_table, Integer> updateBuilder = dao.updateBuilder();
            // Sets i_no and c_status together on every row with this table number. This is the
            // same effect as updateByRefresh, with the last two arguments in the other order.
            // Returns the changed row count, or -1 when the dao is missing or SQL fails.
            updateBuilder.where().eq("c_table", c_table);
            updateBuilder.updateColumnValue("i_no", i_no);
            updateBuilder.updateColumnValue("c_status", c_status);
            return updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateByIno() is fail");
        }
        return -1;
    }

    /**
     * 根据餐桌号码，更新餐桌对应的状态
     */
    public int updateStatusByTable(String c_table, String c_status) {
        if (!checkNULL()) {
            return -1;
        }
        try {
            UpdateBuilder<Tr_table, Integer> updateBuilder = dao.updateBuilder();
            // Changes only c_status and leaves i_no as it was; like updateStatus, but it reports
            // the row count, 0 for no match and -1 on failure.
            updateBuilder.where().eq("c_table", c_table);
            updateBuilder.updateColumnValue("c_status", c_status);
            return updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateByIno() is fail");
        }
        return -1;
    }

    /**
     * Returns false, after logging, when the constructor could not obtain the dao; callers then
     * skip the database work.
     */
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
                    // Each element is cast to Tr_table. SQLExceptions are caught per row inside
                    // the loop, so a failing row is logged and the rest are still written, unlike
                    // in updateBatchByRefresh.
                    for (Tr_table val : (List<Tr_table>) list) {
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
