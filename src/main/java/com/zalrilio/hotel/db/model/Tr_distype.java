/*
 * Holds one tr_distype discount row; the constructor sets its four string columns in declaration
 * order and stores the rate and flag as strings, without parsing them.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tr_distype")
public class Tr_distype {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String c_id;

	@DatabaseField
	public String c_distype;

	@DatabaseField
	public String i_dis; // 折扣比率(例如88折放8.8）

	@DatabaseField
	public String i_sign; // 总打折标志（0-按单打折 1-按品项打折）

	public Tr_distype() {

	}

	public Tr_distype(String c_id, String c_distype, String i_dis, String i_sign) {
		this.c_id = c_id;
		this.c_distype = c_distype;
		this.i_dis = i_dis;
		this.i_sign = i_sign;
	}
}
