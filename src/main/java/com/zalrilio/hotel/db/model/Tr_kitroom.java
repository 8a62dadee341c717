package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalrilio.hotel.utils.DataUtils;

@DatabaseTable(tableName = "tr_kitroom")
public class Tr_kitroom {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public int i_kitchen;

	@DatabaseField
	public String c_name;

	public Tr_kitroom() {

	}

	public Tr_kitroom(String kitchen, String c_name) {
		// Parsed to int here by DataUtils.safeParseInt, unlike the string i_kitchen columns of other
		// tables.
		this.i_kitchen = DataUtils.safeParseInt(kitchen);
		this.c_name = c_name;
	}

}
