/*
 * Launch screen that only inflates activity_appstart_layout when created; its destroy step just
 * delegates, so every other behaviour comes from TaiUActivity.
 */
package com.zalrilio.hotel.activity.login;

import android.os.Bundle;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;

/**
 * app启动Activity
 * 1：加载启动页面
 *
 */
public class AppStartActivity extends TaiUActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstart_layout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	
}
