package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Row of table tr_user; every column except the generated id is stored as text.
 */
@DatabaseTable(tableName = "tr_user")
public class Tr_user {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String c_id;
    @DatabaseField
    public String c_name;
    @DatabaseField
    public String i_discount;
    @DatabaseField
    public String c_givearea;
    @DatabaseField
    public String f_qldis;
    @DatabaseField
    public String c_unionid;
    @DatabaseField
    public String c_distype;
    @DatabaseField
    public String c_pwd;

    public Tr_user() {
    }

    /**
     * Fills columns by position, 0 to 7. A list with fewer than eight entries leaves every column
     * null, and entries past index 7 are ignored.
     */
    public Tr_user(List<String> paramList) {
        if (paramList.size() > 7) {
            this.c_id = paramList.get(0);
            this.c_name = paramList.get(1);
            this.i_discount = paramList.get(2);
            this.c_givearea = paramList.get(3);
            this.f_qldis = paramList.get(4);
            this.c_unionid = paramList.get(5);
            this.c_distype = paramList.get(6);
            this.c_pwd = paramList.get(7);
        }
    }
}
