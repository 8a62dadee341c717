/*
 * Builds bill detail rows for a table and inserts them through a new DaoTrBillDetail on each call,
 * reached through one shared instance. Each kind of item gets its own i_std code: 0 for a
 * catalogue dish, 3 for a free-form item, 1 for a set-meal head and 2 for its child dishes.
 * Set-meal children copy the head's packageId so the group stays linked. Prices, quantities and
 * counts are stored as strings, and doubles are turned into text by concatenation.
 */
package com.zalrilio.hotel.activity.main.model;

import android.text.TextUtils;

import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.LinkedList;

public class BillDetailModel {

    private static BillDetailModel instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BillDetailModel getInstance() {
        if (instance == null) {
            instance = new BillDetailModel();
        }
        return instance;
    }

    public boolean addCataItem(String table, int check, String remark, Tr_cata cataInfo) {
        DaoTrBillDetail daoTrBillDetailNew = new DaoTrBillDetail();
        Tr_billdetail tr_billdetail = new Tr_billdetail();
        tr_billdetail.c_table = table;
        tr_billdetail.c_id = cataInfo.c_id;
        // The catalogue price is multiplied by check. check 0 stores "0.0", while check 1 keeps
        // the price, so "12.5" becomes "12.5".
        tr_billdetail.f_price = ""
                + DataUtils.safeParseDouble(cataInfo.f_price)
                * check;
        // This path always records a single portion and a count of one.
        tr_billdetail.f_quant = "1";
        tr_billdetail.f_num = "1";
        tr_billdetail.i_std = "0";
        tr_billdetail.i_check_givecomment = check;
        tr_billdetail.c_givecomment = remark;
        return daoTrBillDetailNew.insert(tr_billdetail);
    }

    /**
     * Free-form item: every value is stored exactly as given, with no parsing, and i_std is fixed
     * at 3.
     */
    public boolean addPlainItem(String table,
                                String no,
                                String desc,
                                String price,
                                String quant,
                                String c_comment,
                                String unit,
                                String s_class,
                                String i_kitchen) {
        DaoTrBillDetail daoTrBillDetailNew = new DaoTrBillDetail();
        Tr_billdetail tr_billdetail = new Tr_billdetail();
        tr_billdetail.c_table = table;
        tr_billdetail.i_no = no;
        tr_billdetail.c_desc = desc;
        tr_billdetail.f_price = price;
        tr_billdetail.f_quant = quant;
        tr_billdetail.i_std = "3";
        tr_billdetail.c_comment = c_comment;
        tr_billdetail.c_unit = unit;
        tr_billdetail.c_class = s_class;
        tr_billdetail.i_kitchen = i_kitchen;
        return daoTrBillDetailNew.insert(tr_billdetail);
    }

    public boolean addCataItemWithAdd(String table, Tr_cata cataInfo, double quant, double num, String remark, int check, String checkRemark, Tr_cataadd tr_cataadd) {
        DaoTrBillDetail daoTrBillDetailNew = new DaoTrBillDetail();
        Tr_billdetail tr_billdetail = new Tr_billdetail();
        tr_billdetail.c_table = table;
        tr_billdetail.c_id = cataInfo.c_id;
        // Same check multiplier as addCataItem, so check 0 gives a zero price.
        tr_billdetail.f_price = ""
                + DataUtils.safeParseDouble(cataInfo.f_price)
                * check;
        // Doubles become text with a decimal part, so a quantity of 2 is stored as "2.0".
        tr_billdetail.f_quant = ""
                + quant;
        tr_billdetail.f_num = ""
                + num;
        tr_billdetail.i_std = "0";
        tr_billdetail.c_comment = remark;
        tr_billdetail.i_check_givecomment = check;
        tr_billdetail.c_givecomment = checkRemark;
        // The add-on is recorded only when it exists and has a non-empty name. Its price is scaled
        // by check in the same way as the main price.
        if (tr_cataadd != null && !TextUtils.isEmpty(tr_cataadd.c_add)) {
            tr_billdetail.c_add = tr_cataadd.c_add;
            tr_billdetail.f_priceadd = "" + DataUtils.safeParseDouble(tr_cataadd.f_price) * check;
        }
        return daoTrBillDetailNew.insert(tr_billdetail);
    }

    /**
     * Returns the DAO's int result for this table and dish id unchanged.
     */
    public int mergeCata(String table, Tr_cata tr_cata) {
        DaoTrBillDetail daoTrBillDetailNew = new DaoTrBillDetail();
        return daoTrBillDetailNew.mergeCataByTable(table, tr_cata.c_id);
    }

    public boolean addPackageItems(String table, Tr_cata cataInfo, LinkedList<Tr_stddetail> stddetails, String quant) {
        DaoTrBillDetail daoTrBillDetailNew = new DaoTrBillDetail();
        Tr_billdetail tr_billdetail = new Tr_billdetail();
        tr_billdetail.c_table = table;
        tr_billdetail.c_id = cataInfo.c_id;
        tr_billdetail.f_price = cataInfo.f_price;
        tr_billdetail.f_quant = quant;
        tr_billdetail.f_num = quant;
        tr_billdetail.i_std = "1";
        tr_billdetail.packageType = "1";
        // Joins the queryI_num() result with the dish id, so 42 and "A01" give "42_A01". It is
        // read before the head row is inserted.
        tr_billdetail.packageId = daoTrBillDetailNew.queryI_num() + "_" + cataInfo.c_id;
        daoTrBillDetailNew.insert(tr_billdetail);
        // Only the child inserts below can make this method return false.
        if (stddetails != null) {
            // 套餐的子菜品
            for (Tr_stddetail stddetail : stddetails) {
                if (stddetail == null) {
                    continue;
                }
                Tr_billdetail packageSon = new Tr_billdetail();
                packageSon.c_table = table;
                packageSon.c_id = stddetail.c_id2;
                packageSon.f_price = "0";
                // Child quantity is the portions per set times the sets ordered. For example, 2
                // per set with quant "3" gives "6.0". Children carry price "0", so the set is
                // charged through the head row.
                packageSon.f_quant = "" + DataUtils.safeParseDouble(stddetail.f_quant)
                        * DataUtils.safeParseDouble(quant);
                packageSon.f_num = "" + DataUtils.safeParseDouble(stddetail.f_quant) * DataUtils.safeParseDouble(quant);
                packageSon.i_std = "2";
                packageSon.packageType = "2";
                packageSon.packageId = tr_billdetail.packageId;
                packageSon.c_comment=stddetail.c_comment;
                packageSon.c_add=stddetail.c_add;
                packageSon.f_priceadd = "" + DataUtils.safeParseDouble(stddetail.f_priceadd);
                // When a child insert fails, the DAO's delete() is called before returning false.
                if (!daoTrBillDetailNew.insert(packageSon)) {
                    daoTrBillDetailNew.delete();
                    return false;
                }
            }
        }
        return true;
    }

    public boolean addPackageItemsChecked(String table, Tr_cata cataInfo, LinkedList<Tr_stddetail> stddetails, String quant,boolean isInstOrder) {
        DaoTrBillDetail daoTrBillDetailNew = new DaoTrBillDetail();
        Tr_billdetail tr_billdetail = new Tr_billdetail();
        tr_billdetail.c_table = table;
        tr_billdetail.c_id = cataInfo.c_id;
        // Unlike addPackageItems, the head price here passes through formatTwoDecimals.
        tr_billdetail.f_price = DataUtils.formatTwoDecimals(DataUtils.safeParseDouble(
                cataInfo.f_price));
        tr_billdetail.f_quant = quant;
        tr_billdetail.f_num = quant;
        tr_billdetail.packageType = "1";
        tr_billdetail.i_std = "1";
        tr_billdetail.packageId = daoTrBillDetailNew.queryI_num() + "_" + cataInfo.c_id;
        // 套餐主项 type = 1
        daoTrBillDetailNew.insert(tr_billdetail);
        // There is no null check on the list or its entries here, so callers must pass a list with
        // no null elements.
        for (Tr_stddetail stddetail : stddetails) {
            Tr_billdetail packageSon = new Tr_billdetail();
            packageSon.c_table = table;
            packageSon.c_id = stddetail.c_id2;
            packageSon.f_price = "0";
            // Each child takes the order quantity as is, not scaled by its own f_quant. Its add-on
            // price comes from the child's f_price rather than f_priceadd.
            packageSon.f_quant = quant;
            packageSon.f_num = quant;
            packageSon.packageType = "2";
            packageSon.i_std = "2";
            packageSon.packageId = tr_billdetail.packageId;
            packageSon.c_comment=stddetail.c_comment;
            packageSon.c_add=stddetail.c_add;
            packageSon.f_priceadd = "" + DataUtils.safeParseDouble(stddetail.f_price);
            if (!daoTrBillDetailNew.insert(packageSon)) {
                daoTrBillDetailNew.delete();
                return false;
            }
        }
        return true;
    }
}
