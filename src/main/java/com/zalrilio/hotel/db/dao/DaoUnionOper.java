/*
 * Answers a discount lookup using two ORMLite Daos, for Tr_distype and Tr_user, both obtained from
 * the application's database helper at construction. getDiscount finds the c_distype of one
 * discount id and then returns the i_dis values of all rows of that type whose i_sign is "0".
 */
package com.zalrilio.hotel.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: 折扣类型与用户的联合查询
 */
public class DaoUnionOper{
    private final String TAG = "DaoUnionOper";
    private Dao<Tr_distype, Integer> daoTrDistype;
    private Dao<Tr_user, Integer> daoTrUser;
    
    public DaoUnionOper(){
        TaiUDBHelper helper = TaiUApplication.getInstance().getDbHelper();
        
        try {
            // If the first getDao throws, the second is never attempted and both fields stay null.
            daoTrDistype = helper.getDao(Tr_distype.class);
            daoTrUser = helper.getDao(Tr_user.class);
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
    }

    private boolean checkNULL(Dao<?, Integer> dao) {
        if (dao == null) {
            LogUtils.error(TAG, "dao is null.");
            return false;
        }
        return true;
    }
    
    public List<String> getDiscount(String discount){
        // Both daos must exist, or null is returned before any query.
        if (!checkNULL(daoTrDistype)||!checkNULL(daoTrUser)) {
            return null;
        }
        try {
            QueryBuilder<Tr_distype, Integer> distypeQB = daoTrDistype.queryBuilder();
            List trDistypeList = distypeQB.where().eq("c_id", discount).query();
            List<String> stringsDiscountList = new ArrayList<String>();
            Where<Tr_distype, Integer> shownWhere = daoTrDistype.queryBuilder().where();
            // Only the first row matching c_id supplies c_distype; with no such row, or with a
            // null c_distype, the method returns null rather than an empty list.
            if (trDistypeList!= null && !trDistypeList.isEmpty()&& ((Tr_distype) trDistypeList.get(0)).c_distype != null) {
                // For example, a discount "D1" whose row has c_distype "X" returns i_dis from
                // every row with c_distype "X" and i_sign "0", D1's own row included if it
                // qualifies; the list may be empty.
                List list = shownWhere.eq("i_sign", "0").and().eq("c_distype", ((Tr_distype) trDistypeList.get(0)).c_distype).query();
                for (Object item : list) {
                    Tr_distype trDistype = (Tr_distype) item;
                    stringsDiscountList.add(trDistype.i_dis);
                }
                return stringsDiscountList;
            }
        } catch (SQLException e) {
            LogUtils.error(this, e.getMessage());
        }
        return null;
    }
}
