/*
 * Manages Tr_bill rows through an ORMLite Dao obtained from the application's database helper in
 * the constructor. A failed lookup leaves dao null, and each public method except addBatchTask
 * then returns early. Rows are grouped by the c_table column. Callers can delete, query or update
 * all rows for one c_table at once, query by i_no, or clear the table. Writes use createOrUpdate,
 * so rows are upserted by id. The methods report failure differently: the query methods return
 * null, deleteByTableNum returns 0, and the three update methods return -1. These values come back
 * when dao is missing or a SQLException occurs. An empty c_table is also refused by the methods
 * that check it. addBatchTask writes a whole list inside one ORMLite batch call.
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
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrBill extends TaiUDaoImpl {
    private Dao<Tr_bill, Integer> dao;
    private final String TAG = "DaoTrBill";

    public DaoTrBill() {
        super();
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
        try {
            // On failure only the message is logged, and dao stays null for checkNULL to report.
            this.dao = helper.getDao(Tr_bill.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }

    public void insert(Tr_bill tr_bill) {
        if (!checkNULL()) {
            return;
        }

        try {
            this.dao.createOrUpdate(tr_bill);
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    public void delete() {
        if (!checkNULL()) {
            return;
        }
        try {
            // No where clause is added, so every Tr_bill row is removed.
            DeleteBuilder<Tr_bill, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    /**
     * Returns the number of rows removed for the given c_table. For example, three bills on table
     * "A3" give 3. A return of 0 can mean no match, an empty argument, a missing dao or a failed
     * delete.
     */
    public int deleteByTableNum(String c_table) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return 0;
        }
        try {
            DeleteBuilder<Tr_bill, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.where().eq("c_table", c_table);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.deleteByTableNum() is fail");
        }
        return 0;
    }

    /**
     * Unlike deleteByTableNum, this does not check for an empty c_table first. It returns null if
     * dao is missing or the query fails, and an empty list if nothing matches.
     */
    public List<Tr_bill> queryByc_table(String c_table) {

        if (!checkNULL()) return null;
        try {
            QueryBuilder<Tr_bill, Integer> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq("c_table", c_table);
            return queryBuilder.query();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }

        return null;
    }

    /**
     * Same pattern as queryByc_table, but it matches on the i_no column.
     */
    public List<Tr_bill> queryByi_no(String i_no) {

        if (!checkNULL()) return null;
        try {
            QueryBuilder<Tr_bill, Integer> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq("i_no", i_no);
            return queryBuilder.query();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }

        return null;
    }

    /**
     * Sets c_cmthead on every row whose c_table matches and returns how many rows changed. For
     * example, two bills on table "A3" give 2. A return of -1 means the argument was empty, the
     * dao is missing, or the update failed, so it is kept separate from 0 matches.
     */
    public int updateCmtheadByTable(String c_Table, String c_cmthead) {

        if (!checkNULL() || TextUtils.isEmpty(c_Table)) {
            return -1;
        }
        try {
            UpdateBuilder<Tr_bill, Integer> updateBuilder = this.dao.updateBuilder();
            updateBuilder.where().eq("c_table", c_Table);
            updateBuilder.updateColumnValue("c_cmthead", c_cmthead);
            return updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.c_cmthead() is fail");
        }
        return -1;
    }

    /**
     * Works like updateCmtheadByTable but writes the c_sno column. -1 again marks refusal or
     * failure, and 0 means no rows matched.
     */
    public int updateSnoByTable(String c_Table, String c_sno) {

        if (!checkNULL() || TextUtils.isEmpty(c_Table)) {
            return -1;
        }
        try {
            UpdateBuilder<Tr_bill, Integer> updateBuilder = this.dao.updateBuilder();
            updateBuilder.where().eq("c_table", c_Table);
            updateBuilder.updateColumnValue("c_sno", c_sno);
            return updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.c_sno() is fail");
        }
        return -1;
    }

    /**
     * Reassigns i_no on every row for the table. After this call, queryByi_no with the new value
     * finds those rows.
     */
    public int updateI_noByTable(String c_Table, String i_no) {

        if (!checkNULL() || TextUtils.isEmpty(c_Table)) {
            return -1;
        }
        try {
            UpdateBuilder<Tr_bill, Integer> updateBuilder = this.dao.updateBuilder();
            updateBuilder.where().eq("c_table", c_Table);
            updateBuilder.updateColumnValue("i_no", i_no);
            return updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.c_cmthead() is fail");
        }
        return -1;
    }

    private boolean checkNULL() {
        if (this.dao == null) {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }
        return true;
    }

    /**
     * The list is cast unchecked to Tr_bill. A mismatched element, or a null dao (dereferenced
     * before checkNULL), throws out of callBatchTasks and is printed by the outer catch. A
     * SQLException on one row is logged, and the remaining rows are still written.
     */
    @Override
    public void addBatchTask(final List<?> list) {
        try {
            this.dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    if (checkNULL()) {
                        for (Tr_bill object : (List<Tr_bill>) list) {
                            try {
                                dao.createOrUpdate(object);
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
