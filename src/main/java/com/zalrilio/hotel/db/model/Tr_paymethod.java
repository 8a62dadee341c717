/*
 * Holds one tr_paymethod row with five string columns filled from a list. It also has unannotated
 * fields, such as the EnumPayType, the amount and the selection flags, which ORMLite does not
 * store.
 */
package com.zalrilio.hotel.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.utils.ConvertUtils;

import java.util.List;

@DatabaseTable(tableName = "tr_paymethod")
public class Tr_paymethod {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	public String c_paymethod;

	@DatabaseField
	public String c_id;

	@DatabaseField
	public String i_cash; // 表示是否是现金

	@DatabaseField
	public String i_sys; // 表示是否是系统,0是一些第三方终端如微信支付宝 1-表示M1卡 2-表示现金 3-表示挂账 4-表示签单

	@DatabaseField
	public String i_mpos; // 0-表示M盘 1-表示刷卡 2-表示微信 3-表示现金

	/**
	 * This field and the five below are not columns; an object loaded from the table starts with
	 * them at Java defaults (null, 0, false).
	 */
	public EnumPayType enumPayType;
	public int payId;
	public String amt;
	public boolean isSelected;
	public boolean isOpen;
	public boolean isEnable;

	public Tr_paymethod() {

	}

	public Tr_paymethod(List<String> paymethod) {
		// Needs at least five entries, read as name, id, i_cash, i_sys, i_mpos; a null or shorter
		// list leaves every column null.
		if (paymethod != null && paymethod.size() > 4) {
			this.c_paymethod = ConvertUtils.toSafeString(paymethod.get(0));
			this.c_id = ConvertUtils.toSafeString(paymethod.get(1));
			this.i_cash = ConvertUtils.toSafeString(paymethod.get(2));
			this.i_sys = ConvertUtils.toSafeString(paymethod.get(3));
			this.i_mpos = ConvertUtils.toSafeString(paymethod.get(4));
		}

	}

}
