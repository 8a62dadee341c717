/*
 * Turns two stored order-page preferences, kept as display labels, into integer codes; any label
 * that isn't matched, such as the "默认" passed as the second argument, gives 0.
 */
package com.zalrilio.hotel.utils;

import com.zalrilio.hotel.db.TaiUSP;

/**
 * 点菜页面相关设置
 * 
 */
public class OrderSettings {

	/**
	 * 点菜页面的显示模式
	 * 
	 * @return 0：默认 1：列表 2：九宫格
	 */
	public static int getOrderPageType() {

		int orderPageType = 0;

		String typeStr = TaiUSP.getInstance().getPreferencesVal(
				"personal_setting_for_order_page_type", "默认");

		// Labels are compared exactly, so any other spelling also falls back to 0.
		if ("列表".equals(typeStr)) {
			orderPageType = 1;

		} else if ("九宫格".equals(typeStr)) {
			orderPageType = 2;

		}

		return orderPageType;
	}

	/**
	 * 点菜时是否弹出对话框
	 * 
	 * @return 0：默认 1：是 2：否
	 */
	public static int getOrderDialogType() {

		int orderDialogType = 0;

		String typeStr = TaiUSP.getInstance().getPreferencesVal(
				"personal_setting_for_order_is_dialog", "默认");

		if ("是".equals(typeStr)) {
			orderDialogType = 1;

		} else if ("否".equals(typeStr)) {
			orderDialogType = 2;

		}

		return orderDialogType;
	}
}
