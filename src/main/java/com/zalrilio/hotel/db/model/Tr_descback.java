/*
 * Holds one tr_descback row: a generated id plus c_back and c_id, set in that order by the
 * two-argument constructor.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tr_descback")
public class Tr_descback {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_back;

	@DatabaseField
	public String c_id;

	public Tr_descback() {

	}

	public Tr_descback(String c_back, String c_id) {
		this.c_back = c_back;
		this.c_id = c_id;
	}

}
