/*
 * Sets up the order-list screen with a title bar, a back icon and a refresh label, all wired to
 * the activity's click listener; initData is empty.
 */
package com.zalrilio.hotel.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;

/**
 * 订单列表
 */
public class FastOrderStatusActivity extends TaiUActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_table_status_layout);
		initTitleBar();
		initData();
	}

	private void initTitleBar() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单列表");

		// The title bar's right-hand text view is made visible and reused as the refresh label.
		TextView tvRefresh = (TextView) findViewById(R.id.tv_right);
		tvRefresh.setText("刷新");
		tvRefresh.setVisibility(View.VISIBLE);
		tvRefresh.setTextColor(getResources().getColor(R.color.color_12b7f5));
		tvRefresh.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}
}
