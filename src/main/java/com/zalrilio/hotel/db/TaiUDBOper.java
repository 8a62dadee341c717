/*
 * Static checks and cleanup over the local tables, done through their DAO classes.
 * checkLocalDBIsException decides whether the stored data looks incomplete, and clearAllLocalDB
 * empties the tables one DAO at a time.
 */
package com.zalrilio.hotel.db;

import com.zalrilio.hotel.db.dao.DaoTrBclass;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCatadd;
import com.zalrilio.hotel.db.dao.DaoTrCataprom;
import com.zalrilio.hotel.db.dao.DaoTrClass;
import com.zalrilio.hotel.db.dao.DaoTrCook;
import com.zalrilio.hotel.db.dao.DaoTrCustype;
import com.zalrilio.hotel.db.dao.DaoTrDept;
import com.zalrilio.hotel.db.dao.DaoTrDescback;
import com.zalrilio.hotel.db.dao.DaoTrDistype;
import com.zalrilio.hotel.db.dao.DaoTrGiveCommentTable;
import com.zalrilio.hotel.db.dao.DaoTrKitroom;
import com.zalrilio.hotel.db.dao.DaoTrPaymethod;
import com.zalrilio.hotel.db.dao.DaoTrServ;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.dao.DaoTrStdmnclass;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.dao.DaoTrUser;
import com.zalrilio.hotel.db.dao.DaoTrVer;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.db.model.Tr_ver;

import java.util.List;

public class TaiUDBOper {

    /**
     * Returns true, meaning the data looks incomplete, when Tr_ver yields null or fewer than
     * HAS_TABLE_NUM rows, or when the user list or the table list is null or empty. It returns
     * false only when all three checks pass. For example, 17 version rows return true without
     * querying users, while 18 or more rows with at least one user and one table return false.
     */
    public static boolean checkLocalDBIsException() {
        int hasTableNum = HAS_TABLE_NUM;
        List<Tr_ver> trVerList = new DaoTrVer().queryAll();
        if (trVerList != null) {
            if (trVerList.size() >= hasTableNum) {
                //检查
                List<Tr_user> trUserList = new DaoTrUser().queryAll();
                if(trUserList == null || trUserList.isEmpty()) {
                    return true;
                }

                List<Tr_table> trTableList = new DaoTrTable().queryAll();
                if(trTableList == null || trTableList.isEmpty()) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Calls delete() on a new DAO for each model in turn. Nothing is caught here, so if one DAO
     * throws, the DAOs after it are not reached.
     */
    public static void clearAllLocalDB() {
        new DaoTrVer().delete();
        new DaoTrBclass().delete();
        new DaoTrBill().delete();
        new DaoTrBillDetail().delete();
        new DaoTrCata().delete();
        new DaoTrCatadd().delete();
        new DaoTrCataprom().delete();
        new DaoTrcataend().delete();
        new DaoTrClass().delete();
        new DaoTrCook().delete();
        new DaoTrCustype().delete();
        new DaoTrDept().delete();
        new DaoTrDescback().delete();
        new DaoTrDistype().delete();
        new DaoTrKitroom().delete();
        new DaoTrPaymethod().delete();
        new DaoTrServ().delete();
        new DaoTrStddetail().delete();
        new DaoTrStdmnclass().delete();
        new DaoTrTable().delete();
        new DaoTrUser().delete();
        new DaoTrSysdata().delete();
        new DaoTrGiveCommentTable().delete();
    }

    /**
     * The minimum number of Tr_ver rows that checkLocalDBIsException expects.
     */
    private static final int HAS_TABLE_NUM = 18;
}
