/*
 * Holds one tr_custype row: a generated id plus two strings, with c_custype passed first and c_id
 * second.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tr_custype")
public class Tr_custype {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_custype;

	@DatabaseField
	public String c_id;

	public Tr_custype() {

	}

	public Tr_custype(String c_custype, String c_id) {
		this.c_custype = c_custype;
		this.c_id = c_id;
	}

}
