/*
 * Holds one tr_cook row linking a code to a surcharge item; both constructors set the same four
 * columns in the order c_cook, c_id, c_class, c_py.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 品项加价简介码表
 */
@DatabaseTable(tableName = "tr_cook")
public class Tr_cook {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String c_cook; // 简介码编号

	@DatabaseField
	public String c_id; // 加价品项编号

	@DatabaseField
	public String c_class; // 加价品项类别

	@DatabaseField
	public String c_py; // 拼音码

	public Tr_cook() {

	}

	public Tr_cook(String c_cook, String c_id, String c_class, String c_py) {
		this.c_cook = c_cook;
		this.c_id = c_id;
		this.c_class = c_class;
		this.c_py = c_py;
	}

	public Tr_cook(List<String> o_arr) {
		// Needs at least four entries; extra entries are ignored, and a shorter list leaves every
		// column null.
		if (o_arr.size() > 3) {
			c_cook = o_arr.get(0);
			c_id = o_arr.get(1);
			c_class = o_arr.get(2);
			c_py = o_arr.get(3);
		}
	}

}
