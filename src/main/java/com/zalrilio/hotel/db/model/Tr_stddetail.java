/*
 * Holds one tr_stddetail row, an item inside a set meal, built from a ten-entry string list in
 * column order. Four further fields hold selection and surcharge state in memory only.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 品项套餐明细表
 */
@DatabaseTable(tableName = "tr_stddetail")
public class Tr_stddetail {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String c_id; // 品项套餐号

	@DatabaseField
	public String c_desc; // 品项描述

	@DatabaseField
	public String c_unit; // 单位

	@DatabaseField
	public String f_quant;

	@DatabaseField
	public String c_class;

	@DatabaseField
	public String i_num;

	@DatabaseField
	public String c_id2;

	@DatabaseField
	public String f_price;

	@DatabaseField
	public String c_classid;

	@DatabaseField
	public String c_idalt;

	/* 点菜界面选中状态 */
	public boolean isSelected;

	public String c_add; // 加价品项描述
	public String f_priceadd; // 加价
	public String c_comment; // 备注

	public Tr_stddetail() {

	}

	public Tr_stddetail(List<String> o_arr) {
		// Needs at least ten entries; entries past index 9 are ignored, and a shorter list leaves
		// every column null.
		if (o_arr.size() > 9) {
			c_id = o_arr.get(0);
			c_desc = o_arr.get(1);
			c_unit = o_arr.get(2);
			f_quant = o_arr.get(3);
			c_class = o_arr.get(4);
			i_num = o_arr.get(5);
			c_id2 = o_arr.get(6);
			f_price = o_arr.get(7);
			c_classid = o_arr.get(8);
			c_idalt = o_arr.get(9);
		}
	}

}
