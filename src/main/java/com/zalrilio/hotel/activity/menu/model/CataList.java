/*
 * Holds a department id together with the catalog rows read for it through DaoTrCata. Only the
 * one-argument constructor loads cataList; the two-argument one leaves it empty and stores its
 * flag as showAll.
 */
package com.zalrilio.hotel.activity.menu.model;

import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.model.Tr_cata;

import java.util.ArrayList;
import java.util.List;

public class CataList {

    public String deptId;
    public boolean selected;
    public List<Tr_cata> cataList = new ArrayList<>();
    private DaoTrCata cataDao;
    private boolean showAll;

    public CataList(String deptid, boolean selected) {
        cataDao = new DaoTrCata();
        this.deptId = deptid;
        this.showAll = selected;
    }

    public CataList(String deptid) {
        cataDao = new DaoTrCata();
        this.deptId = deptid;
        if (null == cataDao) {
            cataDao = new DaoTrCata();
        }
        cataList = cataDao.listByCata(deptId);
    }

}
