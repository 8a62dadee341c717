/*
 * Holds one tr_cataadd row, a surcharge option for an item, built from the first four entries of a
 * string list in column order.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 加价品项表
 */
@DatabaseTable(tableName = "tr_cataadd")
public class Tr_cataadd {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_id; // 品项编号

	@DatabaseField
	public String c_add; // 品项描述

	@DatabaseField
	public String f_price; // 加价金额

	@DatabaseField
	public String c_ord; // 序号

	public Tr_cataadd() {

	}

	public Tr_cataadd(List<String> o_arr) {
		// Needs at least four entries; otherwise every column stays null.
		if (o_arr.size() > 3) {
			c_id = o_arr.get(0);
			c_add = o_arr.get(1);
			f_price = o_arr.get(2);
			c_ord = o_arr.get(3);
		}
	}
}
