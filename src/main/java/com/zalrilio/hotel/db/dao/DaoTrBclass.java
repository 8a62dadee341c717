/*
 * Wraps an ORMLite Dao for Tr_bclass rows, fetched from the application's database helper when the
 * object is constructed. If that lookup fails, dao remains null. queryAll, insert and delete then
 * log the problem and return null or do nothing. Inserts use createOrUpdate, so an existing id is
 * overwritten. delete empties the whole table, and addBatchTask writes a list of rows within one
 * ORMLite batch call.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_bclass;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrBclass extends TaiUDaoImpl {
    private Dao<Tr_bclass, Integer> dao;
    private final String TAG = "DaoTrBclass";

    public DaoTrBclass() {
        super();
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
        try {
            // A lookup failure is logged with its message only, leaving dao null for checkNULL to
            // catch later.
            this.dao = helper.getDao(Tr_bclass.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }

    }

    /**
     * Returns null if dao is missing or the query fails, and an empty list if the table has no
     * rows.
     */
    public List<Tr_bclass> queryAll() {
        if (!checkNULL()) {
            return null;
        }
        try {
            return this.dao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(this,"dao.queryForAll() is fail");
            return null;
        }
    }

    public void insert(Tr_bclass tr_bclass) {
        if (!checkNULL()) {
            return;
        }

        try {
            this.dao.createOrUpdate(tr_bclass);
        } catch (SQLException e) {
            LogUtils.error(TAG,"dao.insert() is fail");
        }
    }
    public void delete() {
        if (!checkNULL()) {
            return;
        }
        try {
            // With no where clause, the delete applies to every Tr_bclass row.
            DeleteBuilder<Tr_bclass, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    private boolean checkNULL() {
        if (this.dao == null) {
            LogUtils.error(TAG,"dao is null.");
            return false;
        }
        return true;
    }

    /**
     * Elements are cast to Tr_bclass unchecked. A mismatched element, or a null dao (dereferenced
     * before checkNULL), throws out of the batch call and is printed by the outer catch. A failed
     * row is logged, and the loop continues with the rest.
     */
    @Override
    public void addBatchTask(final List<?> list)
    {
        try {
            this.dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    if (checkNULL()) {
                        for (Tr_bclass object : (List<Tr_bclass>) list) {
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
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
