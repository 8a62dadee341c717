/*
 * Holds one tr_table row. Both constructors set the same six columns in the same order, one from
 * arguments and one from a list, and neither sets c_status or i_no.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 台号数据表
 */
@DatabaseTable(tableName = "tr_table")
public class Tr_table {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_table;      //台号

	@DatabaseField
	public String c_dept;       // 点菜部门
	@DatabaseField
	public String c_id;         // 台号区域定义（例如八楼A包间为801）
	@DatabaseField
	public String c_id2;        // 型态（0-普通包间 1-标准包间 2-码头）

	@DatabaseField
	public String c_code;

    @DatabaseField
    public String c_status;     // 状态

	@DatabaseField
	public String i_no;         // 登录台号的流水

	@DatabaseField
	public String c_qrcode;     // 台号二维码地址

	public Tr_table() {

	}

	public Tr_table(String c_table, String c_dept, String c_id, String c_id2, String c_code, String c_qrcode) {

		this.c_table = c_table;
		this.c_dept = c_dept;
		this.c_id = c_id;
		this.c_id2 = c_id2;
		this.c_code = c_code;
		this.c_qrcode = c_qrcode;
	}

    public Tr_table(List<String> o_arr) {
		// Needs at least six entries, read as table, dept, id, id2, code, QR code; a shorter list
		// leaves every column null.
		if (o_arr.size() > 5) {
			c_table = o_arr.get(0);
			c_dept = o_arr.get(1);
			c_id = o_arr.get(2);
			c_id2 = o_arr.get(3);
			c_code = o_arr.get(4);
			c_qrcode = o_arr.get(5);
		}
	}

}
