package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalrilio.hotel.utils.DataUtils;

@DatabaseTable(tableName = "tr_cataend")
public class Tr_cataend {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_desc; // 品项描述

	@DatabaseField
	public String f_quant; // 剩下菜的数量

	public Tr_cataend() {

	}

	public Tr_cataend(String c_desc, String f_quant) {
		this.c_desc = c_desc;
		// The quantity is stored as returned by DataUtils.trimTrailingZeros, not as passed in. The
		// description is kept unchanged.
		this.f_quant = DataUtils.trimTrailingZeros(f_quant);
	}
}
