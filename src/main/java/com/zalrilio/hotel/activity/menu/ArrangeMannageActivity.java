/*
 * Lets staff search reservations by keyword and show the matches in a list. The search button
 * sends a VIEWRESE order request carrying the login name, POS, keyword and device and app
 * identifiers. Replies arrive in onTaskResult, where they are told apart by task priority. A
 * priority-1 reply with RT=1 yields an SSID that is stored and polled. Priority-2 replies either
 * carry a table that becomes the list, or have no RT value and cause the same SSID to be polled
 * again. The request counter inherited from TaiUActivity bounds this polling.
 */
package com.zalrilio.hotel.activity.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.menu.adapter.ArrangeAdapter;
import com.zalrilio.hotel.activity.menu.model.ArrangeItemModel;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.NetErrDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 预定管理
 */

public class ArrangeMannageActivity extends TaiUActivity implements View.OnClickListener {
	private EditText searchEdit;
	private TextView searchButton;
	private ListView listView;
	private ArrangeAdapter adapter;

	/**
	 * Replaced by a new list on each successful table reply, then handed to the adapter.
	 */
	private List<ArrangeItemModel> arrangeList;
	/**
	 * SSID from the last RT=1 reply; every follow-up poll reuses it until the next search replaces
	 * it.
	 */
	private String lastSsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_manage_layout);
		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("预定管理");
	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.et_search_key);
		searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrangeAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_search:
				search(searchEdit.getText().toString());
				break;
		}
	}

	private void search(String key) {
		Map<String, String> params = new HashMap<String, String>();
		// Login name and POS are read from TaiUSP preferences and default to empty strings when
		// unset; TB is always sent empty.
		params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
		params.put("TB", "");
		params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
		params.put("KEY", key);
		params.put("UID", DeviceUtils.getUid());
		params.put("IMEI", DeviceUtils.getImei(this));
		// Concatenating with an empty string turns the version code into a String, like every
		// other parameter value.
		params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
		params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
		sendOrderRequest("VIEWRESE", params);
	}

	@Override
	public void onTaskResult(TimeoutStringTask task, NetResponse response) {
		// Each case must match the priority of the request whose reply it handles.
		switch (task.getPriority()) {
			case 4:
				response.isSuccess();
				break;
			case 1:
				if (response.isSuccess()) {
					String data = (String) response.getData();
					// Polling starts only when the reply text contains RT=1; a successful reply
					// without it leads to nothing further here.
					if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
						Map<String, String> params = DataUtils.parseParams(data);
						lastSsid = params.get("SSID");
						pollResponse(lastSsid);
					}
				} else {
					// On failure, the error code parsed from the reply is shown in a NetErrDialog;
					// an empty reply or an empty parsed code gives the dialog an empty message.
					String errMg = (String) response.getData();
					if (!TextUtils.isEmpty(errMg)) {
						String err = DataUtils.parseErrorCode(errMg);
						if (!TextUtils.isEmpty(err)) {
							new NetErrDialog(ArrangeMannageActivity.this).setMessage(err);
						} else {
							new NetErrDialog(ArrangeMannageActivity.this).setMessage("");
						}
					} else {
						new NetErrDialog(ArrangeMannageActivity.this).setMessage("");
					}
					dismissLoading();
				}
				break;
			case 2:
				if (response.isSuccess()) {
					dismissLoading();
					String data = (String) response.getData();
					String error = DataUtils.parseErrorCode(data);
					if (!TextUtils.isEmpty(error)) {
						showToast(error);
					}
					// The counter is reset as soon as a table reply succeeds, so the next search
					// polls from zero.
					resetRequestCount();

					// parseTable returns an insertion-ordered map, so the rows keep the order in
					// which they were parsed.
					LinkedHashMap<String, List<String>> params = DataUtils.parseTable(data);
					showArrangeList(params);
				} else {
					// Polling stops when the count is exactly 24, because 24 × 300 = 7200; at any
					// other count the reply is examined below.
					if (getRequestCount() * 300 == 7200) {
						dismissLoading();
						resetRequestCount();
					} else {
						String error = (String) response.getData();
						if (!TextUtils.isEmpty(error)) {
							Map<String, String> params = DataUtils.parseParams(error);
							String rt = params.get("RT");
							// A failure reply with no RT value is treated as pending, and the same
							// SSID is polled again. With an RT value the poll ends, and any parsed
							// error code is toasted.
							if (TextUtils.isEmpty(rt)) {
								pollResponse(lastSsid);
							} else {
								dismissLoading();
								String err = DataUtils.parseErrorCode(error);
								if (!TextUtils.isEmpty(err)) {
									showToast(err);
									resetRequestCount();
								}
							}
						} else {
							dismissLoading();
						}
					}

				}
				break;
		}
	}

	/**
	 * Builds one item per parsed row, in the order the table was parsed. An empty result empties
	 * the list.
	 */
	private void showArrangeList(LinkedHashMap<String, List<String>> params) {
		arrangeList = new ArrayList<ArrangeItemModel>();
		Iterator<Map.Entry<String, List<String>>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> entry = iterator.next();
			// Only the row values feed the model; the map key is not used.
			List<String> data = entry.getValue();
			ArrangeItemModel item = new ArrangeItemModel(data);
			arrangeList.add(item);
		}
		adapter.setItems(arrangeList);
	}

	/**
	 * These overrides only delegate to TaiUActivity, which holds the request, counter and polling
	 * logic.
	 */
	@Override
	public void sendOrderRequest(String command, Map<String, String> params) {
		super.sendOrderRequest(command, params);
	}

	@Override
	public void resetRequestCount() {
		super.resetRequestCount();
	}

	@Override
	public void pollResponse(String ssid) {
		super.pollResponse(ssid);
	}
}
