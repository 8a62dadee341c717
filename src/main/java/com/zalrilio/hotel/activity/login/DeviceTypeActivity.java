/*
 * Lets the user switch each pay method on or off and stores the choices as booleans in TaiUSP
 * preferences under sp_pay_type_* keys. initTitleBar reads the INTENT_FIRST_DEVICE_TYPE extra, and
 * initViews then uses it, so the two must run in that order. On a first setup, initViews seeds the
 * union and scan preferences before it loads DeviceUtils.getPayMethods(). It then copies each
 * method's isOpen and isEnable into a toggle and a hint. Confirm writes all seven toggles back and
 * then opens PrintTypeActivity or closes, depending on sp_is_first_run.
 */
package com.zalrilio.hotel.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.toggle.ToggleButton;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.activity.setting.PrintTypeActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_paymethod;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.List;

public class DeviceTypeActivity extends TaiUActivity implements OnClickListener {

	private View titleBar;
	private TextView confirmButton;
	private ToggleButton unionToggle;
	private ToggleButton posScanToggle;
	private ToggleButton wechatToggle;
	private ToggleButton alipayToggle;
	private ToggleButton memberCardToggle;
	private ToggleButton cloudMemberToggle;
	private ToggleButton cloudMemberCoinToggle;
	/**
	 * Each hint starts hidden and is shown only when its pay method is reported as not enabled.
	 * The union hint is never shown again after this.
	 */
	private TextView unionHint, posScanHint, wechatHint, alipayHint, memberCardHint, cloudMemberHint, cloudMemberCoinHint;

	/**
	 * first set device type
	 */
	private boolean firstDeviceType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_type_layout);

		// initTitleBar sets firstDeviceType, which initViews checks, so swapping these two calls
		// would skip the first-setup seeding.
		initTitleBar();
		initViews();
	}

	@Override
	public void onEventMainThread(EventMessage event) {
		// Event ids 274 and 152 both close this screen. LoginActivity posts 152 just before it
		// clears the local database and relaunches the app.
		switch (event.id) {
		case 274:
			finish();
			break;

		case 152:
			finish();
			break;
		}
	}

	private void initTitleBar() {
		titleBar = this.findViewById(R.id.title);
		ImageView img_back = (ImageView) this.findViewById(R.id.iv_back);
		img_back.setOnClickListener(this);
		TextView txt_title = (TextView) this.findViewById(R.id.tv_title);
		txt_title.setText(R.string.device_type_set);

		// The extra defaults to false, so seeding only happens when the caller sets it to true.
		firstDeviceType = getIntent().getBooleanExtra("INTENT_FIRST_DEVICE_TYPE", false);
	}

	private void initViews() {
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setOnClickListener(this);

		unionToggle = (ToggleButton) findViewById(R.id.tg_button_union);
		posScanToggle = (ToggleButton) findViewById(R.id.tg_button_pos_scan);
		wechatToggle = (ToggleButton) findViewById(R.id.tg_button_wechat);
		alipayToggle = (ToggleButton) findViewById(R.id.tg_button_alipay);
		memberCardToggle = (ToggleButton) findViewById(R.id.tg_button_member_card);
		cloudMemberToggle = (ToggleButton) findViewById(R.id.tg_button_cloud_member);
		cloudMemberCoinToggle = (ToggleButton) findViewById(R.id.tg_button_cloud_member_coin);

		unionHint = (TextView) findViewById(R.id.tv_union_hint);
		unionHint.setVisibility(View.GONE);
		posScanHint = (TextView) findViewById(R.id.tv_pos_scan_hint);
		posScanHint.setVisibility(View.GONE);
		wechatHint = (TextView) findViewById(R.id.tv_wechat_hint);
		wechatHint.setVisibility(View.GONE);
		alipayHint = (TextView) findViewById(R.id.tv_alipay_hint);
		alipayHint.setVisibility(View.GONE);
		memberCardHint = (TextView) findViewById(R.id.tv_member_card_hint);
		memberCardHint.setVisibility(View.GONE);
		cloudMemberHint = (TextView) findViewById(R.id.tv_cloud_member_hint);
		cloudMemberHint.setVisibility(View.GONE);
		cloudMemberCoinHint = (TextView) findViewById(R.id.tv_cloud_member_coin_hint);
		cloudMemberCoinHint.setVisibility(View.GONE);

		if (firstDeviceType) {
			// On an OTHER device the scan preference is left untouched and union is stored as
			// false. On any other device, union is stored as true.
			boolean isOtherDevice = DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.OTHER;

			if (!isOtherDevice) {
				// Scan support is read from system data under the given label string, and the
				// result is written before the pay methods are loaded below.
				boolean isSupportScan = (new DaoTrSysdata()).queryIsSupportScan("拉卡拉智能POS启用扫码支付");
				TaiUSP.getInstance().putPreferencesVal("sp_pay_type_scan", isSupportScan);
			}
			// set union pay state
			TaiUSP.getInstance().putPreferencesVal("sp_pay_type_union", !isOtherDevice);

		}

		// A pay method missing from this list leaves its toggle in its layout state. If a type
		// appears twice, the last entry decides the toggle.
		List<Tr_paymethod> payTypeModels = DeviceUtils.getPayMethods();
		for (Tr_paymethod p : payTypeModels) {

			// Union pay is never disabled here and gets no hint; only its on/off state is copied.
			if (p.enumPayType == EnumPayType.UNION_PAY) {
				if (p.isOpen) {
					unionToggle.setToggleOn();
				} else {
					unionToggle.setToggleOff();
				}
			} else if (p.enumPayType == EnumPayType.POS_SCAN_PAY) {
				if (p.isOpen) {
					posScanToggle.setToggleOn();
				} else {
					posScanToggle.setToggleOff();
				}
				// A method that is not enabled can't be toggled by the user, and its hint shows
				// the server-disabled text instead.
				posScanToggle.setEnabled(p.isEnable);
				posScanHint.setVisibility(p.isEnable ? View.GONE : View.VISIBLE);
				posScanHint.setText(getServiceDisabledText());
			} else if (p.enumPayType == EnumPayType.WECHATPAY_PAY) {
				if (p.isOpen) {
					wechatToggle.setToggleOn();
				} else {
					wechatToggle.setToggleOff();
				}
				wechatToggle.setEnabled(p.isEnable);
				wechatHint.setVisibility(p.isEnable ? View.GONE : View.VISIBLE);
				wechatHint.setText(getServiceDisabledText());
			} else if (p.enumPayType == EnumPayType.ALI_PAY) {
				if (p.isOpen) {
					alipayToggle.setToggleOn();
				} else {
					alipayToggle.setToggleOff();
				}
				alipayToggle.setEnabled(p.isEnable);
				// Unlike the other methods, the Alipay hint also needs isOpen. For example,
				// isEnable=false with isOpen=false keeps it hidden, while isEnable=false with
				// isOpen=true shows it.
				alipayHint.setVisibility((!p.isEnable && p.isOpen) ? View.VISIBLE : View.GONE);
				alipayHint.setText(getServiceDisabledText());
			} else if (p.enumPayType == EnumPayType.MEMBER_CARD_PAY) {
				if (p.isOpen) {
					memberCardToggle.setToggleOn();
				} else {
					memberCardToggle.setToggleOff();
				}
				memberCardToggle.setEnabled(p.isEnable);
				memberCardHint.setVisibility(p.isEnable ? View.GONE : View.VISIBLE);
				memberCardHint.setText(getServiceDisabledText());
			} else if (p.enumPayType == EnumPayType.CLOUD_MEMBER_PAY) {
				if (p.isOpen) {
					cloudMemberToggle.setToggleOn();
				} else {
					cloudMemberToggle.setToggleOff();
				}
				cloudMemberToggle.setEnabled(p.isEnable);
				cloudMemberHint.setVisibility(p.isEnable ? View.GONE : View.VISIBLE);
				cloudMemberHint.setText(getServiceDisabledText());
			} else if (p.enumPayType == EnumPayType.CLOUD_MEMBER_COIN_PAY) {
				if (p.isOpen) {
					cloudMemberCoinToggle.setToggleOn();
				} else {
					cloudMemberCoinToggle.setToggleOff();
				}
				cloudMemberCoinToggle.setEnabled(p.isEnable);
				cloudMemberCoinHint.setVisibility(p.isEnable ? View.GONE : View.VISIBLE);
				cloudMemberCoinHint.setText(getServiceDisabledText());
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The back icon closes the screen without saving; only the confirm button persists the
		// toggles.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_confirm:
			saveSettings();
			break;
		}
	}

	/**
	 * save pay type settings
	 * 
	 */
	private void saveSettings() {
		// All seven states are written, including those of disabled toggles, which keep whatever
		// state initViews gave them.
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_union", unionToggle.isToggleOn());
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_scan", posScanToggle.isToggleOn());
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_wechat", wechatToggle.isToggleOn());
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_alipay", alipayToggle.isToggleOn());
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_member_card", memberCardToggle.isToggleOn());
		// Preferences are looked up by exact string, so these keys, including the "clound"
		// spelling, must stay exactly as written.
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_clound_member", cloudMemberToggle.isToggleOn());
		TaiUSP.getInstance().putPreferencesVal("sp_pay_type_clound_member_coin", cloudMemberCoinToggle.isToggleOn());

		// continue to print type setting unless sp_is_first_run is set
		if (!TaiUSP.getInstance().getPreferencesVal("sp_is_first_run", false)) {
			// This branch starts PrintTypeActivity without finishing this screen, so it stays on
			// the back stack. sp_is_first_run falls back to false when it is absent.
			startActivity(new Intent(this, PrintTypeActivity.class));
		} else {
			finish();
		}
	}

	/**
	 * hint shown when the server has not enabled the pay type
	 */
	private String getServiceDisabledText() {
		// Every disabled hint shows this same fixed text.
		return "服务端未启用";
	}

}
