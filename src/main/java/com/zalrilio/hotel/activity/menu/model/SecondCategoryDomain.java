/*
 * Derives per-item flags for one table from a Tr_cata row: whether the item has bill detail rows,
 * whether it has promotion rows, and whether an end record caps its quantity. One constructor
 * takes lists that were already queried. The other queries them through the passed DAOs, by table
 * name and item id or by description. Both apply the same early exits and the same quantity rule,
 * so an item's flags come out the same whichever path built it.
 */
package com.zalrilio.hotel.activity.menu.model;

import android.text.TextUtils;

import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrCataprom;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.db.model.Tr_cataprom;
import com.zalrilio.hotel.utils.DataUtils;

import java.io.Serializable;
import java.util.List;

public class SecondCategoryDomain  implements Serializable {

    /**
     * This is the number of matching bill detail rows, not a sum of their quantities, and it is 0
     * when the list is null.
     */
    public double mOrderedNum;
    public Tr_cata mTrCata;
    public boolean isOrdered;
    public boolean isProm;
    public boolean isCataEnd;
    /**
     * Holds the quantity of the first end record, or 0 when that value is empty, "0" or "0.0".
     */
    public double mCataEndNum;
    public String mTableName;

    public SecondCategoryDomain(String tableName, Tr_cata mTrCata) {
        this.mTableName = tableName;
        this.mTrCata = mTrCata;
    }

    public SecondCategoryDomain(String tableName, Tr_cata trCata, List<Tr_billdetail> trBillDetails,
                                List<Tr_cataprom> trCatapromList, List<Tr_cataend> trCataendList) {
        this.mTableName = tableName;
        this.mTrCata = trCata;
        // Without an item id, every flag stays false and both numbers stay 0.
        if (null == mTrCata || TextUtils.isEmpty(mTrCata.c_id)) {
            return;
        }
        isOrdered = trBillDetails != null && !trBillDetails.isEmpty();
        this.mOrderedNum = trBillDetails != null ? trBillDetails.size() : 0;
        isProm = trCatapromList != null && !trCatapromList.isEmpty();

        // An item with no description keeps isCataEnd false even when end records are present,
        // although isOrdered and isProm are already set.
        if (TextUtils.isEmpty(this.mTrCata.c_desc)) {
            return;
        }
        if (null == trCataendList || trCataendList.isEmpty()) {
            isCataEnd = false;
            return;
        }
        if (!trCataendList.isEmpty()) {
            isCataEnd = true;
            // Only the first end record is read. For example, "3.5" gives mCataEndNum 3.5, while
            // "0.0" gives 0 with isCataEnd still true.
            String saveQuantity = trCataendList.get(0).f_quant;
            boolean isClearance = TextUtils.isEmpty(saveQuantity) || "0.0".equals(saveQuantity) || "0".equals(saveQuantity);
            if (isClearance) {
                mCataEndNum = 0;
            } else {
                mCataEndNum = DataUtils.safeParseDouble(saveQuantity);
            }
        }

    }

    /**
     * Follows the same rules as the list-based constructor, but queries bill details by table name
     * and item id, promotions by item id, and end records by description. All three DAOs must be
     * non-null whenever the item has an id.
     */
    public SecondCategoryDomain(String tableName, Tr_cata trCata, DaoTrBillDetail billDetail,
                                DaoTrCataprom daoCataprom, DaoTrcataend daoTrcataend) {
        this.mTableName = tableName;
        this.mTrCata = trCata;
        if (null == mTrCata || TextUtils.isEmpty(mTrCata.c_id)) {
            return;
        }
        List<Tr_billdetail> checkInCataList = billDetail.queryIsCata(mTableName, mTrCata.c_id);
        isOrdered = checkInCataList != null && !checkInCataList.isEmpty();
        this.mOrderedNum = checkInCataList != null ? checkInCataList.size() : 0;

        List<Tr_cataprom> catapromList = daoCataprom.queryByCid(mTrCata.c_id);
        isProm = catapromList != null && !catapromList.isEmpty();

        if (TextUtils.isEmpty(this.mTrCata.c_desc)) {
            return;
        }
        List<Tr_cataend> trcataends = daoTrcataend.queryByCDesc(mTrCata.c_desc);
        if (null == trcataends || trcataends.isEmpty()) {
            isCataEnd = false;
            return;
        }
        if (!trcataends.isEmpty()) {
            isCataEnd = true;
            String saveQuantity = trcataends.get(0).f_quant;
            boolean isClearance = TextUtils.isEmpty(saveQuantity) || "0.0".equals(saveQuantity) || "0".equals(saveQuantity);
            if (isClearance) {
                mCataEndNum = 0;
            } else {
                mCataEndNum = DataUtils.safeParseDouble(saveQuantity);
            }
        }
    }

}
