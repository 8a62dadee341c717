/*
 * Bottom-anchored action menu for one table. bindTable shows the dialog, stores the table, maps
 * the first letter of its c_status to a state code, and applyStatus sets which action rows are
 * visible for that state. A separate sysdata flag decides whether the kitchen-notify row appears.
 * onClick sends each tap, by view id, to one of three kinds of action: starting an Activity with
 * table extras, opening a nested dialog, or posting an EventMessage that carries the table on the
 * default EventBus. Every tap except "more" then dismisses the menu. Every action reads the table
 * field, so bindTable must run before any row can be tapped.
 */
package com.zalrilio.hotel.view;

import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.FoundingActivity;
import com.zalrilio.hotel.activity.main.PayBillActivity;
import com.zalrilio.hotel.activity.main.SearchOrderActivity;
import com.zalrilio.hotel.activity.main.TableReservationActivity;
import com.zalrilio.hotel.activity.main.TempAddFoodActivity;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.activity.menu.GroupCouponOrderActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;

public class OrderMenuDialog extends Dialog implements View.OnClickListener {
	/**
	 * Each layout here is one action row. applyStatus, showMoreItems and bindTable toggle their
	 * visibility, and all of them send their clicks to this dialog's onClick.
	 */
	private LinearLayout fastOrderLayout, autoOrderLayout, groupCouponLayout, groupCouponLayout2, foundingLayout,
			cancelFoundingLayout, switchTableLayout, updateTableLayout, orderLayout,
			tempFoodLayout, checkoutLayout, searchLayout, reminderLayout,
			printerLayout, cleanLayout, reservateLayout, cancelReservateLayout, cancelLayout,notifyKvsLayout;
	private LinearLayout moreLayout;
	/**
	 * Set only in bindTable; every open and post method reads it.
	 */
	private Tr_table table;
	private Context context;

	public OrderMenuDialog(Context ctx) {
		super(ctx, R.style.dialog_float_up);
		this.context = ctx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order_menu);
		// The lookups run in onCreate, which happens on the first show(). bindTable calls show()
		// before applyStatus, so these fields are set by the time it uses them.
		fastOrderLayout = (LinearLayout) this.findViewById(R.id.ll_tv_fast_order);
		autoOrderLayout = (LinearLayout) this.findViewById(R.id.ll_tv_auto_order);
		groupCouponLayout = (LinearLayout) this.findViewById(R.id.ll_tv_group_coupon_order);
		groupCouponLayout2 = (LinearLayout) this.findViewById(R.id.ll_tv_group_coupon_order2);
		foundingLayout = (LinearLayout) this.findViewById(R.id.ll_tv_founding);
		cancelLayout = (LinearLayout) this.findViewById(R.id.tv_cancel);
		orderLayout = (LinearLayout) this.findViewById(R.id.ll_tv_order);
		checkoutLayout = (LinearLayout) this.findViewById(R.id.ll_tv_checkout);
		searchLayout = (LinearLayout) this.findViewById(R.id.ll_tv_search);
		reminderLayout = (LinearLayout) this.findViewById(R.id.ll_tv_reminder);
		printerLayout = (LinearLayout) this.findViewById(R.id.ll_tv_printer);
		cleanLayout = (LinearLayout) this.findViewById(R.id.ll_tv_clean);
		reservateLayout = (LinearLayout) this.findViewById(R.id.ll_tv_reservate);
		cancelFoundingLayout = (LinearLayout) this.findViewById(R.id.ll_tv_cancel_founding);
		updateTableLayout = (LinearLayout) this.findViewById(R.id.ll_tv_update_table);
		cancelReservateLayout = (LinearLayout) this.findViewById(R.id.ll_tv_cancel_reservate);
		tempFoodLayout = (LinearLayout) this.findViewById(R.id.ll_tv_temp_food);
		switchTableLayout = (LinearLayout) this.findViewById(R.id.ll_tv_switch_table);
		moreLayout = (LinearLayout) this.findViewById(R.id.ll_tv_more);
		notifyKvsLayout = (LinearLayout) this.findViewById(R.id.ll_tv_notify_kvs);

		fastOrderLayout.setOnClickListener(this);
		autoOrderLayout.setOnClickListener(this);
		groupCouponLayout.setOnClickListener(this);
		groupCouponLayout2.setOnClickListener(this);
		foundingLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		checkoutLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		reminderLayout.setOnClickListener(this);
		printerLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		printerLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);
		reservateLayout.setOnClickListener(this);
		cancelFoundingLayout.setOnClickListener(this);
		updateTableLayout.setOnClickListener(this);
		cancelReservateLayout.setOnClickListener(this);
		tempFoodLayout.setOnClickListener(this);
		switchTableLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		notifyKvsLayout.setOnClickListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		// -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the menu is only as tall as its
		// visible rows.
		params.height = -2;
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View view) {
		// Both group-coupon rows lead to the same action; applyStatus shows the first one for
		// state 0 and the second for state 2.
		switch (view.getId()) {
			case R.id.ll_tv_group_coupon_order:
			case R.id.ll_tv_group_coupon_order2:
				openGroupCoupon();
				break;
			case R.id.ll_tv_founding:
				openFounding();
				break;
			case R.id.ll_tv_fast_order:
				openFastOrder();
				break;
			case R.id.ll_tv_auto_order:
				openAutoOrder();
				break;
			case R.id.ll_tv_search:
				openSearch();
				break;
			case R.id.ll_tv_checkout:
				openCheckout();
				break;
			case R.id.ll_tv_reservate:
				openReservation();
				break;
			case R.id.ll_tv_printer:
				postPrinter();
				break;
			case R.id.ll_tv_reminder:
				postReminder();
				break;
			case R.id.ll_tv_clean:
				postClean();
				break;
			case R.id.ll_tv_update_table:
				openUpdateTable();
				break;
			case R.id.ll_tv_cancel_founding:
				postCancelFounding();
				break;
			case R.id.ll_tv_cancel_reservate:
				postCancelReservate();
				break;
			case R.id.ll_tv_order:
				openOrder();
				break;
			case R.id.ll_tv_temp_food:
				openTempFood();
				break;
			case R.id.ll_tv_switch_table:
				switchTable();
				break;
			case R.id.ll_tv_more:
				showMoreItems();
				break;
			case R.id.ll_tv_notify_kvs:
				openNotifyKvs();
				break;
		}
		// Every row except "more" closes the menu after its action runs. R.id.tv_cancel has no
		// case above, so tapping it only dismisses.
		if (R.id.ll_tv_more != view.getId()) {
			dismiss();
		}
	}

	/**
	 * Shows the dialog, then sets the row visibility for the given table; the dialog can be
	 * rebound to another table.
	 */
	public void bindTable(Tr_table table) {
		show();
		this.table = table;
		// 0: empty status or "E", 1: "R", 2: "U", 3: "P", 4: "C", -1: any other status
		int status;
		// The prefix checks are case-sensitive and only look at the first character. For example,
		// "U0008" maps to 2, "E…" or an empty status maps to 0, and a lower-case "u…" maps to -1.
		if (!TextUtils.isEmpty(table.c_status) && !table.c_status.startsWith("E")) {
			if (table.c_status.startsWith("R")) {
				status = 1;
			} else if (table.c_status.startsWith("U")) {
				status = 2;
			} else if (table.c_status.startsWith("P")) {
				status = 3;
			} else if (table.c_status.startsWith("C")) {
				status = 4;
			} else {
				status = -1;
			}
		} else {
			status = 0;
		}
		// applyStatus never touches notifyKvsLayout, so the flag below alone decides that row,
		// whatever the table's state.
		applyStatus(status);

		DaoTrSysdata sysdata = new DaoTrSysdata();
		boolean isTableNoDialog = sysdata.queryIsSupportNotigyKVS("启用发送厨房KVS通知功能");
		notifyKvsLayout.setVisibility(isTableNoDialog ? View.VISIBLE : View.GONE);
	}

	/**
	 * Every case sets the visibility of every row except notifyKvsLayout. That resets whatever a
	 * previous bind or showMoreItems left behind.
	 */
	private void applyStatus(int status) {
		switch (status) {
			case 0:
				// Only state 0 reads sysdata; it shows the auto-order and fast-order rows only
				// when their flags are on.
				DaoTrSysdata sysdata = new DaoTrSysdata();
				boolean isSupportAutoOrder = sysdata.queryIsSupportScan("移动POS直接点菜时自动开台");
				autoOrderLayout.setVisibility(isSupportAutoOrder ? View.VISIBLE : View.GONE);
				boolean isSupportFastOrder = sysdata.queryIsSupportFastOrder("移动POS中餐桌况界面支持快餐点菜");
				fastOrderLayout.setVisibility(isSupportFastOrder ? View.VISIBLE : View.GONE);

				groupCouponLayout.setVisibility(View.VISIBLE);
				groupCouponLayout2.setVisibility(View.GONE);
				foundingLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				checkoutLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				reminderLayout.setVisibility(View.GONE);
				printerLayout.setVisibility(View.GONE);
				cleanLayout.setVisibility(View.GONE);
				reservateLayout.setVisibility(View.VISIBLE);
				cancelFoundingLayout.setVisibility(View.GONE);
				updateTableLayout.setVisibility(View.GONE);
				cancelReservateLayout.setVisibility(View.GONE);
				tempFoodLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				switchTableLayout.setVisibility(View.GONE);
				break;
			// State 1 offers only founding, cancel reservation and cancel.
			case 1:
				fastOrderLayout.setVisibility(View.GONE);
				autoOrderLayout.setVisibility(View.GONE);
				groupCouponLayout.setVisibility(View.GONE);
				groupCouponLayout2.setVisibility(View.GONE);
				foundingLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				checkoutLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				reminderLayout.setVisibility(View.GONE);
				printerLayout.setVisibility(View.GONE);
				cleanLayout.setVisibility(View.GONE);
				reservateLayout.setVisibility(View.GONE);
				cancelFoundingLayout.setVisibility(View.GONE);
				updateTableLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				cancelReservateLayout.setVisibility(View.VISIBLE);
				tempFoodLayout.setVisibility(View.GONE);
				switchTableLayout.setVisibility(View.GONE);
				break;
			// State 2 shows the main rows plus "more". The reminder, cancel-founding, temp-food,
			// switch-table and update rows stay hidden until showMoreItems reveals them.
			case 2:
				fastOrderLayout.setVisibility(View.GONE);
				autoOrderLayout.setVisibility(View.GONE);
				groupCouponLayout.setVisibility(View.GONE);
				groupCouponLayout2.setVisibility(View.VISIBLE);
				foundingLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.VISIBLE);
				checkoutLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				printerLayout.setVisibility(View.VISIBLE);
				cleanLayout.setVisibility(View.GONE);
				reservateLayout.setVisibility(View.GONE);
				cancelReservateLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
				reminderLayout.setVisibility(View.GONE);
				cancelFoundingLayout.setVisibility(View.GONE);
				tempFoodLayout.setVisibility(View.GONE);
				switchTableLayout.setVisibility(View.GONE);
				updateTableLayout.setVisibility(View.GONE);
				break;
			case 3:
				fastOrderLayout.setVisibility(View.GONE);
				autoOrderLayout.setVisibility(View.GONE);
				groupCouponLayout.setVisibility(View.GONE);
				groupCouponLayout2.setVisibility(View.GONE);
				foundingLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				checkoutLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				reminderLayout.setVisibility(View.GONE);
				printerLayout.setVisibility(View.GONE);
				cleanLayout.setVisibility(View.GONE);
				reservateLayout.setVisibility(View.GONE);
				cancelFoundingLayout.setVisibility(View.GONE);
				updateTableLayout.setVisibility(View.GONE);
				cancelReservateLayout.setVisibility(View.GONE);
				tempFoodLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				switchTableLayout.setVisibility(View.GONE);
				// This later call wins, so in state 3 the switch-table row ends up visible, next
				// to checkout, search and cancel.
				switchTableLayout.setVisibility(View.VISIBLE);
				break;
			// State 4 offers only clean and cancel.
			case 4:
				fastOrderLayout.setVisibility(View.GONE);
				autoOrderLayout.setVisibility(View.GONE);
				groupCouponLayout.setVisibility(View.GONE);
				groupCouponLayout2.setVisibility(View.GONE);
				foundingLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				checkoutLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				reminderLayout.setVisibility(View.GONE);
				printerLayout.setVisibility(View.GONE);
				cleanLayout.setVisibility(View.VISIBLE);
				reservateLayout.setVisibility(View.GONE);
				cancelFoundingLayout.setVisibility(View.GONE);
				updateTableLayout.setVisibility(View.GONE);
				cancelReservateLayout.setVisibility(View.GONE);
				tempFoodLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				switchTableLayout.setVisibility(View.GONE);
				break;

			// Any other status (code -1) leaves only the cancel row visible.
			default:
				fastOrderLayout.setVisibility(View.GONE);
				autoOrderLayout.setVisibility(View.GONE);
				groupCouponLayout.setVisibility(View.GONE);
				groupCouponLayout2.setVisibility(View.GONE);
				foundingLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				checkoutLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				reminderLayout.setVisibility(View.GONE);
				printerLayout.setVisibility(View.GONE);
				cleanLayout.setVisibility(View.GONE);
				reservateLayout.setVisibility(View.GONE);
				cancelFoundingLayout.setVisibility(View.GONE);
				updateTableLayout.setVisibility(View.GONE);
				cancelReservateLayout.setVisibility(View.GONE);
				tempFoodLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				switchTableLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Swaps the state-2 main rows for the extra ones while the menu stays open, since onClick
	 * skips dismiss for this id. Rows it does not touch, such as the second group-coupon row and
	 * cancel, keep their current visibility.
	 */
	private void showMoreItems() {
		moreLayout.setVisibility(View.GONE);
		reminderLayout.setVisibility(View.VISIBLE);
		cancelFoundingLayout.setVisibility(View.VISIBLE);
		tempFoodLayout.setVisibility(View.VISIBLE);
		switchTableLayout.setVisibility(View.VISIBLE);
		updateTableLayout.setVisibility(View.VISIBLE);

		orderLayout.setVisibility(View.GONE);
		checkoutLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		printerLayout.setVisibility(View.GONE);
	}

	/**
	 * The nested dialog is a separate instance, so the dismiss in onClick that follows closes only
	 * this menu.
	 */
	private void openNotifyKvs() {
		NotifyKvsDialog dialog = new NotifyKvsDialog(context);
		dialog.showTable(table);
	}

	private void openFastOrder() {
		FastTableFoundingDialog dialog = new FastTableFoundingDialog(context);
		// Passes the table name and i_no from the bound table.
		dialog.open(table.c_table, table.i_no);
	}

	private void openAutoOrder() {
		// Declared final so the listener can dismiss it. On confirm, FastOrderActivity starts in
		// direct-order mode with the person count typed into the dialog.
		final DinerCountDialog dialog = new DinerCountDialog(context);
		dialog.setListener(new DinerCountDialog.CountConfirmListener() {
			@Override
			public void onConfirm(String c_table_person_num) {
				Intent intent = new Intent(context, FastOrderActivity.class);
				intent.putExtra("c_table", table.c_table);
				intent.putExtra("i_no", table.i_no);
				intent.putExtra("is_auto_order", true);//是否是直接点餐
				intent.putExtra("to_auto_order_num", c_table_person_num);//桌子人数
				context.startActivity(intent);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.showWithTitle("用餐人数");
	}

	private void openFounding() {
		Intent intent = new Intent(context, FoundingActivity.class);
		// false marks a new founding; openUpdateTable opens the same Activity with true.
		intent.putExtra("INTENT_IS_UPDTE_TABLE", false);
		intent.putExtra("c_table", table.c_table);
		context.startActivity(intent);
	}

	private void openOrder() {
		Intent intent = new Intent(context, FastOrderActivity.class);
		intent.putExtra("c_table", table.c_table);
		intent.putExtra("i_no", table.i_no);
		context.startActivity(intent);
	}

	private void openGroupCoupon() {
		Intent mIntent = new Intent(context, GroupCouponOrderActivity.class);
		mIntent.putExtra("c_table", table.c_table);
		// The extra is taken from characters 4 and 5 of c_status and is added only when the status
		// is at least 6 characters long. For example, "U00008" gives "08", and a shorter status
		// adds no extra.
		if (!TextUtils.isEmpty(table.c_status) && table.c_status.length() >= 6) {
			mIntent.putExtra("c_fast_order_num", table.c_status.substring(4, 6));
		}
		context.startActivity(mIntent);
	}

	private void openSearch() {
		Intent intent = new Intent(context, SearchOrderActivity.class);
		intent.putExtra("c_table", table.c_table);
		intent.putExtra("i_no", table.i_no);
		context.startActivity(intent);
	}

	private void openCheckout() {
		Intent intent = new Intent(context, PayBillActivity.class);
		intent.putExtra("c_table", table.c_table);
		context.startActivity(intent);
	}

	private void openReservation() {
		Intent intent = new Intent(context, TableReservationActivity.class);
		intent.putExtra("c_table", table.c_table);
		context.startActivity(intent);
	}

	private void postPrinter() {
		// The post methods differ only in their event code: 260 for print, 261 for cancel
		// founding, 262 for reminder, 263 for clean and 264 for cancel reservation. The subscriber
		// acts on the table carried in the event.
		EventBus.getDefault().post(new EventMessage(260, table));
	}

	private void postCancelFounding() {
		EventBus.getDefault().post(new EventMessage(261, table));
	}

	private void openUpdateTable() {
		Intent intent = new Intent(context, FoundingActivity.class);
		intent.putExtra("INTENT_IS_UPDTE_TABLE", true);
		intent.putExtra("c_table", table.c_table);
		// The same 4 to 6 slice of c_status is used here, but under the person-count key.
		if (!TextUtils.isEmpty(table.c_status) && table.c_status.length() >= 6) {
			intent.putExtra("c_table_person_num", table.c_status.substring(4, 6));
		}
		context.startActivity(intent);
	}

	private void postCancelReservate() {
		EventBus.getDefault().post(new EventMessage(264, table));
	}

	private void openTempFood() {
		Intent intent = new Intent(context, TempAddFoodActivity.class);
		intent.putExtra("c_table", table.c_table);
		context.startActivity(intent);
	}

	private void postReminder() {
		EventBus.getDefault().post(new EventMessage(262, table));
	}

	private void postClean() {
		EventBus.getDefault().post(new EventMessage(263, table));
	}

	private void switchTable() {
		// The event carries no payload, so the receiver has to read the table name from
		// preferences. The preference write has to happen before the post.
		TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", table.c_table);
		EventBus.getDefault().post(new EventMessage(276, null));
	}
}
