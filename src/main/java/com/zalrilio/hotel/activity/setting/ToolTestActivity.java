/*
 * Test screen with two tools: open a typed address in the in-app web view, and choose the network
 * type saved under "SP_PERSONAL_SETTING_FOR_NET_TYPE". The type label is read from that preference
 * on start, and each pick in the dialog writes it back and updates the label.
 */
package com.zalrilio.hotel.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUWebviewActivty;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.view.NetTypeDialog;

public class ToolTestActivity extends TaiUActivity implements View.OnClickListener {

	private EditText websiteEdit; // 网址
	private TextView netTypeText; // 网络类型

	private NetTypeDialog netTypeDialog; // 网络类型弹窗

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_layout);
		initTitleBar();
		initViews();
	}


	private void initTitleBar() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.tool_test);
	}
	private void initViews() {
		websiteEdit = (EditText) findViewById(R.id.tv_website);
		websiteEdit.setOnClickListener(this);
		netTypeText = (TextView) findViewById(R.id.tv_net_type);
		netTypeText.setOnClickListener(this);

		// Falls back to "http" when nothing has been saved yet, so the label is never blank on
		// first use.
		String netType = TaiUSP.getInstance().getPreferencesVal("SP_PERSONAL_SETTING_FOR_NET_TYPE", "http");
		netTypeText.setText(netType);
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_website:
                    Intent intent = new Intent(ToolTestActivity.this, TaiUWebviewActivty.class);
                    // Whatever text is in the field at click time is passed as the URL extra,
                    // unchecked; an empty field sends an empty string.
                    intent.putExtra("INTENT_FOR_WEBVIEW_URL", websiteEdit.getText().toString());
                    startActivity(intent);
					break;
				case R.id.tv_net_type:
					showNetTypeDialog();
					break;
			}
	}
	private void showNetTypeDialog() {
		// Built lazily on first use and kept, so the listener is attached only once.
		if (null == netTypeDialog) {
			netTypeDialog = new NetTypeDialog(this);
			netTypeDialog.setListener(new NetTypeDialog.OnNetTypeSelectedListener() {
				@Override
				public void onNetTypeSelected(String netType) {
					TaiUSP.getInstance().putPreferencesVal("SP_PERSONAL_SETTING_FOR_NET_TYPE", netType);
					netTypeText.setText(netType);
				}
			});
		}

		// An open dialog is dismissed first so the following show always starts it fresh.
		if (netTypeDialog != null && netTypeDialog.isShowing()) {
			netTypeDialog.dismiss();
		}
		netTypeDialog.show();
	}
}
