/*
 * Holds one tr_cata item row, built from a string list whose positions map to the columns in
 * declaration order. A list of 24 or more entries fills positions 0 to 19, plus i_pricecur from
 * position 23. A list of 20 to 23 entries fills only positions 0 to 19, and a shorter list leaves
 * every column null. No constructor sets quant, and toString gives the category rather than the
 * description.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 品项数据表
 */
@DatabaseTable(tableName = "tr_cata")
public class Tr_cata implements Serializable {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_id; // 品项编号

	@DatabaseField
	public String i_std; // 是否属于套餐

	@DatabaseField
	public String c_desc; // 品项描述

	@DatabaseField
	public String c_unit; // 单位

	@DatabaseField
	public String f_price; // 单价

	@DatabaseField
	public String f_pricem; // 会员价

	@DatabaseField
	public String c_class; // 品项类别（大类）

	@DatabaseField
	public String i_kitchen; // 打印部门

	@DatabaseField
	public String c_py; // 品项简介编码

	@DatabaseField
	public String c_edesc; // 品项英文描述

	@DatabaseField
	public String i_sign; // 打印标志（0-忽略、1-打印传单）

	@DatabaseField
	public String i_ptype; // 品种定义（1-；2-；3-；4-；5-）

	@DatabaseField
	public String i_weigh; // 是否称重品项

	@DatabaseField
	public String i_web; // 是否管填写单位

	@DatabaseField
	public String i_webout; // 是否WebShop标志

	@DatabaseField
	public String c_cookid; // 简介码

	@DatabaseField
	public String i_cook; // 简介码

	@DatabaseField
	public String c_classid; // 品项类别（子类）

	@DatabaseField
	public String c_znpy; // 中文简介码

	@DatabaseField
	public String c_barcode; // 使用时间段

	@DatabaseField
	public String i_pricecur; // 价格

	/**
	 * Neither list branch reads this, so it stays null unless assigned directly.
	 */
	@DatabaseField
	public String quant; // 库存数量

	public Tr_cata() {

	}

	public Tr_cata(List<String> o_arr) {

		// Positions 20 to 22 are skipped; position 23 is the only one read beyond index 19.
		if (o_arr.size() >= 24) {
			c_id = o_arr.get(0);
			i_std = o_arr.get(1);
			c_desc = o_arr.get(2);
			c_unit = o_arr.get(3);
			f_price = o_arr.get(4);
			f_pricem = o_arr.get(5);
			c_class = o_arr.get(6);
			i_kitchen = o_arr.get(7);
			c_py = o_arr.get(8);
			c_edesc = o_arr.get(9);
			i_sign = o_arr.get(10);
			i_ptype = o_arr.get(11);
			i_weigh = o_arr.get(12);
			i_web = o_arr.get(13);
			i_webout = o_arr.get(14);
			c_cookid = o_arr.get(15);
			i_cook = o_arr.get(16);
			c_classid = o_arr.get(17);
			c_znpy = o_arr.get(18);
			c_barcode = o_arr.get(19);
			i_pricecur = o_arr.get(23);
		} else if (o_arr.size() > 19) {
			c_id = o_arr.get(0); // 品项编号
			i_std = o_arr.get(1);
			c_desc = o_arr.get(2); // 品项描述
			c_unit = o_arr.get(3); // 单位
			f_price = o_arr.get(4); // 单价
			f_pricem = o_arr.get(5); // 会员价
			c_class = o_arr.get(6); // 品项类别（大类）
			i_kitchen = o_arr.get(7); // 打印部门
			c_py = o_arr.get(8); // 品项简介编码
			c_edesc = o_arr.get(9); // 品项英文描述
			i_sign = o_arr.get(10); // 打印标志（0-忽略、1-打印传单）
			i_ptype = o_arr.get(11); // 品种定义（1-；2-；3-；4-；5-）
			i_weigh = o_arr.get(12); // 是否称重品项
			i_web = o_arr.get(13); // 是否管填写单位
			i_webout = o_arr.get(14); // 是否WebShop标志
			c_cookid = o_arr.get(15); // 简介码
			i_cook = o_arr.get(16); // 简介码
			c_classid = o_arr.get(17); // 品项类别（子类）
			c_znpy = o_arr.get(18); // 中文简介码
			c_barcode = o_arr.get(19); // 使用时间段
		}

	}

	@Override
	public String toString() {
		// Returns the category code, so converting a Tr_cata to a string shows c_class; it returns
		// null when c_class is unset.
		return c_class;
	}

}
