/*
 * Redeems group-purchase coupons for the table named by the c_table extra. A code is typed in or
 * scanned and checked by a CouponQueryTask. The result fills the coupon fields, the id list and
 * the dish list. Staff then set dish quantities, and the sum may not exceed the number of coupons
 * available. Submitting asks for confirmation and sends a CouponAddTask with as many coupon ids as
 * dishes ordered. The result dialog then leads to order search or payment, and onConfirm retries
 * whichever task was created.
 */
package com.zalrilio.hotel.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.PayBillActivity;
import com.zalrilio.hotel.activity.main.SearchOrderActivity;
import com.zalrilio.hotel.activity.main.adapter.DropEditAdapter;
import com.zalrilio.hotel.activity.menu.adapter.GroupCouponDishAdapter;
import com.zalrilio.hotel.activity.menu.model.GroupCouponDishModel;
import com.zalrilio.hotel.CaptureLauncher;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.CouponAddTask;
import com.zalrilio.hotel.task.CouponQueryTask;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.AddAndSubView;
import com.zalrilio.hotel.view.DropEditText;
import com.zalrilio.hotel.view.NormalDialog;
import com.zalrilio.hotel.view.OrderMergeDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购券点餐
 */

public class GroupCouponOrderActivity extends TaiUActivity implements View.OnClickListener, GroupCouponDishAdapter.OnDishCountChangeListener {
	private TextView titleView;
	private TextView couponNumView;
	private TextView couponSearchButton;
	private TextView couponScanButton;
	private TextView couponSubmitButton;
	private DropEditText peopleNumEdit;
	private ListView dishListView;

	private List<GroupCouponDishModel> dishes;
	private GroupCouponDishAdapter dishAdapter;

	private String tableName;
	private String couponSerial;
	private String couponSource;
	private String couponName;
	private String couponCode;
	/**
	 * Number of coupons that may be redeemed. After verification it is capped to the size of
	 * couponIds, and it is the ceiling for the summed dish quantities.
	 */
	private int availableCount;
	/**
	 * Coupon ids from the verify result; commitOrder sends the first N of them, where N is the
	 * ordered total.
	 */
	private List<String> couponIds;
	private LinearLayout couponInfoLayout;
	private TextView couponNameView;
	private TextView couponSourceView;
	private TextView couponCodeView;
	private TextView couponAvailableView;
	/**
	 * The latest verify and submit tasks are kept so that onConfirm can retry them.
	 */
	private CouponQueryTask verifyTask;
	private CouponAddTask submitTask;

	/**
	 * Sum of the dish quantities, computed in submitOrder and read by the confirm dialog's right
	 * button.
	 */
	int totalQuantity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_coupon_order_layout);
		tableName = getIntent().getStringExtra("c_table");
		initTitleBar();
		initViews();
	}

	@Override
	public void onEventMainThread(EventMessage event) {
		super.onEventMainThread(event);
		// 4978: scan request id used in onClick
		if (event.id == 4978) {
			String code = (String) event.data;
			if (!TextUtils.isEmpty(code)) {
				verifyCoupon(code);
			}
		}
	}

	private void initTitleBar() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		String title = getString(R.string.group_coupon_order_title);
		if (!TextUtils.isEmpty(tableName)) {
			titleView.setText(tableName + title);
		} else {
			titleView.setText(title);
		}
	}

	private void initViews() {
		couponNumView = (TextView) findViewById(R.id.tv_group_coupon_num);
		couponSearchButton = (TextView) findViewById(R.id.tv_group_coupon_search);
		couponScanButton = (TextView) findViewById(R.id.tv_group_coupon_scan);
		couponSubmitButton = (TextView) findViewById(R.id.tv_group_coupon_submit);
		peopleNumEdit = (DropEditText) findViewById(R.id.dropEdit_peopleNum);
		// Party size starts at 2, and the drop-down offers 1 to 99.
		peopleNumEdit.setText("2");
		DropEditAdapter adapter = new DropEditAdapter(this);
		peopleNumEdit.setAdapter(adapter);
		List<String> source = new ArrayList<String>();
		for (int i = 1; i < 100; i++) {
			source.add(i + "");
		}
		adapter.setItems(source);

		dishListView = (ListView) findViewById(R.id.listView);
		couponSearchButton.setOnClickListener(this);
		couponScanButton.setOnClickListener(this);
		couponSubmitButton.setOnClickListener(this);

		dishAdapter = new GroupCouponDishAdapter(this);
		dishAdapter.setOnDishCountChangeListener(this);
		dishListView.setAdapter(dishAdapter);

		couponInfoLayout = (LinearLayout) findViewById(R.id.ll_coupon_info);
		couponInfoLayout.setVisibility(View.GONE);
		couponNameView = (TextView) findViewById(R.id.tv_coupon_name);
		couponSourceView = (TextView) findViewById(R.id.tv_coupon_source);
		couponCodeView = (TextView) findViewById(R.id.tv_coupon_code);
		couponAvailableView = (TextView) findViewById(R.id.tv_coupon_available);
		// No coupon has been verified yet, so couponName is null and the info panel stays hidden.
		refreshCouponInfo();
	}

	@Override
	public void onClick(View view) {
		// Clicks that ClickThrottle reports as too fast are ignored entirely.
		if (ClickThrottle.isFastClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_group_coupon_scan:
				// The same id, 4978, returns the scanned code through onEventMainThread, which
				// passes it to verifyCoupon.
				CaptureLauncher.getInstance(GroupCouponOrderActivity.this).startScan(4978);
				break;
			case R.id.tv_group_coupon_search:
				if (TextUtils.isEmpty(couponNumView.getText().toString())) {
					showToast("请输入团购券码");
					return;
				}
				// The emptiness check above uses the untrimmed text, so a code of only spaces
				// passes it; verifyCoupon then catches it after trimming.
				verifyCoupon(couponNumView.getText().toString().trim());
				break;
			case R.id.tv_group_coupon_submit:
				submitOrder();
				break;
			default:
				break;
		}

	}

	private void verifyCoupon(String trim) {
		if (TextUtils.isEmpty(trim)) {
			showToast(getString(R.string.group_coupon_order_empty));
			return;
		}
		// Writing the code back into the field makes scanned codes appear there and satisfies
		// submitOrder's emptiness check.
		couponNumView.setText(trim);

		if (TextUtils.isEmpty(peopleNumEdit.getText().toString())) {
			Toast.makeText(GroupCouponOrderActivity.this, "人数不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each verification creates a new task, replacing the one onConfirm would retry.
		verifyTask = new CouponQueryTask(GroupCouponOrderActivity.this);
		verifyTask.setRequestInfo(tableName, peopleNumEdit.getText().toString(), trim);
		verifyTask.setListener(new CouponQueryTask.QueryResultListener() {
			@Override
			public void onResult(String serial, String source, String availableIds, String name, String code, String available, String table) {
				// The coupon fields are stored before the dishes load, so they keep the new values
				// even when no dish is found.
				couponSerial = serial;
				couponSource = source;
				couponName = name;
				availableCount = DataUtils.safeParseInt(available);
				couponCode = code;
				couponIds = splitIds(availableIds);
				loadDishes(table);
				// With no dish rows, a toast is shown and the info panel is not refreshed.
				if (dishes == null || dishes.isEmpty()) {
					showToast(getString(R.string.group_coupon_order_no_dish));
					return;
				}
				// The count is capped by the number of ids: available 5 with ids a, b and c gives
				// 3. An empty id list leaves the parsed count unchanged.
				if (couponIds != null && !couponIds.isEmpty() && availableCount > couponIds.size()) {
					availableCount = couponIds.size();
				}
				refreshCouponInfo();
			}
		});
		verifyTask.queryCoupon();
	}

	private void loadDishes(String table) {
		// dishes is always replaced and given to the adapter, so a result with no rows clears the
		// earlier dishes.
		dishes = new ArrayList<GroupCouponDishModel>();
		LinkedHashMap<String, List<String>> parse = DataUtils.parseTable(table);
		if (parse != null && !parse.isEmpty()) {
			Iterator<Map.Entry<String, List<String>>> it = parse.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> next = it.next();
				// Rows whose key contains c_id0 are skipped; every other row becomes one dish
				// model.
				if (next.getKey().contains("c_id0")) {
					continue;
				}
				List<String> values = next.getValue();
				GroupCouponDishModel model = new GroupCouponDishModel(values);
				dishes.add(model);
			}
		}
		dishAdapter.setDishes(dishes);
	}

	private List<String> splitIds(String idList) {
		List<String> ids = new ArrayList<String>();
		if (TextUtils.isEmpty(idList)) {
			return ids;
		}
		// Ids may be separated by commas or pipes, and empty pieces are dropped, so "a,,b|c" gives
		// [a, b, c].
		String[] parts = idList.split("[,|]");
		for (String id : parts) {
			if (!TextUtils.isEmpty(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	@Override
	public void onCountChanged(GroupCouponDishModel model, int count, AddAndSubView addAndSubView) {
		if (model == null) {
			return;
		}
		if (model.f_quant == count) {
			return;
		}
		int preAvailable = availableCount;
		// When the new count is refused, the stepper is set back to the stored quantity of the
		// matching dish, and the limit is toasted.
		boolean updated = updateQuantity(model, count);
		if (updated) {
			addAndSubView.setNum(count);
		} else {
			for (GroupCouponDishModel dishModel : dishes){
				if (dishModel.c_id.equals(model.c_id)) {
					addAndSubView.setNum(dishModel.f_quant);
				}
			}
			showToast(getString(R.string.group_coupon_order_over_limit, String.valueOf(preAvailable)));
		}
	}

	private boolean updateQuantity(GroupCouponDishModel model, int count) {
		if (dishes == null || dishes.isEmpty()) {
			return false;
		}
		// The check swaps this dish's old quantity for the new one in the total. With
		// availableCount 5 and quantities 2 and 1, raising the second to 3 gives 3 + 3 - 1 = 5 and
		// is allowed; raising it to 4 gives 6 and is refused.
		int totalCount = 0;
		int preValue = 0;
		for (GroupCouponDishModel dish : dishes) {
			totalCount += dish.f_quant;
			if (dish.c_id.equals(model.c_id)) {
				preValue = dish.f_quant;
			}
		}
		if (availableCount < totalCount + count - preValue) {
			return false;
		}
		// Every dish with the same c_id receives the new count.
		for (GroupCouponDishModel dishModel : dishes) {
			if (dishModel.c_id.equals(model.c_id)) {
				dishModel.f_quant = count;
			}
		}
		return true;
	}

	private void refreshCouponInfo() {
		// The panel is shown and filled only once a coupon name is known.
		if (!TextUtils.isEmpty(couponName)) {
			if (couponInfoLayout != null) {
				couponInfoLayout.setVisibility(View.VISIBLE);
			}
			if (couponNameView != null) {
				couponNameView.setText(!TextUtils.isEmpty(couponName) ? couponName : "");
			}
			if (couponSourceView != null) {
				couponSourceView.setText(!TextUtils.isEmpty(couponSource) ? couponSource : "");
			}
			if (couponCodeView != null) {
				couponCodeView.setText(!TextUtils.isEmpty(couponCode) ? couponCode : "");
			}
			if (couponAvailableView != null) {
				couponAvailableView.setText(String.valueOf(availableCount));
			}
		}
		if (TextUtils.isEmpty(couponName) && availableCount <= 0) {
			return;
		}
		StringBuilder infoBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(couponName)) {
			infoBuilder.append(couponName);
		}
		if (availableCount > 0) {
			if (infoBuilder.length() > 0) {
				infoBuilder.append("  ");
			}
			infoBuilder.append(getString(R.string.group_coupon_order_available, String.valueOf(availableCount)));
		}
	}

	private void submitOrder() {
		// This checks only that the code field has text; the dishes check below refuses when no
		// verification has produced dishes.
		if (TextUtils.isEmpty(couponNumView.getText().toString())) {
			showToast(getString(R.string.group_coupon_order_wait_verify));
			return;
		}
		if (TextUtils.isEmpty(peopleNumEdit.getText().toString())) {
			Toast.makeText(GroupCouponOrderActivity.this, "人数不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		totalQuantity = 0;
		if (dishes == null || dishes.isEmpty()) {
			showToast("请先验券，暂无可用券");
			return;
		}
		for (GroupCouponDishModel model : dishes) {
			totalQuantity += model.f_quant;
		}
		// Nothing is sent when every quantity is zero.
		if (totalQuantity == 0) {
			showToast("请先选择数量");
			return;
		}
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setListener(new NormalDialog.ButtonListener() {
			@Override
			public void onLeftClick() {
				dialog.dismiss();
			}

			@Override
			public void onRightClick() {
				dialog.dismiss();
				commitOrder(totalQuantity);
			}
		});
		// The dialog shows the total with trailing zeros trimmed; only the right button goes on to
		// commitOrder.
		dialog.setButtonsVisible(getString(R.string.group_coupon_order_confirm, NumberFormatUtils.formatTrimZero(totalQuantity + "")), true, true);
	}

	private void commitOrder(int totalQuantity) {
		StringBuilder ids = new StringBuilder();
		// Ids are taken in order up to the ordered total and joined by commas: ids a, b and c with
		// a total of 2 give "a,b". When there are fewer ids than the total, all of them are sent.
		for (int i = 0; couponIds != null && i < couponIds.size(); i++) {
			if (i >= totalQuantity) {
				break;
			}
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(couponIds.get(i));
		}
		submitTask = new CouponAddTask(GroupCouponOrderActivity.this);
		// The dishes are also turned into text by DataUtils.buildGroupCouponText and sent with the
		// request.
		submitTask.fillParams(tableName, couponSerial, totalQuantity, peopleNumEdit.getText().toString(), couponName, ids.toString(), DataUtils.buildGroupCouponText(dishes));
		submitTask.setCallback(new CouponAddTask.ResultCallback() {
			@Override
			public void onError(String error) {
				showResultDialog(error);
			}
		});
		submitTask.submitCoupon();
	}

	/**
	 * Both buttons open another screen for the same table and close this one: left goes to order
	 * search, right to payment. An empty error string shows the success text.
	 */
	private void showResultDialog(String err) {
		final OrderMergeDialog mergeDialog = new OrderMergeDialog(this);
		mergeDialog.setListener(new OrderMergeDialog.ActionListener() {
			@Override
			public void onLeftClick() {
				Intent it = new Intent(GroupCouponOrderActivity.this, SearchOrderActivity.class);
				it.putExtra("c_table", tableName);
				startActivity(it);
				finish();
			}

			@Override
			public void onRightClick() {
				Intent it = new Intent(GroupCouponOrderActivity.this, PayBillActivity.class);
				it.putExtra("c_table", tableName);
				startActivity(it);
				finish();
			}
		});
		mergeDialog.setTexts(TextUtils.isEmpty(err) ? getString(R.string.group_coupon_order_success) : err, getString(R.string.group_coupon_order_to_search), getString(R.string.group_coupon_order_to_pay));
	}

	@Override
	public void onConfirm() {
		super.onConfirm();
		// Once a submit task exists it takes precedence, so later confirmations retry the submit
		// even after a newer verification. With neither task, the base class request is retried.
		if (submitTask != null) {
			submitTask.retry();
		} else if (verifyTask != null) {
			verifyTask.retry();
		} else {
			retryRequest();
		}
	}
}
