/*
 * Holds one tr_givecomment row, a gift note with its id, built either from two strings or from a
 * string list ordered description then id.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalrilio.hotel.utils.ConvertUtils;

import java.util.List;

/**
 * 赠送备注表
 */
@DatabaseTable(tableName = "tr_givecomment")
public class Tr_give_comment {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_id; // 编号

	@DatabaseField
	public String c_give; // 备注描述


	public Tr_give_comment() {

	}

	public Tr_give_comment(String c_give, String c_give_id) {
		this.c_give = c_give;
		this.c_id = c_give_id;
	}

	public Tr_give_comment(List<String> o_arr) {
		// A null or empty list leaves both columns null, and a one-entry list sets c_id to the
		// empty string. Each entry read passes through ConvertUtils.toSafeString.
		if (o_arr != null && o_arr.size() > 0) {
			c_give = ConvertUtils.toSafeString(o_arr.get(0));

			if (o_arr.size() > 1) {
				c_id = ConvertUtils.toSafeString(o_arr.get(1));
			} else {
				c_id = "";
			}

		}
	}

}
