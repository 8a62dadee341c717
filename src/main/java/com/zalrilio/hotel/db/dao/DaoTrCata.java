/*
 * Reads and writes the local Tr_cata dish catalogue through an ORMLite DAO obtained once in the
 * constructor. The query methods look dishes up by category, description, id or keyword. Keyword
 * search ranks the matches by how closely their c_py value fits the keyword. updatePrice is built
 * on queryByCata: it loads the first row for an id and writes it back with the new price. Only
 * some methods check for a missing DAO first; the query methods catch only SQLException.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrCata extends TaiUDaoImpl {

    private final String TAG = "DaoTrCata";

    /**
     * Null when the DAO lookup in the constructor failed.
     */
    private Dao<Tr_cata, Integer> dao;

    public DaoTrCata() {
        TaiUDBHelper dbHelper = TaiUApplication.getInstance()
                .getDbHelper();
        try {
            dao = dbHelper.getDao(Tr_cata.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }

    /**
     * Inserts the dish or replaces the row that has the same id.
     */
    public void insert(Tr_cata entity) {
        if (!checkNULL())
            return;

        try {
            dao.createOrUpdate(entity);

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail: " + e.getMessage());
        }
    }

    /**
     * Empties the whole catalogue table, since no where clause is added.
     */
    public void delete() {
        if (!checkNULL())
            return;

        try {
            DeleteBuilder<Tr_cata, Integer> statementBuilder = dao.deleteBuilder();
            statementBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }
    }

    public List<Tr_cata> queryAll() {
        if (!checkNULL())
            return null;

        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(this, "dao.queryForAll() is fail");
            return null;
        }
    }

    // 查询全部菜品
    public List<Tr_cata> queryAllCata() {
        try {

            QueryBuilder<Tr_cata, Integer> queryBuilder = dao.queryBuilder();
            List<Tr_cata> list = queryBuilder.query();
            return list;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 根据条件查询菜品
    public List<Tr_cata> listByCata(String type) {
        try {

            QueryBuilder<Tr_cata, Integer> queryBuilder = dao.queryBuilder();

            List<Tr_cata> list = null;
            // The category label constant is the one value that means "no filter". Any other
            // value, even an empty one, is used as an exact c_class match.
            if (!TextUtils.isEmpty(type) && FastOrderActivity.ALL_CATEGORY_LABEL.equals(type)) {
                list = queryBuilder.query();
            } else {
                queryBuilder.where().eq("c_class", type);
                list = queryBuilder.query();
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 根据条件查询菜品 单个
    public Tr_cata listByc_desc(String type) {
        try {

            QueryBuilder<Tr_cata, Integer> queryBuilder = dao.queryBuilder();
            // When several dishes share this description, sorting by c_id ascending makes
            // queryForFirst return the one with the lowest c_id.
            queryBuilder.where().eq("c_desc", type);
            queryBuilder.orderBy("c_id", true);

            Tr_cata result = queryBuilder.queryForFirst();
            return result;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 按指定列去重查询菜品
    public List<Tr_cata> queryDistinctByCata(String field) {
        try {

            QueryBuilder<Tr_cata, Integer> queryBuilder = dao.queryBuilder();
            // Only the named column is selected, so the returned objects have just that field set.
            // There is one object per distinct value.
            queryBuilder.distinct().selectColumns(field);

            List<Tr_cata> list = queryBuilder.query();

            return list;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<Tr_cata> queryByKeyword(String keyword) {
        try {

            QueryBuilder<Tr_cata, Integer> queryBuilder = dao.queryBuilder();
            // keyword must be non-null, since it is compared with equals below. The where clause
            // matches it as a substring of the id, description, class, c_znpy, barcode or c_py.
            queryBuilder.where().like("c_id", "%" + keyword + "%").or().like("c_desc", "%" + keyword + "%").or().like("c_class", "%" + keyword + "%").or().like("c_znpy", "%" + keyword + "%").or().like("c_barcode", "%" + keyword + "%").or().like("c_py", keyword + "%").or().like("c_py", "%" + keyword + "%");
            // The database sorts matches by c_py first. The loop below keeps that order inside
            // each group.
            queryBuilder.orderBy("c_py", true);

            PreparedQuery<Tr_cata> preQuery = queryBuilder.prepare();
            List<Tr_cata> list = dao.query(preQuery);

            if (list == null || list.isEmpty()) {
                return list;
            } else {
                List<Tr_cata> cataList0 = new ArrayList<>();
                List<Tr_cata> cataList1 = new ArrayList<>();
                List<Tr_cata> cataList3 = new ArrayList<>();

                // The matches are split into three groups: c_py equal to the keyword, then c_py
                // starting with it, then the rest. With keyword "gb", the values "gb", "gbjd" and
                // "xgb" end up in that order.
                for (Tr_cata item : list) {
                    if (keyword.equals(item.c_py)) {
                        cataList0.add(item);
                    } else if (!TextUtils.isEmpty(item.c_py) && item.c_py.startsWith(keyword)) {
                        cataList1.add(item);
                    } else {
                        cataList3.add(item);
                    }
                }

                cataList0.addAll(cataList1);
                cataList0.addAll(cataList3);

                return cataList0;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据菜品id查询菜
     */
    public Tr_cata queryByCata(String id) {
        try {

            QueryBuilder<Tr_cata, Integer> queryBuilder = dao.queryBuilder();
            // When several rows share the id, only the first one returned is used.
            queryBuilder.where().eq("c_id", id);

            Tr_cata result = queryBuilder.queryForFirst();
            return result;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    //更新价格
    public void updatePrice(String c_id, String price) {
        if (!checkNULL())
            return;

        try {
            // Only the first row for this id is changed; an unknown id makes the method do
            // nothing.
            Tr_cata item = queryByCata(c_id);
            if(item != null){
                item.f_price = price;
                // dao.update writes the whole object back by its id, not only the price column.
                dao.update(item);
            }

        } catch (SQLException e) {
            LogUtils.error(TAG, "updatePrice() is fail: " + e.getMessage());
        }
    }

    private boolean checkNULL() {
        if (null == dao) {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }

        return true;
    }

    /**
     * Each element must be a Tr_cata. A failed write is logged and skipped, while a wrong type
     * ends the batch through the outer catch.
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
                                dao.createOrUpdate((Tr_cata) obj);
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
