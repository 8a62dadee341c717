package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of table tr_ver pairing a table name with its version string; the id is generated on insert.
 */
@DatabaseTable(tableName = "tr_ver")
public class Tr_ver {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String c_table;
    @DatabaseField
    private String c_ver;

    public Tr_ver() {
    }

    public Tr_ver(String c_table, String c_ver) {
        this.c_table = c_table;
        this.c_ver = c_ver;
    }

    public String getC_table() {
        return c_table;
    }

    public String getC_ver() {
        return c_ver;
    }

}
