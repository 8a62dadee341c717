/*
 * Keeps order lines per table in the local Tr_billdetail2 table through an ORMLite DAO that is
 * fetched once in the constructor and shared by every method. Rows are grouped by c_table and
 * addressed by i_num, c_id or packageId. The table-level helpers build on the single-row ones:
 * moving a table reads its rows, deletes them, then writes copies under the new table name through
 * addBatchTask. Copying bill details from Tr_billdetail ends in the same addBatchTask call. SQL
 * failures are logged and turned into a fallback value (null, 0, -1 or true) instead of being
 * thrown.
 */
package com.zalrilio.hotel.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUDaoImpl;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_billdetail2;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoTrBillDetail2 extends TaiUDaoImpl {
    private final String TAG = "DaoTrBillDetail2";

    /**
     * Stays null when the helper cannot create the DAO; checkNULL reads this field to decide
     * whether a method may go on.
     */
    private Dao<Tr_billdetail2, Integer> dao;

    /**
     * Runs the DAO lookup once per instance, so a failed lookup is logged here and every later
     * call sees a null dao.
     */
    public DaoTrBillDetail2(){
        TaiUDBHelper dbHelper = TaiUApplication.getInstance()
                .getDbHelper();
        try {
            dao = dbHelper.getDao(Tr_billdetail2.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }

    /**
     * createOrUpdate inserts the entity when no row with its id exists and otherwise overwrites
     * that row.
     */
    public boolean insert(Tr_billdetail2 entity) {
        if (!checkNULL())
            return false;

        try {
            Dao.CreateOrUpdateStatus result = dao.createOrUpdate(entity);

            // True only when a new row was inserted; an update of an existing row gives false.
            return result.isCreated();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.insert() is fail");
        }

        return true;
    }

    /**
     * A DeleteBuilder with no where clause removes every row in the table, not just one table's
     * orders.
     */
    public void delete() {
        if (!checkNULL())
            return;

        try {
            DeleteBuilder<Tr_billdetail2, Integer> statementBuilder = dao.deleteBuilder();
            statementBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.delete() is fail");
        }
    }

    /**
     * 查询桌台所有点单的菜
     */
    public List<Tr_billdetail2> queryByTable(String c_table) {
        // An empty table name, or a missing DAO, returns null rather than an empty list, so
        // callers must check for null.
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return null;
        }

        try {
            QueryBuilder<Tr_billdetail2, Integer> queryBuilder = dao
                    .queryBuilder();

            Where<Tr_billdetail2, Integer> where = queryBuilder.where().eq(
                    "c_table", c_table);

            return where.query();


        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByTable() is fail");

        }

        return null;
    }

    /**
     * Returns the i_num of the last row the unordered query yields, or 0 when the table is empty,
     * the DAO is missing or the query fails.
     */
    public int queryI_num() {
        int i_num = 0;
        if (!checkNULL())
            return i_num;

        try {
            QueryBuilder<Tr_billdetail2, Integer> queryBuilder = dao
                    .queryBuilder();

            List<Tr_billdetail2> list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                // No ORDER BY is set, so "last" means the last row in whatever order the database
                // returns them.
                i_num = list.get(list.size() - 1).i_num;
            }

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByTable() is fail");

        }

        return i_num;
    }

    /**
     * 查询桌台下所有相同的该点单
     */
    public List<Tr_billdetail2> queryByTablePackage(String c_table, String packageId) {
        // packageId is not checked, so an empty packageId is still used as a filter value.
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return null;
        }

        try {
            QueryBuilder<Tr_billdetail2, Integer> queryBuilder = dao
                    .queryBuilder();

            Where<Tr_billdetail2, Integer> where = queryBuilder.where().eq(
                    "c_table", c_table).and().eq("packageId", packageId);

            return where.query();


        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByTable() is fail");

        }

        return null;
    }

    /**
     * 合并菜品
     */
    public int mergeCataByTable(String c_table, String c_id) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return -1;
        }

        try {
            // Looks for rows of the same dish on the same table and adds one to the quantity of
            // the newest of them.
            QueryBuilder<Tr_billdetail2, Integer> query = dao.queryBuilder();
            query.where().eq("c_table", c_table)
                    .and().eq("c_id", c_id);
            // Sorting by i_num in descending order makes queryForFirst return the row with the
            // highest i_num, for example 7 out of 3, 5 and 7.
            query.distinct().orderBy("i_num", false);

            Tr_billdetail2 item = query.queryForFirst();
            if (item != null) {
                //修改数量
                int quantum = DataUtils.safeParseInt(item.f_quant);

                UpdateBuilder<Tr_billdetail2, Integer> update = dao
                        .updateBuilder();
                update.where().eq("c_table", c_table)
                        .and().eq("c_id", c_id)
                        .and().eq("i_num", item.i_num);
                // The quantity is parsed as an int before the increment, so f_quant "2" is written
                // back as 3.
                update.updateColumnValue("f_quant", quantum + 1);

                // Returns the number of rows changed. That is -1 when no matching row exists or
                // the SQL fails, since the code then falls through to the final return.
                int ii = update.update();

                return ii;
            }

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByTable() is fail");

        }

        return -1;
    }

    /**
     * 更新桌台所有菜的备注
     */
    public int updateCommentByTable(String c_table, String c_comment) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return -1;
        }

        try {
            UpdateBuilder<Tr_billdetail2, Integer> update = dao.updateBuilder();
            // Every row on the table gets the same comment; the return value is the row count, or
            // -1 on failure.
            update.where().eq("c_table", c_table);
            update.updateColumnValue("c_comment", c_comment);
            return update.update();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateCommentByTable() is fail");

        }

        return -1;
    }

    /**
     * 更新菜谱
     */
    public int updateCommentByi_num(int i_num, Tr_cata cata_item, double cataNumber, double weighLabelNum, String c_comment, int i_check_give, String c_give, Tr_cataadd add, String i_std) {
        // add must be non-null, and cata_item too unless i_std is "1". Their fields are read
        // directly, and only SQLException is caught.
        if (!checkNULL()) {
            return -1;
        }

        try {
            UpdateBuilder<Tr_billdetail2, Integer> update = dao.updateBuilder();
            // i_num is the only filter, so every row with this i_num is rewritten.
            update.where().eq("i_num", i_num);
            update.updateColumnValue("c_comment", c_comment);

            //更新数量
            update.updateColumnValue("f_quant", cataNumber);
            update.updateColumnValue("f_num", weighLabelNum);

            //更新加料
            update.updateColumnValue("c_add", add.c_add);

            //更新单价和加料价
            if ("1".equals(i_std)) {
                // When i_std is "1", the unit price is cleared to an empty string instead of being
                // computed.
                update.updateColumnValue("f_price", "");
            } else {
                // The price is multiplied by i_check_give and turned into a string, so price
                // "12.5" gives "12.5" with i_check_give 1 and "0.0" with 0.
                update.updateColumnValue("f_price",
                        DataUtils.safeParseDouble(cata_item.f_price) * i_check_give + "");
            }

            // The add-on price follows the same rule: add.f_price "3" with i_check_give 1 is
            // stored as "3.0".
            update.updateColumnValue("f_priceadd",
                    DataUtils.safeParseDouble(add.f_price) * i_check_give + "");

            //更新赠送和赠送原因
            update.updateColumnValue("i_check_givecomment", i_check_give);
            update.updateColumnValue("c_givecomment", c_give);

            return update.update();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateCommentByi_num() is fail");

        }

        return -1;
    }

    /**
     * 更新临时菜谱
     */
    public int updateTempByi_num(int i_num, String c_desc, String c_unit, String c_class, String i_kitchen, String f_price, String f_quant, String c_comment, String i_no) {
        if (!checkNULL()) {
            return -1;
        }

        try {
            UpdateBuilder<Tr_billdetail2, Integer> update = dao.updateBuilder();
            // Overwrites all listed columns of every row with this i_num, storing the string
            // arguments exactly as passed.
            update.where().eq("i_num", i_num);

            //更新临时菜品名、单位、分类、出单部门、数量、单价、备注
            update.updateColumnValue("c_desc", c_desc);
            update.updateColumnValue("c_unit", c_unit);
            update.updateColumnValue("c_class", c_class);
            update.updateColumnValue("i_kitchen", i_kitchen);
            update.updateColumnValue("f_quant", f_quant);
            update.updateColumnValue("f_price", f_price);
            update.updateColumnValue("c_comment", c_comment);
            update.updateColumnValue("i_no", i_no);

            return update.update();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.updateTempByi_num() is fail");

        }

        return -1;
    }

    /**
     * 清零菜的价格并修改状态
     */
    public int updateByi_Num(int i_num) {
        if (!checkNULL()) {
            return 0;
        }

        try {
            UpdateBuilder<Tr_billdetail2, Integer> statementBuilder = dao.updateBuilder();
            // Resets both price columns to "0.00" and sets i_std and packageType to "2" on every
            // row with this i_num. It returns the number of rows changed, or 0 when nothing
            // matched or the call failed.
            statementBuilder.where().eq("i_num", i_num);

            statementBuilder.updateColumnValue("f_price", "0.00");
            statementBuilder.updateColumnValue("f_priceadd", "0.00");
            statementBuilder.updateColumnValue("i_std", "2");
            statementBuilder.updateColumnValue("packageType", "2");

            return statementBuilder.update();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.deleteByi_Num() is fail");

        }

        return 0;
    }

    /**
     * 删除单号下面的菜
     */
    public int deleteByi_Num(int i_num) {
        if (!checkNULL()) {
            return 0;
        }

        try {
            DeleteBuilder<Tr_billdetail2, Integer> statementBuilder = dao.deleteBuilder();
            // Returns the number of rows removed, so 0 covers both "nothing matched" and a
            // failure.
            statementBuilder.where().eq("i_num", i_num);

            return statementBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.deleteByi_Num() is fail");

        }

        return 0;
    }

    /**
     * 删除桌台单号下面的菜
     */
    public int deleteByTableNum(String c_table) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return 0;
        }

        try {
            DeleteBuilder<Tr_billdetail2, Integer> statementBuilder = dao.deleteBuilder();
            // Removes all rows of one table. updateTableToOtherTable relies on this before writing
            // the copies.
            statementBuilder.where().eq("c_table", c_table);

            return statementBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.deleteByTableNum() is fail");

        }

        return 0;
    }

    /**
     * 删除桌台单号下面的组合菜
     */
    public int deleteByTablePackage(String c_table, String packageId) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return 0;
        }

        try {
            DeleteBuilder<Tr_billdetail2, Integer> statementBuilder = dao.deleteBuilder();
            // Only rows matching both the table and the packageId are removed.
            statementBuilder.where().eq("c_table", c_table)
                    .and()
                    .eq("packageId", packageId);

            return statementBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.deleteByTablePackage() is fail");

        }

        return 0;
    }

    /**
     * 查询桌台上所有菜的数量
     */
    public double queryByTableNum(String c_table) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return 0;
        }

        // Adds up the parsed f_quant of every row on the table, so quantities "1", "2.5" and "1"
        // give 4.5. The result is 0 for an empty table or a failed query.
        double size = 0;
        try {
            QueryBuilder<Tr_billdetail2, Integer> queryBuilder = dao
                    .queryBuilder();

            Where<Tr_billdetail2, Integer> where = queryBuilder.where().eq(
                    "c_table", c_table);

            // The where clause built just above belongs to queryBuilder, so this query is still
            // limited to c_table.
            List<Tr_billdetail2> temp = queryBuilder.query();
            if (temp != null && !temp.isEmpty())
                for (Tr_billdetail2 item : temp) {
                    size += DataUtils.safeParseDouble(item.f_quant);
                }

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByTableNum() is fail");

        }

        return size;
    }

    /**
     * Both the table and the dish id must be non-empty; otherwise the result is null.
     */
    public List<Tr_billdetail2> queryIsCata(String c_table, String c_id) {
        if (!checkNULL() || TextUtils.isEmpty(c_table)) {
            return null;
        }

        if (TextUtils.isEmpty(c_id)) {
            return null;
        }

        try {
            QueryBuilder<Tr_billdetail2, Integer> queryBuilder = dao
                    .queryBuilder();

            Where<Tr_billdetail2, Integer> where = queryBuilder.where().eq("c_table", c_table).and().eq("c_id", c_id);

            return where.query();

        } catch (SQLException e) {
            LogUtils.error(TAG, "dao.queryByTable() is fail");

        }
        return null;
    }

    /**
     * Returns one list per entry of cataList in the same order, so element i holds the rows for
     * cataList.get(i).c_id. An entry may be null when that id is empty or its query fails.
     */
    public List<List<Tr_billdetail2>> queryBatchTask(final String c_table, final List<Tr_cata> cataList) {
        try {
            // Any exception here, including one thrown before the callable runs, is printed and
            // the method returns null.
            return dao.callBatchTasks(new Callable<List<List<Tr_billdetail2>>>() {
                @Override
                public List<List<Tr_billdetail2>> call() {
                    List<List<Tr_billdetail2>> retDepartments = null;
                    if (checkNULL()) {
                        retDepartments = new ArrayList<List<Tr_billdetail2>>();
                        for (Tr_cata department : cataList) {
                            retDepartments.add(queryIsCata(c_table, department.c_id));
                        }
                    }

                    return retDepartments;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs and returns false when the constructor could not get a DAO; callers use it as their
     * guard before touching dao.
     */
    private boolean checkNULL() {
        if (null == dao) {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }

        return true;
    }

    /**
     * Every element must be a Tr_billdetail2. A wrong type throws ClassCastException out of the
     * callable, and the outer catch prints it, which ends the batch.
     */
    @Override
    public void addBatchTask(final List<?> list) {
        try {
            // callBatchTasks runs the whole loop through ORMLite's batch mode so that the many
            // createOrUpdate calls are grouped together.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    if (checkNULL()) {
                        for (Object obj : list) {
                            try {
                                // A failed write of one element is logged and the loop goes on
                                // with the next one.
                                dao.createOrUpdate((Tr_billdetail2) obj);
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

    public void updateTableToOtherTable(String c_table, String otherTable) {
        if (!checkNULL())
            return;

        // A table with no rows, or a failed read, leaves both tables unchanged.
        List<Tr_billdetail2> list = queryByTable(c_table);
        if (list == null || list.isEmpty())
            return;

        //1.删除源桌台
        deleteByTableNum(c_table);
        //重新查询源桌台
        List<Tr_billdetail2> temp = queryByTable(c_table);

        //2.添加源桌台的所有菜，到目标桌台
        for (Tr_billdetail2 item : list) {
            // The copy does not carry i_num.
            Tr_billdetail2 tb_detail = new Tr_billdetail2();
            tb_detail.c_table = otherTable;
            tb_detail.c_id = item.c_id;
            tb_detail.f_price = item.f_price;
            tb_detail.f_quant = item.f_quant;
            tb_detail.f_num = item.f_num;
            tb_detail.i_std = item.i_std;
            tb_detail.i_check_givecomment = item.i_check_givecomment;
            tb_detail.c_givecomment = item.c_givecomment;
            tb_detail.f_priceadd = item.f_priceadd;
            tb_detail.c_comment = item.c_comment;
            tb_detail.c_add = item.c_add;

            tb_detail.packageType = item.packageType;
            tb_detail.packageId = item.packageId;
            tb_detail.c_desc = item.c_desc;
            tb_detail.c_unit = item.c_unit;
            tb_detail.c_class = item.c_class;
            tb_detail.i_kitchen = item.i_kitchen;
            tb_detail.i_no = item.i_no;

            // The new rows are appended to temp, the re-read of the now-emptied source table, so
            // the batch holds those leftovers as well as the copies.
            temp.add(tb_detail);
        }

        // The copies are written only after the source rows are deleted, so a failure at this
        // point leaves the orders on neither table.
        addBatchTask(temp);
    }

    public void updateBillTableToTable(List<Tr_billdetail> list) {
        if (!checkNULL())
            return;

        if (list == null || list.isEmpty())
            return;

        //复制账单明细到本表
        List<Tr_billdetail2> temp = new ArrayList<>();
        // Each Tr_billdetail is copied field by field into a new Tr_billdetail2 that keeps its own
        // c_table, and the copies are then written in one batch.
        for (Tr_billdetail item : list) {
            Tr_billdetail2 tb_detail = new Tr_billdetail2();
            tb_detail.c_table = item.c_table;
            tb_detail.c_id = item.c_id;
            tb_detail.f_price = item.f_price;
            tb_detail.f_quant = item.f_quant;
            tb_detail.f_num = item.f_num;
            tb_detail.i_std = item.i_std;
            tb_detail.i_check_givecomment = item.i_check_givecomment;
            tb_detail.c_givecomment = item.c_givecomment;
            tb_detail.f_priceadd = item.f_priceadd;
            tb_detail.c_comment = item.c_comment;
            tb_detail.c_add = item.c_add;

            tb_detail.packageType = item.packageType;
            tb_detail.packageId = item.packageId;
            tb_detail.c_desc = item.c_desc;
            tb_detail.c_unit = item.c_unit;
            tb_detail.c_class = item.c_class;
            tb_detail.i_kitchen = item.i_kitchen;
            tb_detail.i_no = item.i_no;

            temp.add(tb_detail);
        }

        addBatchTask(temp);
    }
}
