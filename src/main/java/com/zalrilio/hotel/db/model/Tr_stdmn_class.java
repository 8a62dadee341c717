/*
 * Holds one tr_stdmn_class row for a group within a set meal, with its limits and display order
 * kept as strings. It is Serializable, so instances can go through Java serialization.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 零点套餐分组表
 */
@DatabaseTable(tableName = "tr_stdmn_class")
public class Tr_stdmn_class implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String c_id; // 品项编号

	@DatabaseField
	public String c_class; // 品项类别描述

	@DatabaseField
	public String i_n; // 最多点多少个

	@DatabaseField
	public String i_rgb; // 最少点多少个

	@DatabaseField
	public String c_classid; // 品项类别

	@DatabaseField
	public String c_ord; // 显示次序

	public Tr_stdmn_class() {

	}

	/**
	 * Arguments map one-to-one onto the fields in declaration order, with i_n passed before i_rgb.
	 */
	public Tr_stdmn_class(String c_id, String c_class, String i_n, String i_rgb, String c_classid, String c_ord) {
		this.c_id = c_id;
		this.c_class = c_class;
		this.i_n = i_n;
		this.i_rgb = i_rgb;
		this.c_classid = c_classid;
		this.c_ord = c_ord;
	}

}
