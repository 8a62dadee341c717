/*
 * Holds one tr_class category row, built from a six-entry string list in declaration order, with
 * getters for five of its columns.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 品项类别表
 */
@DatabaseTable(tableName = "tr_class")
public class Tr_class {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String c_class; // 类别编号

	@DatabaseField
	public String c_class1; // 类别描述

	@DatabaseField
	public String c_id; // 父类编号

	@DatabaseField
	public String c_eclass; // 英文描述

	@DatabaseField
	public String i_kitchen; // 打印部门

	@DatabaseField
	public String c_ord; // 序号

	public Tr_class() {

	}

	public Tr_class(List<String> o_arr) {
		// Needs at least six entries; with five or fewer, nothing is set.
		if (o_arr.size() > 5) {
			c_class = o_arr.get(0);
			c_class1 = o_arr.get(1);
			c_id = o_arr.get(2);
			c_eclass = o_arr.get(3);
			i_kitchen = o_arr.get(4);
			c_ord = o_arr.get(5);
		}
	}

	/**
	 * id and i_kitchen have no getter and are read through the public fields.
	 */
	public String getC_id() {
		return c_id;
	}

	public String getC_class() {
		return c_class;
	}

	public String getC_class1() {
		return c_class1;
	}

	public String getC_eclass() {
		return c_eclass;
	}

	public String getC_ord() {
		return c_ord;
	}
}
