/*
 * Holds one tr_billdetail row for an ordered item. Every column is a string except the generated
 * i_num and the int flag i_check_givecomment. The class is Serializable, so instances can go
 * through Java serialization.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 已经点的菜表（点菜细项数据表）
 */
@DatabaseTable(tableName = "tr_billdetail")
public class Tr_billdetail implements Serializable {

	/**
	 * ORMLite fills this in on insert; a new object holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	public int i_num;

	@DatabaseField
	public String i_no; // 流水号

	@DatabaseField
	public String c_table; // 台号

	@DatabaseField
	public String c_id; // 品项编号

	@DatabaseField
	public String c_class; // 品项类别

	@DatabaseField
	public String c_desc; // 品项描述

	@DatabaseField
	public String c_unit; // 单位

	@DatabaseField
	public String f_price; // 单价

	@DatabaseField
	public String f_num; // 数量

	@DatabaseField
	public String c_add; // 加价品项描述

	@DatabaseField
	public String f_priceadd; // 加价

	@DatabaseField
	public String i_kitchen; // 出单部门

	@DatabaseField
	public String c_comment; // 备注

	@DatabaseField
	public String i_std; // 是否属于套餐

	@DatabaseField
	public String f_quant; // 上菜数量

	@DatabaseField
	public String packageId; // 点菜单打印使用字段，如果该单对应的品项为个人，则和整单的传递码一样，如果是组合，则和传递码对应

	@DatabaseField
	public String packageType; // 点菜单打印使用字段 ，传递码: O0001，个人：P0001 组合：P0002，去cata里面做对应描述

	@DatabaseField
	public String c_givecomment; // 所属礼品(赠送)备注编号
	/**
	 * New objects start at 1; a row read back from the table gets its stored value instead.
	 */
	@DatabaseField
	public int i_check_givecomment = 1; // 是否勾选赠送备注：0=未勾选 1=勾选

	public Tr_billdetail() {

	}

}
