/*
 * Holds one tr_sysdata row, a pair of strings c_id and c_value, both set by the two-argument
 * constructor.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 每个餐厅的基本消息表
 */
@DatabaseTable(tableName = "tr_sysdata")
public class Tr_sysdata {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_id;
	@DatabaseField
	public String c_value;		//餐厅名称

	public Tr_sysdata() {

	}

	public Tr_sysdata(String c_id, String c_value) {
		this.c_id = c_id;
		this.c_value = c_value;
	}

}
