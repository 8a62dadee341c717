/*
 * Stores and reads the add-on options of dishes in the local Tr_cataadd table through an ORMLite
 * DAO fetched once in the constructor. Entries are written one at a time with insert or as a group
 * with addBatchTask, and each one replaces any row that has the same id. queryByCid returns the
 * options for one dish id in c_ord order. Every operation logs its SQL failures instead of
 * throwing them.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrCatadd extends TaiUDaoImpl {

    private final String TAG = "DaoTrClass";

    /**
     * Null when the constructor's lookup fails. checkNULL reads it so that the public methods
     * return early.
     */
    private Dao<Tr_cataadd, Integer> dao;

    public DaoTrCatadd() {
        TaiUDBHelper dbHelper = TaiUApplication.getInstance()
                .getDbHelper();
        try {
            dao = dbHelper.getDao(Tr_cataadd.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }

    public void insert(Tr_cataadd entity) {
        if (!checkNULL())
            return;

        try {
            dao.createOrUpdate(entity);

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    /**
     * Removes every add-on row, since no where clause is set.
     */
    public void delete(){
        if (!checkNULL())
            return;

        try {
            DeleteBuilder<Tr_cataadd, Integer> statementBuilder = dao.deleteBuilder();

            statementBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    /**
     * 返回菜品加料
     */
    public List<Tr_cataadd> queryByCid(String c_id) {
        if (!checkNULL())
            return null;

        try {
            QueryBuilder<Tr_cataadd, Integer> queryBuilder = dao
                    .queryBuilder();

            // c_id is used as given, so a null or empty id becomes part of the filter.
            Where<Tr_cataadd, Integer> where = queryBuilder.where().eq("c_id", c_id);
            // Ascending c_ord sets the order in which a dish's options are returned. The result is
            // null when the DAO is missing or the query fails.
            queryBuilder.orderBy("c_ord", true);

            return queryBuilder.query();


        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByCid() is fail");

        }


        return null;
    }

    private boolean checkNULL() {
        if (null == dao) {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }

        return true;
    }

    /**
     * Runs the writes in ORMLite's batch mode. A single failed createOrUpdate is logged and
     * skipped, while an element that is not a Tr_cataadd ends the batch.
     */
    @Override
    public void addBatchTask(final List<?> list) {
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    if (checkNULL()) {
                        for (Object obj : list) {
                            try {
                                dao.createOrUpdate((Tr_cataadd)obj);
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
