/*
 * Holds one T_bar_table row built from a string list; the first three entries give the table,
 * status and serial number, and the person count is cut from the status text but never stored.
 */
package com.zalrilio.hotel.db.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "T_bar_table")
public class T_bar_table {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String c_table;      //台号
    @DatabaseField
    public String c_status;     //状态
    @DatabaseField
    public String i_no;         //流水号
    public String n_person;     //总人数

    public T_bar_table() {

    }

    public T_bar_table(List<String> o_arr) {

        if (o_arr.size() >= 3) {

            c_table = o_arr.get(0);
            c_status = o_arr.get(1);
            i_no = o_arr.get(2);

            // 显示总人数
            if (!TextUtils.isEmpty(c_status) && c_status.length() >= 6) {
                // Takes the single character at index 4, so status "ABCD5F" yields "5"; requiring
                // a length of at least 6 keeps the substring in range.
                n_person = c_status.substring(4, 5); // 第4位表示人数[0-9]
            }
        }
    }
}
