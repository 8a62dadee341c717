/*
 * Holds one tr_serv row of three string columns.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tr_serv")
public class Tr_serv {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_id;

	@DatabaseField
	public String c_serv;

	@DatabaseField
	public String c_posi;

	public Tr_serv() {

	}

	/**
	 * Arguments come as id, serv, posi and are stored in c_id, c_serv and c_posi.
	 */
	public Tr_serv(String id, String serv, String posi) {
		this.c_serv = serv;
		this.c_id = id;
		this.c_posi = posi;
	}

}
