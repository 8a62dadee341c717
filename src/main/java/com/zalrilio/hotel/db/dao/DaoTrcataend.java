/*
 * Stores Tr_cataend rows and finds them by their c_desc text through one ORMLite Dao from the
 * application's database helper. queryBatchTask takes a list of Tr_cata rows and runs queryByCDesc
 * for each of them inside one callBatchTasks call, returning the per-category results in the same
 * order. Methods guard with checkNULL and return null or do nothing when the dao could not be
 * obtained.
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Function: 订单分类的dao
 */
public class DaoTrcataend extends TaiUDaoImpl {

    private final String TAG = "DaoTrcataend";
    private Dao<Tr_cataend, Integer> dao;

    public DaoTrcataend() {
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();

        try {
            dao = helper.getDao(Tr_cataend.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }

    /**
     * 插入订单分类
     */
    public void insert(Tr_cataend trCataend) {
        if (!checkNULL()) {
            return;
        }
        try {
            dao.createOrUpdate(trCataend);
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    /**
     * 删除全部订单分类
     */
    public void delete() {
        if (!checkNULL()) {
            return;
        }
        try {
            // No condition is set, so all Tr_cataend rows are removed.
            DeleteBuilder<Tr_cataend, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    /**
     * 查询所有订单分类
     */
    public List<Tr_cataend> queryAll() {
        if (!checkNULL()) {
            return null;
        }
        try {
            QueryBuilder<Tr_cataend, Integer> queryBuilder = dao.queryBuilder();
            // Returns all rows, with no filter or ordering; null means the dao is missing or the
            // query threw.
            return queryBuilder.query();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
        return null;
    }
    public List<Tr_cataend> queryByCDesc(String c_desc){
        if (!checkNULL()) {
            return null;
        }
        try {
            QueryBuilder<Tr_cataend, Integer> queryBuilder = dao.queryBuilder();
            // Exact equality on c_desc; an empty list when nothing matches, and null only for a
            // missing dao or an SQL failure.
            return queryBuilder.where().eq("c_desc", c_desc).query();
        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByCDesc() is fail");
        }
        return null;
    }
    public List<List<Tr_cataend>> queryBatchTask(final String c_id,final List<Tr_cata> trCataList){
        try {
            // Result i holds the matches for element i of trCataList; for example, three
            // categories give three inner lists, any of which may be empty or null.
            return dao.callBatchTasks(new Callable<List<List<Tr_cataend>>>() {

                @Override
                public List<List<Tr_cataend>> call() {
                    if (!checkNULL()) {
                        return null;
                    }
                    List<List<Tr_cataend>> resultList = new ArrayList<List<Tr_cataend>>();
                    for (Tr_cata tr_cata: trCataList) {
                        // queryByCDesc catches its own SQLException and yields null, so one failed
                        // lookup adds a null entry and the later ones still run.
                        resultList.add(queryByCDesc(tr_cata.c_desc));
                    }
                    return resultList;
                }
            });
        } catch (Exception e) {
            // Any exception from the batch, including one caused by a null trCataList, ends here,
            // and the method returns null.
            e.printStackTrace();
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
                    for (Tr_cataend val : (List<Tr_cataend>) list) {
                        try {
                            // Each row is upserted separately; a failure is logged and the loop
                            // continues with the next row.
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
