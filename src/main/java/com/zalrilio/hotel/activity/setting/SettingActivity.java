/*
 * Main settings menu that opens a sub-screen for each option and can reset the app. Every row and
 * the back arrow route through the one onClick. The reset row only opens a confirmation dialog.
 * Its right button calls resetApp, which clears the login preferences and the local database,
 * posts an event and relaunches the app from its launch intent.
 */
package com.zalrilio.hotel.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.login.DeviceTypeActivity;
import com.zalrilio.hotel.db.TaiUDBOper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.view.NormalDialog;

import de.greenrobot.event.EventBus;

public class SettingActivity extends TaiUActivity implements View.OnClickListener, NormalDialog.ButtonListener {

	private LinearLayout personalSettingLayout; // 个性设置
	private LinearLayout deviceTypeLayout; // 设备设置
	private LinearLayout printerLayout; // 打印设置
	private LinearLayout networkLayout; // 网络设置
	private LinearLayout sysDataSearchLayout; // 数据浏览
	private LinearLayout resetLayout; // 初始化
	private LinearLayout aboutLayout; // 关于
	private LinearLayout sdkTypeLayout; // SDK类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);

		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.setting);
		titleText.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		deviceTypeLayout = (LinearLayout) findViewById(R.id.ll_device_type);
		deviceTypeLayout.setOnClickListener(this);
		printerLayout = (LinearLayout) findViewById(R.id.ll_printer);
		printerLayout.setOnClickListener(this);
		networkLayout = (LinearLayout) findViewById(R.id.ll_network);
		networkLayout.setOnClickListener(this);
		resetLayout = (LinearLayout) findViewById(R.id.ll_reset);
		resetLayout.setOnClickListener(this);
		aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
		aboutLayout.setOnClickListener(this);
		personalSettingLayout = (LinearLayout) findViewById(R.id.ll_personal_setting);
		personalSettingLayout.setOnClickListener(this);
		sysDataSearchLayout = (LinearLayout) findViewById(R.id.ll_sys_data_search);
		sysDataSearchLayout.setOnClickListener(this);
		sdkTypeLayout = (LinearLayout) findViewById(R.id.ll_sdk_type);
		sdkTypeLayout.setOnClickListener(this);

		// The confirmation dialog is created once per screen and reports its buttons back to this
		// activity through onLeftClick and onRightClick.
		messageDialog = new NormalDialog(this);
		messageDialog.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.ll_about:
                startActivity(new Intent(this, AboutActivity.class));
				break;
			case R.id.ll_device_type:
				startActivity(new Intent(this, DeviceTypeActivity.class));
				break;
			case R.id.ll_network:
				startActivity(new Intent(this, NetTypeActivity.class));
				break;
			case R.id.ll_personal_setting:
				startActivity(new Intent(this, PersonalSetting.class));
				break;
			case R.id.ll_printer:
				startActivity(new Intent(this, PrintTypeActivity.class));
				break;
			case R.id.ll_reset:
				if (messageDialog != null) {
					// Only shows the confirmation message; nothing is cleared until the right
					// button calls onRightClick.
					messageDialog.setButtonsVisible(getString(R.string.setting_is_reset), true, true);
				}
				break;
			case R.id.ll_sys_data_search:
				startActivity(new Intent(this, SysDataSearchActivity.class));
				break;
			case R.id.ll_sdk_type:
				startActivity(new Intent(this, SDKTypeActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the reference means a later reset click finds messageDialog null and shows
		// nothing.
		if (messageDialog != null)
			messageDialog = null;
	}

	private NormalDialog messageDialog;

	/**
	 * Left button leaves all data untouched.
	 */
	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {
		resetApp();
	}

	/**
	 * Stored state is cleared before the restart, so the relaunched screens start with no saved
	 * login name, pos or table name.
	 */
	private void resetApp() {
		clearLoginPrefs();
		TaiUDBOper.clearAllLocalDB();
		// Posted through the default EventBus so any registered subscriber can react to the reset;
		// code 152 marks this message.
		EventBus.getDefault().post(new EventMessage(152));
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP brings the launch activity to the front and ends the activities above it if it
		// is already in the task, and finish ends this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		finish();
	}

	private void clearLoginPrefs() {
		// Resets the login-related string keys to empty and sets the single-modify flag back to
		// true.
		TaiUSP.getInstance().putPreferencesVal("sp_login_name", "");
		TaiUSP.getInstance().putPreferencesVal("sp_pos", "");
		TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
		TaiUSP.getInstance().putPreferencesVal("sp_add_is_single_modify", true);
	}

}
