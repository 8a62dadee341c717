/*
 * Holds one tr_cataprom row with an id, a description, i_hot and prompt text. Three constructors
 * set the same four columns from differently shaped input.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 促销品项表
 */
@DatabaseTable(tableName = "tr_cataprom")
public class Tr_cataprom {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_id; // 品项编号

	@DatabaseField
	public String c_desc; // 品项描述

	@DatabaseField
	public String i_hot; // 0-? 1-吧台2-教练包房

	@DatabaseField
	public String c_comment; // 促销提示

	public Tr_cataprom() {

	}

	// c_id,c_desc,c_extra,i_hot,c_extra2,c_comment
	public Tr_cataprom(String c_id, String c_desc, String c_extra, String i_hot, String c_extra2, String c_comment) {
		// c_extra and c_extra2 are accepted but not stored; only four of the six arguments reach
		// the columns.
		this.c_id = c_id;
		this.i_hot = i_hot;
		this.c_comment = c_comment;
		this.c_desc = c_desc;
	}

	public Tr_cataprom(String c_id, String c_desc, String i_hot, String c_comment) {
		this.c_id = c_id;
		this.i_hot = i_hot;
		this.c_comment = c_comment;
		this.c_desc = c_desc;
	}

	public Tr_cataprom(List<String> o_arr) {
		// Needs at least four entries, read in the order id, description, i_hot, comment; a
		// shorter list leaves every column null.
		if (o_arr.size() > 3) {
			c_id = o_arr.get(0);
			c_desc = o_arr.get(1);
			i_hot = o_arr.get(2);
			c_comment = o_arr.get(3);
		}
	}
}
