/*
 * Holds one tr_dept row with a generated id and three string columns.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tr_dept")
public class Tr_dept {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String c_id; // 编号

	@DatabaseField(canBeNull = true)
	public String c_dept; // 账户名称

	@DatabaseField
	public String i_cpid; // 父门店编号

	public Tr_dept() {

	}

	/**
	 * Arguments come as name, id, parent, which is not the field order, so callers must pass
	 * c_dept first.
	 */
	public Tr_dept(String c_dept, String c_id, String i_cpid) {
		this.c_dept = c_dept;
		this.c_id = c_id;
		this.i_cpid = i_cpid;
	}
}
