/*
 * Holds one tr_bill row, an order header, with a generated id and seven string columns.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点菜主数据表
 */
@DatabaseTable(tableName = "tr_bill")
public class Tr_bill {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String i_no; // 流水号

	@DatabaseField
	public String c_table; // 台号

	@DatabaseField
	public String c_status; // 人数：1-9 桌子预定状态√

	@DatabaseField
	public String c_cmthead; // 抬头

	@DatabaseField
	public String c_sno;

	@DatabaseField
	public String c_fasttype; // 快餐类

	@DatabaseField
	public String i_gnum; // 上菜总盘数

	public Tr_bill() {

	}

	/**
	 * The parameter order differs from the field order: table comes before the serial number, and
	 * c_status follows c_sno. c_fasttype is not set here and stays null.
	 */
	public Tr_bill(String c_table, String i_no, String c_cmthead, String c_sno, String c_status, String i_gnum) {
		this.c_table = c_table;
		this.i_no = i_no;
		this.c_cmthead = c_cmthead;
		this.c_sno = c_sno;
		this.c_status = c_status;
		this.i_gnum = i_gnum;
	}

}
