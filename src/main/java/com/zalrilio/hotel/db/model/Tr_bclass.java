/*
 * Holds one tr_bclass row; the list constructor fills the five columns in list order name, id,
 * English name, order, then c_bid.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "tr_bclass")
public class Tr_bclass {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String c_class1; // 大类别
	
	@DatabaseField
	private String c_eclass1; // 大类别英文描述
	
	@DatabaseField
	private String c_id; // 大类编号（父）

	@DatabaseField
	private String c_ord; // 序号

	@DatabaseField
	private String c_bid; // 酒会项目

	public Tr_bclass() {

	}

	public Tr_bclass(List<String> o_arr) {
		// Needs at least five entries; a shorter list leaves every column null.
		if (o_arr.size() > 4) {
			c_class1 = o_arr.get(0);
			c_id = o_arr.get(1);
			c_eclass1 = o_arr.get(2);
			c_ord = o_arr.get(3);
			c_bid = o_arr.get(4);
		}
	}
}
