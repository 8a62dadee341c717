/*
 * Holds one Tr_billdetail2 row with the same fields, types and defaults as Tr_billdetail, but
 * stored in its own table, so the two sets of rows are kept separately.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 已经点的菜表（点菜细项数据表）
 */
@DatabaseTable(tableName = "Tr_billdetail2")
public class Tr_billdetail2 implements Serializable {

	/**
	 * Generated on insert and unique only within Tr_billdetail2, so the same number can also
	 * appear in tr_billdetail.
	 */
	@DatabaseField(generatedId = true)
	public int i_num;
	@DatabaseField
	public String i_no;
	@DatabaseField
	public String c_table;
	@DatabaseField
	public String c_id;
	@DatabaseField
	public String c_class;
	@DatabaseField
	public String c_desc;
	@DatabaseField
	public String c_unit;
	@DatabaseField
	public String f_price;
	@DatabaseField
	public String f_num;
	@DatabaseField
	public String c_add;
	@DatabaseField
	public String f_priceadd;
	@DatabaseField
	public String i_kitchen;
	@DatabaseField
	public String c_comment;
	@DatabaseField
	public String i_std;
	@DatabaseField
	public String f_quant;
	@DatabaseField
	public String packageId; // 点菜单打印使用字段，如果该单对应的品项为个人，则和整单的传递码一样，如果是组合，则和传递码对应
	@DatabaseField
	public String packageType; // 点菜单打印使用字段 ，传递码: O0001，个人：P0001 组合：P0002，去cata里面做对应描述

	@DatabaseField
	public String c_givecomment; // 所属礼品(赠送)备注编号
	/**
	 * New objects start at 1, the same default as in Tr_billdetail.
	 */
	@DatabaseField
	public int i_check_givecomment = 1; // 是否勾选赠送备注：0=未勾选 1=勾选

	public Tr_billdetail2() {

	}

}
