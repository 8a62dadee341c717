/*
 * Reads and writes T_bar_table rows through an ORMLite Dao taken from the application's database
 * helper when the object is built. If that lookup fails, the Dao stays null. listAllTable, insert
 * and delete then log the problem and return null or do nothing instead of throwing. Writes use
 * createOrUpdate, so a row whose id already exists is updated rather than duplicated. addBatchTask
 * applies the same write to a whole list inside one ORMLite batch call.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.T_bar_table;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTBarTable extends TaiUDaoImpl
{
    private Dao<T_bar_table, Integer> dao;
    private final String TAG = "DaoTrBclass";

    public DaoTBarTable()
    {
        super();
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
        try
        {
            // On SQLException only the message is logged, and dao stays null; checkNULL guards the
            // later calls.
            this.dao = helper.getDao(T_bar_table.class);
        }
        catch (SQLException e)
        {
            LogUtils.error(this, e.getMessage());
        }
    }

    /**
     * Returns null both when the Dao is missing and when the query fails. An empty table gives an
     * empty list, so callers can tell the two cases apart.
     */
    public synchronized List<T_bar_table> listAllTable()
    {
        if (!checkNULL())
        {
            return null;
        }
        try
        {
            return this.dao.queryBuilder().query();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void insert(T_bar_table t_bar_table)
    {
        if (!checkNULL())
        {
            return;
        }
        try
        {
            this.dao.createOrUpdate(t_bar_table);
        }
        catch (SQLException e)
        {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    public void delete()
    {
        if (!checkNULL())
        {
            return;
        }
        try
        {
            // No where clause is set, so this removes every row in the table.
            DeleteBuilder<T_bar_table, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.delete();
        }
        catch (SQLException e)
        {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    private boolean checkNULL()
    {
        if (this.dao == null)
        {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }
        return true;
    }

    /**
     * The list is cast unchecked to T_bar_table. A wrong element type, or a null dao (which fails
     * before checkNULL runs), throws inside the batch call. The outer catch then prints it. A
     * SQLException on one row is logged, and the loop moves on to the next row.
     */
    @Override
    public void addBatchTask(final List<?> list)
    {
        try {
            this.dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    if (checkNULL()) {
                        for (T_bar_table table : (List<T_bar_table>) list) {
                            try {
                                dao.createOrUpdate(table);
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
