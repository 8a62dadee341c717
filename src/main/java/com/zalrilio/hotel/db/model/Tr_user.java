package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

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
     * Takes values by position: index 0 goes to c_id and index 7 to c_pwd. The list needs at least
     * eight entries. With seven or fewer, every column stays null. Entries after index 7 are
     * ignored.
     */
    public Tr_user(List<String> o_arr) {
        if (o_arr.size() > 7) {
            this.c_id = o_arr.get(0);
            this.c_name = o_arr.get(1);
            this.i_discount = o_arr.get(2);
            this.c_givearea = o_arr.get(3);
            this.f_qldis = o_arr.get(4);
            this.c_unionid = o_arr.get(5);
            this.c_distype = o_arr.get(6);
            this.c_pwd = o_arr.get(7);
        }
    }
}
