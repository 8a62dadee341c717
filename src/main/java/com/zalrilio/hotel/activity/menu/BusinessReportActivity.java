/*
 * Shows a screen titled by the c_table intent extra, with a back button that closes it; initData
 * is empty, so nothing is loaded.
 */
package com.zalrilio.hotel.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;

public class BusinessReportActivity extends TaiUActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_report_layout);
		initTitleBar();
		initData();
	}

	private void initTitleBar() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// The title is the caller's c_table extra as passed in.
		tvTitle.setText(getIntent().getStringExtra("c_table"));
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
