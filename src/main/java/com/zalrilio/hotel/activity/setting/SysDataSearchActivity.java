/*
 * Lists every row of the system data table in a ListView. onCreate first binds an empty adapter,
 * then loadData queries all rows through the DAO and hands them to that adapter; the query runs on
 * the calling thread during onCreate.
 */
package com.zalrilio.hotel.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.setting.adapter.SysDataAdapter;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_sysdata;

import java.util.List;

public class SysDataSearchActivity extends TaiUActivity implements View.OnClickListener {
	private ListView listView;
	private SysDataAdapter sysDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysdata_layout);
		initTitleBar();
		initViews();
		// Must come after initViews, since setItems needs the adapter that initViews creates.
		loadData();
	}

	private void initTitleBar() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.sys_data_search);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_sysdata);
		sysDataAdapter = new SysDataAdapter(this);
		listView.setAdapter(sysDataAdapter);
	}

	private void loadData() {
		DaoTrSysdata dao = new DaoTrSysdata();
		// Fetches the whole table with no filter or paging, so the list shows every stored row.
		List<Tr_sysdata> datas = dao.queryAll();
		sysDataAdapter.setItems(datas);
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
