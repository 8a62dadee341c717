/*
 * Drives dish ordering for one table. A single-thread executor loads categories and builds dish
 * rows for the chosen category or search keyword, then hands them to the UI thread as
 * CategoryHandler messages. Ordering actions write rows to the table's bill detail through
 * BillDetailModel, update the in-memory count and amount shown in the footer, and refresh the
 * list. EventBus messages from other screens rebuild totals, clear the table, or report submit
 * results. Submitting reads the bill header's c_sno and c_cmthead and the detail rows, and hands
 * them to ToOrderFoodTask. The static searchKeyword and selectedCategoryIndex decide what a
 * refresh reloads, and keypad visibility saved in onPause is restored in onResume.
 */
package com.zalrilio.hotel.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.CaptureLauncher;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.FoodTasteActivity;
import com.zalrilio.hotel.activity.main.MultiModifyActivity;
import com.zalrilio.hotel.activity.main.PayBillActivity;
import com.zalrilio.hotel.activity.main.SearchOrderActivity;
import com.zalrilio.hotel.activity.main.StdPackageActivity;
import com.zalrilio.hotel.activity.main.TableOrderPopup;
import com.zalrilio.hotel.activity.main.TempAddFoodActivity;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.activity.menu.adapter.CategoryAdapter;
import com.zalrilio.hotel.activity.menu.adapter.DividerItemDecoration;
import com.zalrilio.hotel.activity.menu.adapter.OrderItemAdapter;
import com.zalrilio.hotel.activity.menu.model.CataList;
import com.zalrilio.hotel.activity.menu.model.SecondCategoryDomain;
import com.zalrilio.hotel.activity.menu.table.TableActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail2;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCataprom;
import com.zalrilio.hotel.db.dao.DaoTrClass;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_billdetail2;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_class;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.ToOrderFoodTask;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.utils.OrderSettings;
import com.zalrilio.hotel.utils.SelfException;
import com.zalrilio.hotel.view.DelImgView;
import com.zalrilio.hotel.view.FastTableFoundingDialog;
import com.zalrilio.hotel.view.KeypadView.KeyboardUtil;
import com.zalrilio.hotel.view.KeypadView.KeypadTouchListener;
import com.zalrilio.hotel.view.MergeOrderDialog;
import com.zalrilio.hotel.view.MessageDialog;
import com.zalrilio.hotel.view.NormalDialog;
import com.zalrilio.hotel.view.OrderMoreDialog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 列表点菜
 */
public class FastOrderActivity extends TaiUActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OrderItemAdapter.ActionListener, MergeOrderDialog.MergeOrderListener,
		OrderMoreDialog.OrderMoreListener {

	/**
	 * Text of the entry that category loading always puts first in firstCategories, ahead of the
	 * class names read from the database. It is public static and not final, so any code can
	 * reassign it.
	 */
	public static String ALL_CATEGORY_LABEL = "全部类别";

	/**
	 * What codes handleMessage2 switches on: categories ready, dish rows ready, and a price update
	 * for a dish that was added.
	 */
	private final int MSG_CATEGORIES = 1, MSG_SECOND_LIST = 2, MSG_ADD_DISH = 3;

	private TextView titleText, newButton, totalNumText, totalPriceText, submitButton, moreButton,
			fastSubmitButton;
	private ImageView cartArrowImage, categoryArrow;

	private TextView tempAddText;

	private EditText searchEdit;

	private ListView firstCategoryList;
	private RecyclerView secondCategoryList;

	private CategoryAdapter firstCategoryAdapter;
	private OrderItemAdapter secondCategoryAdapter;

	private LinearLayout orderedFoodLayout;
	private TableOrderPopup orderCartPopup;
	private KeyboardUtil keypad;
	private OrderMoreDialog moreDialog;

	/**
	 * Static, so it is shared by every instance of this screen and outlives one. Empty means
	 * refreshDishList reloads the current category; otherwise it reruns the search. doSearch sets
	 * it and selectFirstCategory clears it.
	 */
	private static String searchKeyword;

	/**
	 * Static index of the last chosen first-level category. initData resets it to 0 because a
	 * value left by an earlier instance would otherwise remain.
	 */
	private static int selectedCategoryIndex;
	/**
	 * Keypad mode saved in onPause while the keypad is visible, and passed back to showKeyboard in
	 * onResume and in resetTotalsAndLoad.
	 */
	private static int savedKeypadType = 1;
	/**
	 * Whether the custom keypad was visible at the last onPause; it decides whether the keypad
	 * reopens.
	 */
	private static boolean keypadWasShowing;

	private DaoTrCata dishDao;
	private DaoTrClass classDao;
	private DaoTrcataend cataEndDao;
	private DaoTrBillDetail billDetailDao;
	private DaoTrCataprom cataPromDao;

	private CategoryHandler categoryHandler;

	private RelativeLayout rootView;

	/**
	 * Footer totals. Single adds change them in place, and recalcTotals rebuilds them from the
	 * database. The count goes up once per detail row, not per unit of quantity, and rows whose
	 * packageType is "1" add to the amount but not to the count.
	 */
	private double totalCount, totalAmount;

	/**
	 * Both lists are CopyOnWriteArrayList because executor tasks fill them while the UI thread
	 * reads them.
	 */
	private List<CataList> firstCategories;
	private List<SecondCategoryDomain> secondCategories;

	private CataList selectedFirstCategory;

	private MergeOrderDialog packageDialog;
	/**
	 * Non-null while a submission is in flight; events 340, 336 and 5377 clear it. onConfirm uses
	 * it to choose between retrying this task and calling retryCurrentTask.
	 */
	private ToOrderFoodTask orderTask;

	private String tableNum, iNo, cmtHead, fastType, fastOrderNum;
	private int fastAddType;
	private boolean isAutoOrder, isFastOrder, singleModify;

	/**
	 * layoutListener keeps systemKeyboardShown up to date. onOrderChanged copies it into
	 * systemKeyboardPending so onResume can reopen or hide the system keyboard. systemKeyboardMode
	 * is set only when the system keyboard preference is chosen.
	 */
	private boolean systemKeyboardShown, systemKeyboardPending,
			systemKeyboardMode;

	/**
	 * One worker thread, so category loads and searches run one at a time in the order they are
	 * queued. onDestroy shuts it down.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: bindTitleViews sets isFastOrder and tableNum,
		// bindSearchViews builds the cart popup with that tableNum, and initData relies on both
		// and on the buttons bound before it. The loading indicator is dismissed when the first
		// MSG_SECOND_LIST is handled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_order_layout);
		bindTitleViews();
		bindSearchViews();
		initData();
		moreDialog = new OrderMoreDialog(this);
		moreDialog.setListener(this);
		showLoading();
	}

	/**
	 * 下单成功时弹出
	 */
	private void showOrderSuccess(String msg) {
		MessageDialog dialog = new MessageDialog(this);
		// Confirming the success dialog closes the ordering screen.
		dialog.setListener(new MessageDialog.MessageListener() {
			@Override
			public void onConfirm() {
				FastOrderActivity.this.finish();
			}
		});
		// A null or empty message falls back to the default success text.
		if (TextUtils.isEmpty(msg)) {
			dialog.showMessage("点单成功！");
		} else {
			dialog.showMessage(msg);
		}
	}

	/**
	 * 下单失败时弹出
	 */
	private void showOrderFailure(String msg, boolean isKeyboard) {
		MessageDialog dialog = new MessageDialog(this);
		// Confirming does nothing, so the user stays on this screen and can submit again.
		dialog.setListener(new MessageDialog.MessageListener() {
			@Override
			public void onConfirm() {
			}
		});
		if (TextUtils.isEmpty(msg)) {
			dialog.showColoredMessage("点单失败，请重试！", isKeyboard);
		} else {
			dialog.showColoredMessage(msg, isKeyboard);
		}
	}

	@Override
	public void onEventMainThread(EventMessage msg) {
		// Each case reacts to one EventBus message id; unknown ids are ignored.
		switch (msg.id) {
		case 288:
			String title = (String) msg.data;
			if (title != null) {
				titleText.setText(title);
			}
			break;
		// The table was switched. The screen adopts the new table number, and a status starting
		// with "E" turns auto order on (nothing here turns it off again). Totals and the list are
		// then rebuilt for the new table.
		case 5265:
			Tr_table trTable = (Tr_table) msg.data;
			if (trTable != null) {
				titleText.setText(trTable.c_table);
				tableNum = trTable.c_table;
				if (trTable.c_status.startsWith("E")) {
					isAutoOrder = true;
				}
			}
			recalcTotals();
			refreshDishList();
			break;
		// Re-reads the table's detail rows. An open cart is hidden when none are left, otherwise
		// its list is replaced.
		case 290:
			if (billDetailDao == null) {
				billDetailDao = new DaoTrBillDetail();
			}
			List<Tr_billdetail> detailList = billDetailDao
					.queryByTable(tableNum);
			if (detailList == null || detailList.isEmpty()) {
				if (orderCartPopup != null && orderCartPopup.isShowing()) {
					orderCartPopup.hide();
				}
			} else {
				if (orderCartPopup != null && orderCartPopup.isShowing()) {
					orderCartPopup.updateList(detailList);
				}
			}
			recalcTotals();
			refreshDishList();
			break;
		case 329:
			recalcTotals();
			refreshDishList();
			break;
		// Both ids clear the table's detail rows and its bill header; only 278 shows a toast. If
		// there is no DAO, or the delete returns -1, the method returns before the header is
		// removed.
		case 279:
		case 278:
			if (billDetailDao == null) {
				return;
			} else {
				int num = billDetailDao.deleteByTableNum(tableNum);
				if (num == -1) {
					return;
				}
			}

			// 清除菜单头表
			DaoTrBill daoTrBill = new DaoTrBill();
			daoTrBill.deleteByTableNum(tableNum);
			if (orderCartPopup != null && orderCartPopup.isShowing()) {
				orderCartPopup.hide();
			}
			if (msg.id == 278) {
				showToast("菜单已清空!");
			}
			resetTotalsAndLoad();
			refreshDishList();
			break;
		case 309:
			finish();
			break;
		// Failure: shows the message, drops the task, and re-enables the submit button that
		// disableSubmitTemporarily greyed out.
		case 340:
			showOrderFailure((String) msg.data, false);
			orderTask = null;
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(ContextCompat.getColor(this,
					R.color.color_12b7f5));
			break;
		// Success: the dialog's confirm finishes the activity.
		case 336:
			showOrderSuccess((String) (msg.data));
			orderTask = null;
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(ContextCompat.getColor(this,
					R.color.color_12b7f5));
			break;
		// Opens the payment screen for the same table.
		case 5377:
			onPrinter();
			orderTask = null;
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(ContextCompat.getColor(this,
					R.color.color_12b7f5));
			break;
		// Only an open cart receives the header comment.
		case 259:
			if (orderCartPopup != null && orderCartPopup.isShowing()) {
				orderCartPopup.setCmtHead((String) msg.data);
			}

			break;
		// Submits the rows stored through DaoTrBillDetail2 rather than the cart.
		case 369:
			submitOrderAuto();
			break;
		// Acts only while the cart is open; when it is closed, totals are not recalculated here.
		case 370:
			if (orderCartPopup != null && orderCartPopup.isShowing()) {
				orderCartPopup.refresh();
				if (billDetailDao == null) {
					billDetailDao = new DaoTrBillDetail();
				}
				List<Tr_billdetail> queryByTable = billDetailDao
						.queryByTable(tableNum);
				if (queryByTable == null || queryByTable.isEmpty()) {
					if (orderCartPopup != null && orderCartPopup.isShowing()) {
						orderCartPopup.hide();
					}
				} else {
					if (orderCartPopup != null && orderCartPopup.isShowing()) {
						orderCartPopup.updateList(queryByTable);
					}
				}
				recalcTotals();
				refreshDishList();
			}
			break;
		// Routed through categoryHandler so the adapter's price update runs as a MSG_ADD_DISH
		// message on the handler's thread.
		case 371:
			Tr_billdetail trBillDetail = (Tr_billdetail) msg.data;
			Message message = new Message();
			message.what = MSG_ADD_DISH;
			message.obj = trBillDetail;
			categoryHandler.sendMessage(message);
			break;
		// Adds one item incrementally. data must be a Double amount; for example, 12.5 raises
		// totalAmount by 12.5 and totalCount by 1.
		case 307:
			totalCount = totalCount + 1;
			totalAmount = totalAmount + (Double) (msg.data);
			showTotals(totalCount, totalAmount);
			refreshDishList();
			break;
		case 361:
			reloadCategories();
			break;

		default:
			break;
		}
	}



	@Override
	protected void onDestroy() {
		// After shutdown, queued tasks still finish, but selectFirstCategory checks isShutdown and
		// queues nothing new.
		super.onDestroy();
		if (executor != null) {
			executor.shutdown();
		}
		if (keypad != null && keypad.keyboardVisible) {
			keypad.hideSystemKeyboard();
			keypad.dismissKeyboard();
			keypad.hideKeyboard();
			keypad = null;
		}
		// removeOnGlobalLayoutListener needs API 16 or later.
		if (Build.VERSION.SDK_INT >= 16 && layoutListener != null) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
					layoutListener);
		}
		// In fast mode, the bill header is removed when queryByTableNum reports zero or less for
		// the table, so a fast order with nothing in it leaves no header behind.
		if (isFastOrder) {
			// 快速点菜
			if (billDetailDao != null) {
				double num = billDetailDao.queryByTableNum(tableNum);
				if (num <= 0) {
					// 清除菜单头表
					DaoTrBill daoTrBill = new DaoTrBill();
					daoTrBill.deleteByTableNum(tableNum);
				}
			}

		}
	}

	private void bindTitleViews() {
		ImageView backImage = findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);
		titleText = findViewById(R.id.tv_title);
		// These two extras must be read here, because bindSearchViews and initData use isFastOrder
		// and tableNum.
		isFastOrder = getIntent().getBooleanExtra("c_fast_order", false);
		tableNum = getIntent().getStringExtra("c_table");
		titleText.setText(tableNum);
		TextView rightText = findViewById(R.id.tv_right);
		rightText.setVisibility(View.GONE);
		ImageView rightImage = findViewById(R.id.iv_right);
		// The status shortcut in the top-right appears only in fast mode.
		if (isFastOrder) {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FastOrderActivity.this,
							FastOrderStatusActivity.class);
					startActivity(intent);
				}
			});
		} else {
			rightImage.setVisibility(View.GONE);
		}
		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set first; the
		// edit icon sits to the right of the title with 5 dp padding.
		Drawable improtant = getResources().getDrawable(R.drawable.ico_edit);
		improtant.setBounds(0, 0, improtant.getMinimumWidth(),
				improtant.getMinimumHeight());
		titleText.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 5.0F));
		titleText.setCompoundDrawables(null, null, improtant, null);
		View titleContainer = findViewById(R.id.fl_title_container);
		// Tapping the title opens TableActivity with the current table name so the table can be
		// switched.
		titleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FastOrderActivity.this,
						TableActivity.class);
				intent.putExtra("intent_switch_table_name", tableNum);
				startActivity(intent);
			}
		});

	}

	private void bindSearchViews() {
		// Also binds the footer views. setupKeyboardType needs searchEdit and rootView to be found
		// first, and the cart popup is created with the tableNum read in bindTitleViews.
		TextView iv_scan = findViewById(R.id.iv_scan);
		iv_scan.setOnClickListener(this);
		searchEdit = findViewById(R.id.et_search_food);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.addTextChangedListener(searchTextWatcher);
		DelImgView imgDel = findViewById(R.id.img_delete);
		// The delete icon starts out invisible and is tied to the search field.
		imgDel.setVisibility(View.INVISIBLE);
		imgDel.setOperEditText(searchEdit);

		orderedFoodLayout = findViewById(R.id.ll_ordered_food);
		cartArrowImage = findViewById(R.id.iv_arrow);
		tempAddText = findViewById(R.id.iv_temp);
		tempAddText.setOnClickListener(this);
		orderedFoodLayout.setOnClickListener(this);
		rootView = findViewById(R.id.root_view);
		totalNumText = findViewById(R.id.tv_total_num);
		totalPriceText = findViewById(R.id.tv_total_price);
		submitButton = findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
		moreButton = findViewById(R.id.tv_more);
		moreButton.setOnClickListener(this);
		fastSubmitButton = findViewById(R.id.tv_fast_submit);
		fastSubmitButton.setOnClickListener(this);
		newButton = findViewById(R.id.tv_new);
		newButton.setOnClickListener(this);
		categoryArrow = findViewById(R.id.iv_arrow);
		setupKeyboardType();
		orderCartPopup = new TableOrderPopup(this, this, tableNum);
		orderCartPopup.initViews(getWindow().getDecorView());

	}

	private void initData() {
		// Reads the remaining launch extras. isFastOrder and the footer buttons were set by the
		// earlier bind methods.
		isAutoOrder = getIntent().getBooleanExtra("is_auto_order", false);
		singleModify = TaiUSP.getInstance().getPreferencesVal(
				"sp_add_is_single_modify", true);
		iNo = getIntent().getStringExtra("i_no");
		fastType = getIntent().getStringExtra("c_fasttype");
		fastOrderNum = getIntent().getStringExtra("c_fast_order_num");
		fastAddType = getIntent().getIntExtra("c_fast_ordered_add_type", 0);
		cmtHead = getIntent().getStringExtra("c_fast_ordered_cmread");
		// Fast mode shows the fast submit and new-order buttons. Normal mode shows submit, plus
		// the more button unless the order is automatic.
		if (isFastOrder) {
			submitButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			fastSubmitButton.setVisibility(View.VISIBLE);
			newButton.setVisibility(View.VISIBLE);
		} else {
			fastSubmitButton.setVisibility(View.GONE);
			newButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			if (isAutoOrder) {
				moreButton.setVisibility(View.GONE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
			}
		}
		selectedCategoryIndex = 0;
		// The handler must exist before resetTotalsAndLoad, which does nothing while
		// categoryHandler is null.
		categoryHandler = new CategoryHandler(this);
		dishDao = new DaoTrCata();
		classDao = new DaoTrClass();
		cataEndDao = new DaoTrcataend();
		billDetailDao = new DaoTrBillDetail();
		cataPromDao = new DaoTrCataprom();
		firstCategories = new CopyOnWriteArrayList<>();
		secondCategories = new CopyOnWriteArrayList<>();
		resetTotalsAndLoad();// 显示已点菜的内容

		firstCategoryList = findViewById(R.id.lv_first_category);
		firstCategoryAdapter = new CategoryAdapter(this);
		firstCategoryList.setAdapter(firstCategoryAdapter);
		firstCategoryList.setOnItemClickListener(this);

		secondCategoryList = findViewById(R.id.lv_second_category);
		// Page type 0 gives a 3-column grid in fast mode and a divided list otherwise, 1 gives a
		// divided list, and 2 gives a 3-column grid. Any other value sets no layout manager.
		int orderPageType = OrderSettings.getOrderPageType();
		if (orderPageType == 0) {
			if (isFastOrder) {
				// 快速点菜，用grid
				GridLayoutManager gridLayoutManager = new GridLayoutManager(
						this, 3);
				gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
				secondCategoryList.setLayoutManager(gridLayoutManager);
			} else {
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
						this);
				linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
				secondCategoryList.setLayoutManager(linearLayoutManager);
				secondCategoryList.addItemDecoration(new DividerItemDecoration(this,
						0, 1,
						ContextCompat.getColor(this, R.color.pub_color_six)));
			}
		} else if (orderPageType == 1) {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					this);
			linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
			secondCategoryList.setLayoutManager(linearLayoutManager);
			secondCategoryList.addItemDecoration(new DividerItemDecoration(this,
					0, 1,
					ContextCompat.getColor(this, R.color.pub_color_six)));
		} else if (orderPageType == 2) {// 九宫格式
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
			gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
			secondCategoryList.setLayoutManager(gridLayoutManager);
		}

		secondCategoryAdapter = new OrderItemAdapter(this, isFastOrder,
				orderPageType, categoryArrow, rootView);
		secondCategoryList.setAdapter(secondCategoryAdapter);

		// The Thread object is used only as a Runnable, so its run executes on the executor
		// thread. Nothing is cleared because the lists are new at this point. A null query leaves
		// the list empty and sends no message. For example, classes A and B produce [全部类别, A, B].
		executor.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				List<Tr_class> queryDistinctByCata = classDao
						.queryDistinctByCata("c_class");
				if (queryDistinctByCata == null) {
					return;
				}
				firstCategories.add(new CataList(ALL_CATEGORY_LABEL));
				for (Tr_class tr_class : queryDistinctByCata) {
					if (tr_class != null) {
						firstCategories.add(new CataList(tr_class.c_class,
								true));
					}
				}
				categoryHandler.sendEmptyMessage(MSG_CATEGORIES);
			}
		}));

		secondCategoryAdapter.setActionListener(this);

		packageDialog = new MergeOrderDialog(this);
		packageDialog.setListener(this);
	}

	private void reloadCategories() {

		// Skips the reload while the activity is finishing or before the executor exists.
		if (isFinishing()) {
			return;
		}
		if (executor == null) {
			return;
		}
		executor.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				List<Tr_class> queryDistinctByCata = classDao
						.queryDistinctByCata("c_class");
				if (queryDistinctByCata == null) {
					return;
				}
				// 重新加载前清除旧的类别，避免重复
				firstCategories.clear();
				firstCategories.add(new CataList(ALL_CATEGORY_LABEL));
				for (Tr_class tr_class : queryDistinctByCata) {
					if (tr_class != null) {
						firstCategories.add(new CataList(tr_class.c_class,
								true));
					}
				}
				categoryHandler.sendEmptyMessage(MSG_CATEGORIES);
			}
		}));
	}

	public void setupKeyboardType() {
		// The preference defaults to "智能" (smart). "无" (none) shows the smart layout and hides it
		// right away, "智能" uses mode 13, "数字" (numeric) mode 11, "拼音" (pinyin) mode 14, and "系统自带"
		// (system) uses the system keyboard and the layout listener. Any other value configures no
		// keypad, so keypad stays null.
		TaiUSP spManager = TaiUSP.getInstance();
		String keyboardType = spManager
				.getPreferencesVal(
						"personal_setting_for_order_keyboard_type",
						"智能");

		if ("无".equals(keyboardType)) {
			initKeypad(true, true, false);
		} else if ("智能".equals(keyboardType)) {
			initKeypad(true, false, false);
		} else if ("数字".equals(keyboardType)) {
			initKeypad(false, false, false);
		} else if ("拼音".equals(keyboardType)) {
			initKeypad(false, false, true);
		} else if ("系统自带".equals(keyboardType)) {
			searchEdit.setFocusable(true);
			searchEdit.requestFocusFromTouch();
			systemKeyboardShown = true;
			systemKeyboardPending = true;
			systemKeyboardMode = true;

			rootView.getViewTreeObserver().addOnGlobalLayoutListener(
					layoutListener);
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		// A height gap over 100 px between the root and this view counts as the system keyboard
		// being open; for example, 1920 minus 1200 gives 720, which counts as shown.
		@Override
		public void onGlobalLayout() {
			if (rootView != null) {
				int heightDiff = rootView.getRootView().getHeight()
						- rootView.getHeight();
				systemKeyboardShown = heightDiff > 100;
				LogUtils.debug("kbdlog", "mSystemKeyboardStatus"
						+ systemKeyboardShown);
			}
		}
	};

	public static void hideKeyboard(Activity activity) {
		// Hides the soft input for the focused view; does nothing when no view has focus or it has
		// no window token.
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			IBinder token = focusView.getWindowToken();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (token != null) {
				imm.hideSoftInputFromWindow(token,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void showKeyboard(Activity activity, final EditText editText) {
		if (activity == null) {
			return;
		}
		View decorView = activity.getWindow().getDecorView();
		// Runs 100 ms later on the decor view's queue, requesting focus before showing the soft
		// input. It uses this activity's input service, not the one belonging to the passed
		// activity.
		decorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					editText.requestFocus();
					imm.showSoftInput(editText, 0);
				}
			}
		}, 100L);
	}

	private void initKeypad(boolean isSmart, boolean isNumber, boolean isPinyin) {
		// KeyboardUtil is created once and the search field is rebound on every call. The touch
		// listener reopens the keypad in the same mode (13, 14 or 11) as the one shown here.
		searchEdit.setFocusable(true);
		searchEdit.requestFocusFromTouch();
		if (keypad == null) {
			keypad = new KeyboardUtil(this, rootView, 55, null);
			keypad.setStateListener(new EmptyKeypadListener());
			keypad.setKeyActionListener(new KeypadKeyListener());
		}
		keypad.bindEditTexts(new EditText[] { searchEdit });
		if (isSmart) {
			searchEdit.setOnTouchListener(new KeypadTouchListener(keypad,
					13, -1));
			forbidSoftInput(searchEdit);
			keypad.setSpecialKeysEnabled(true);
			keypad.showKeyboard(searchEdit, 13, -1);
		} else if (isPinyin) {
			searchEdit.setOnTouchListener(new KeypadTouchListener(keypad,
					14, -1));
			forbidSoftInput(searchEdit);
			keypad.setSpecialKeysEnabled(true);
			keypad.showKeyboard(searchEdit, 14, -1);
		} else {
			searchEdit.setOnTouchListener(new KeypadTouchListener(keypad,
					11, -1));
			forbidSoftInput(searchEdit);
			keypad.setSpecialKeysEnabled(true);
			keypad.showKeyboard(searchEdit, 11, -1);
		}
		// The "none" option still builds and binds the keypad, then hides it, so touching the
		// field can bring it back.
		if (isNumber && (keypad != null)) {
			keypad.hideKeyboard();
		}

	}

	/**
	 * 下单中关闭页面前弹窗确认
	 */
	@Override
	protected boolean shouldFinishOnDismiss() {
		// When the SP_ORDER_RUN flag is set, the event is reported to CrashReport and a confirm
		// dialog is shown. The method returns true, and only the right button finishes the
		// activity. Otherwise the base class decides.
		if (isOrderRunning()) {
			String text = "您正在下单中，请确认是否立即关闭点菜页面！！！";
			CrashReport
					.postCatchedException(new SelfException("您正在下单中，请确认是否立即关闭点菜页面！！！"));
			final NormalDialog dialog = new NormalDialog(this);
			dialog.setListener(new NormalDialog.ButtonListener() {
				@Override
				public void onLeftClick() {
					dialog.dismiss();
				}

				@Override
				public void onRightClick() {
					dialog.dismiss();
					FastOrderActivity.this.finish();
				}
			});
			dialog.setButtonsVisible(text, true, true);
			return true;
		} else {
			return super.shouldFinishOnDismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a visible keypad, then an open cart. It returns false without calling
		// super, so the activity stays. Repeated key events go straight to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if ((keypad != null) && (keypad.keyboardVisible)) {
				keypad.hideSystemKeyboard();
				keypad.dismissKeyboard();
				keypad.hideKeyboard();
				return false;
			}
			if ((orderCartPopup != null) && orderCartPopup.isShowing()) {
				orderCartPopup.hide();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightAction(Tr_cata trCata) {
		// mergeCata returns -1 on failure. On success one item at f_price is added to the totals.
		int count = BillDetailModel.getInstance().mergeCata(tableNum, trCata);
		if (count != -1) {
			totalCount += 1;
			totalAmount += DataUtils.safeParseDouble(trCata.f_price);
			showTotals(totalCount, totalAmount);
			refreshDishList();
		}
	}

	@Override
	public void onLeftAction(Tr_cata trCata) {
		// Adds one unit with an empty comment; the totals change only when the insert succeeds.
		boolean success = BillDetailModel.getInstance().addCataItem(tableNum,
				1, "", trCata);
		if (success) {
			totalCount += 1;
			totalAmount += DataUtils.safeParseDouble(trCata.f_price);
			showTotals(totalCount, totalAmount);
			refreshDishList();
		}
	}

	private void refreshDishList() {
		// With no search active, the current category is force-reloaded; selectFirstCategory
		// queues the row building on the executor. Otherwise the search reruns on the executor.
		if (TextUtils.isEmpty(searchKeyword)) {
			selectFirstCategory(selectedCategoryIndex, true);
		} else {
			executor.execute(new SearchThread(searchKeyword));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (keypad != null) {
			// The mode is saved only when the keypad is visible; otherwise the previous
			// savedKeypadType is kept.
			keypadWasShowing = keypad.keyboardVisible;
			if (keypadWasShowing) {
				keypad.hideKeyboard();
				savedKeypadType = keypad.getMode();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPreLoad();
		// The custom keypad is reopened only if it was showing when paused. In system keyboard
		// mode, systemKeyboardPending decides whether the soft input is shown or hidden.
		if (keypad != null && !keypad.keyboardVisible && keypadWasShowing) {
			searchEdit.requestFocus();
			searchEdit.setFocusableInTouchMode(true);
			keypad.showKeyboard(searchEdit, savedKeypadType, -1);
		} else if (systemKeyboardMode) {
			if (systemKeyboardPending) {
				showKeyboard(this, searchEdit);
			} else {
				hideKeyboard(this);
			}
		}
	}

	/**
	 * 重置点菜数量及金额，并重新加载账单
	 */
	private void resetTotalsAndLoad() {
		// Totals are zeroed before loadBill adds to them. Restoring the keypad is posted to
		// categoryHandler, so it runs after the current work on the handler's thread; the Thread
		// wrapper only serves as the Runnable. Exceptions are logged and swallowed.
		try {
			if (categoryHandler != null) {

				totalCount = 0;
				totalAmount = 0;
				loadBill(iNo);
				Runnable r = new Thread(new Runnable() {

					@Override
					public void run() {
						if ((keypad != null) && (!keypad.keyboardVisible)
								&& keypadWasShowing) {
							searchEdit.requestFocus();
							searchEdit.setFocusableInTouchMode(true);
							keypad.showKeyboard(searchEdit, savedKeypadType, -1);

						}

					}
				});
				categoryHandler.post(r);
			}
		} catch (Exception e) {
			LogUtils.error("startRefreshNumRun = ", e);
		}

	}

	private void loadBill(String inum) {

		// Three cases: fast order, auto order, and normal order with a non-empty bill number. A
		// normal order with an empty number changes nothing. When a header exists, the totals are
		// summed from its details; otherwise a header is inserted with c_sno set to the current
		// millis.
		if (isFastOrder) {
			DaoTrBill daoTrBill = new DaoTrBill();
			List<Tr_bill> tr_bills = daoTrBill.queryByc_table(tableNum);
			if (null != tr_bills && !tr_bills.isEmpty()) {
				// 有已点菜
				List<Tr_billdetail> queryByTable = new DaoTrBillDetail()
						.queryByTable(tableNum);
				// Each row adds f_quant × (f_price + f_priceadd). For example, quantity 2, price
				// 10 and add-on 1.5 add 23. Rows with packageType "1" add no count.
				for (Tr_billdetail tr_billdetail : queryByTable) {
					if ("1".equals(tr_billdetail.packageType)) {
						totalAmount += DataUtils
								.safeParseDouble(tr_billdetail.f_quant)
								* (DataUtils
										.safeParseDouble(tr_billdetail.f_price) + DataUtils
										.safeParseDouble(tr_billdetail.f_priceadd));
					} else if ("2".equals(tr_billdetail.packageType)) {
						totalCount = totalCount + 1;
						totalAmount += DataUtils
								.safeParseDouble(tr_billdetail.f_quant)
								* (DataUtils
										.safeParseDouble(tr_billdetail.f_price) + DataUtils
										.safeParseDouble(tr_billdetail.f_priceadd));
					} else {
						totalCount = totalCount + 1;
						totalAmount += DataUtils
								.safeParseDouble(tr_billdetail.f_quant)
								* (DataUtils
										.safeParseDouble(tr_billdetail.f_price) + DataUtils
										.safeParseDouble(tr_billdetail.f_priceadd));
					}
				}
				showTotals(totalCount, totalAmount);
			} else {
				// 无已点菜
				Tr_bill tr_bill = new Tr_bill();
				// The fast-order header also stores the head comment, the fast order number and
				// the fast type from the launch extras.
				tr_bill.i_no = inum;
				tr_bill.c_table = tableNum;
				tr_bill.c_cmthead = cmtHead;
				tr_bill.c_status = "";
				tr_bill.i_gnum = fastOrderNum;
				tr_bill.c_sno = "" + System.currentTimeMillis();
				tr_bill.c_fasttype = fastType;
				daoTrBill.insert(tr_bill);
				recalcTotals();
			}
		} else {
			if (isAutoOrder) {
				DaoTrBill daoTrBill = new DaoTrBill();
				List<Tr_bill> tr_bills = daoTrBill.queryByc_table(tableNum);
				if (null != tr_bills && !tr_bills.isEmpty()) {
					// 有已点菜
					List<Tr_billdetail> queryByTable = new DaoTrBillDetail()
							.queryByTable(tableNum);
					for (Tr_billdetail tr_billdetail : queryByTable) {
						if ("1".equals(tr_billdetail.packageType)) {
							totalAmount += DataUtils
									.safeParseDouble(tr_billdetail.f_quant)
									* (DataUtils
											.safeParseDouble(tr_billdetail.f_price) + DataUtils
											.safeParseDouble(tr_billdetail.f_priceadd));
						} else if ("2".equals(tr_billdetail.packageType)) {
							totalCount = totalCount + 1;
							totalAmount += DataUtils
									.safeParseDouble(tr_billdetail.f_quant)
									* (DataUtils
											.safeParseDouble(tr_billdetail.f_price) + DataUtils
											.safeParseDouble(tr_billdetail.f_priceadd));
						} else {
							totalCount = totalCount + 1;
							totalAmount += DataUtils
									.safeParseDouble(tr_billdetail.f_quant)
									* (DataUtils
											.safeParseDouble(tr_billdetail.f_price) + DataUtils
											.safeParseDouble(tr_billdetail.f_priceadd));
						}
					}
					showTotals(totalCount, totalAmount);
				} else {
					// 无已点菜
					Tr_bill tr_bill = new Tr_bill();
					// The auto-order header is saved with an empty head comment.
					tr_bill.i_no = inum;
					tr_bill.c_table = tableNum;
					tr_bill.c_cmthead = "";
					tr_bill.c_status = "";
					tr_bill.c_sno = "" + System.currentTimeMillis();
					daoTrBill.insert(tr_bill);
					recalcTotals();
				}
			} else if (!TextUtils.isEmpty(inum)) {
				// Normal order with a bill number from the launch intent.
				DaoTrBill daoTrBill = new DaoTrBill();
				List<Tr_bill> tr_bills = daoTrBill.queryByc_table(tableNum);
				if (null != tr_bills && !tr_bills.isEmpty()) {
					// 有已点菜

					String newINo = tr_bills.get(0).i_no;
					DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
					List<Tr_billdetail> queryByTable = daoTrBillDetail
							.queryByTable(tableNum);
					for (Tr_billdetail tr_billdetail : queryByTable) {
						if ("1".equals(tr_billdetail.packageType)) {
							totalAmount += DataUtils
									.safeParseDouble(tr_billdetail.f_quant)
									* (DataUtils
											.safeParseDouble(tr_billdetail.f_price) + DataUtils
											.safeParseDouble(tr_billdetail.f_priceadd));
						} else if ("2".equals(tr_billdetail.packageType)) {
							totalCount = totalCount + 1;
							totalAmount += DataUtils
									.safeParseDouble(tr_billdetail.f_quant)
									* (DataUtils
											.safeParseDouble(tr_billdetail.f_price) + DataUtils
											.safeParseDouble(tr_billdetail.f_priceadd));
						} else {
							totalCount = totalCount + 1;
							totalAmount += DataUtils
									.safeParseDouble(tr_billdetail.f_quant)
									* (DataUtils
											.safeParseDouble(tr_billdetail.f_price) + DataUtils
											.safeParseDouble(tr_billdetail.f_priceadd));
						}
					}
					showTotals(totalCount, totalAmount);
					// If the stored header belongs to another bill number, its unsent rows are
					// deleted, the header takes the new number, and recalcTotals replaces the
					// totals just summed. If the delete returns -1, the method returns with the
					// old totals still shown.
					if (!TextUtils.isEmpty(newINo) && !newINo.equals(inum)) {
						// 账单号不相同时清除上一桌未发送的菜
						if (queryByTable != null) {
							int num = daoTrBillDetail.deleteByTableNum(tableNum);
							if (num != -1) {
								showToast("上一桌未发送菜"
										+ queryByTable.size() + "条已经清空!");
								daoTrBill.updateI_noByTable(tableNum, inum);
								recalcTotals();
							} else {
								return;
							}
						} else {
							return;
						}
					}
				} else {
					// 无已点菜
					Tr_bill tr_bill = new Tr_bill();
					tr_bill.i_no = inum;
					tr_bill.c_table = tableNum;
					tr_bill.c_cmthead = "";
					tr_bill.c_status = "";
					tr_bill.c_sno = "" + System.currentTimeMillis();
					daoTrBill.insert(tr_bill);
					recalcTotals();
				}
			}
		}
	}

	/**
	 * 重新计算菜单总额
	 */
	private void recalcTotals() {

		// Rebuilds both totals from scratch with the same per-row rule as loadBill, so it corrects
		// any drift left by incremental updates.
		DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
		List<Tr_billdetail> queryByTable = daoTrBillDetail.queryByTable(tableNum);
		totalCount = 0;
		totalAmount = 0;
		for (Tr_billdetail tr_billdetail : queryByTable) {
			if ("1".equals(tr_billdetail.packageType)) {
				totalAmount += DataUtils.safeParseDouble(tr_billdetail.f_quant)
						* (DataUtils.safeParseDouble(tr_billdetail.f_price) + DataUtils.safeParseDouble(tr_billdetail.f_priceadd));
			} else if ("2".equals(tr_billdetail.packageType)) {
				totalCount += 1;
				totalAmount += DataUtils.safeParseDouble(tr_billdetail.f_quant)
						* (DataUtils.safeParseDouble(tr_billdetail.f_price) + DataUtils.safeParseDouble(tr_billdetail.f_priceadd));
			} else {
				totalCount += 1;
				totalAmount += DataUtils.safeParseDouble(tr_billdetail.f_quant)
						* (DataUtils.safeParseDouble(tr_billdetail.f_price) + DataUtils.safeParseDouble(tr_billdetail.f_priceadd));
			}
		}
		showTotals(totalCount, totalAmount);
	}

	/**
	 * 底部统计文字，通常在用户操作之后调用，如点菜或者减菜
	 * 
	 * @param num
	 *            点菜数量
	 * @param price
	 *            点菜总价
	 */
	private void showTotals(double num, double price) {

		// The number is turned into a string, such as "3.0", before DataUtils.trimTrailingZeros
		// runs. The cart icon is set to its selected image on every call, even when the totals are
		// zero.
		totalNumText.setText(getString(R.string.str_total_num_unit_dao, DataUtils.trimTrailingZeros("" + num)));
		totalPriceText.setText(NumberFormatUtils.formatAmount(DataUtils.trimTrailingZeros("" + price)));
		showOrderedIcon();
	}

	/**
	 * 更改点菜数量后调用
	 * 
	 * @param dish
	 * @param isPackage
	 * @param isCataEnd
	 *            是否沽清菜
	 * @param cataEndNum
	 *            沽清数量
	 * @param isLongPressed
	 */
	@Override
	public void onOrderChanged(SecondCategoryDomain dish, boolean isPackage,
			boolean isCataEnd, double cataEndNum, boolean isLongPressed) {
		// Throttled, so rapid repeated taps are dropped before any state changes.
		if (ClickThrottle.isFastClick()) {
			return;
		}
		if (searchEdit != null) {
			// 点菜后清空搜索编辑text
			searchEdit.setText("");
		}

		if ((dish == null) || (dish.mTrCata == null)) {
			return;
		}
		// A sold-out dish with a remaining count of zero or less shows a dialog and is not
		// ordered.
		if (isCataEnd && (cataEndNum <= 0)) {
			new NormalDialog(this).setButtonsVisible("已经沽清，不能点菜!", false, true);
			return;
		}
		// When single modify is off, package dishes go to MergeOrderDialog instead of being added
		// directly.
		if (!singleModify && isPackage) {
			if (packageDialog == null) {
				packageDialog = new MergeOrderDialog(this);
				packageDialog.setListener(this);
			}
			packageDialog.showOrder(dish.mTrCata);
		} else {
			// Saves whether the system keyboard is open so onResume can restore it after any
			// screen opened below.
			systemKeyboardPending = systemKeyboardShown;
			// i_std 0 is a plain dish. i_std 1 with i_ptype 0 opens StdPackageActivity in single
			// modify mode. i_std 1 with i_ptype above 0 always opens MultiModifyActivity. Other
			// values do nothing.
			int ticketPrintFlag = DataUtils.safeParseInt(dish.mTrCata.i_std);
			int cataType = DataUtils.safeParseInt(dish.mTrCata.i_ptype);
			if (ticketPrintFlag == 0) {
				if (singleModify) {

					if (isLongPressed) {

						// A long press adds one unit directly, and the posted event 307 carries
						// f_price × 1.00 so onEventMainThread updates the totals.
						boolean isSuccess = BillDetailModel.getInstance()
								.addCataItemWithAdd(tableNum, dish.mTrCata,
										1.00, 1.00, "", 1, "", null);
						if (isSuccess) {
							EventBus.getDefault().post(
									new EventMessage(
											307, Double.valueOf(DataUtils.safeParseDouble(dish.mTrCata.f_price) * 1.00)));
						}

					} else {
						// 口味或数量备注（单独修改）

						Intent intent = new Intent(this,
								FoodTasteActivity.class);
						intent.putExtra("c_table", tableNum);
						intent.putExtra("SINGLE_MODIFY_C_CATA", dish.mTrCata);
						intent.putExtra("INTENT_IS_CATA_END", isCataEnd);
						intent.putExtra("INTENT_CATA_END_NUM", cataEndNum);
						intent.putExtra("INTENT_FROM_ORDER_TO_SINGLE_MODIFY",
								singleModify);
						startActivity(intent);
					}

				} else {
					// Without single modify, one unit is added directly and the totals change in
					// place.
					boolean isSuccess = BillDetailModel.getInstance()
							.addCataItem(tableNum, 1, "", dish.mTrCata);
					if (isSuccess) {
						totalCount += 1;
						totalAmount += DataUtils
								.safeParseDouble(dish.mTrCata.f_price);
						showTotals(totalCount, totalAmount);
						refreshDishList();
					}
				}
			} else if ((ticketPrintFlag == 1) && (cataType == 0)) {
				if (singleModify) {
					Intent intent = new Intent(this, StdPackageActivity.class);
					intent.putExtra("MUL_MODIFY_C_CATA", dish.mTrCata);
					intent.putExtra("c_table", tableNum);
					startActivity(intent);

				} else {
					boolean isSuccess = BillDetailModel.getInstance()
							.addCataItem(tableNum, 1, "", dish.mTrCata);
					if (isSuccess) {
						totalCount += 1;
						totalAmount += DataUtils
								.safeParseDouble(dish.mTrCata.f_price);
						showTotals(totalCount, totalAmount);
						refreshDishList();
					}
				}
			} else if ((ticketPrintFlag == 1) && (cataType > 0)) {
				Intent intent = new Intent(this, MultiModifyActivity.class);
				intent.putExtra("MUL_MODIFY_C_CATA", dish.mTrCata);
				intent.putExtra("c_table", tableNum);
				startActivity(intent);
			}
		}
	}

	public synchronized void handleMessage2(Message msg) {
		// Synchronized on the activity like doSearch and selectFirstCategory, so the UI thread
		// waits while a background search holds the lock.
		switch (msg.what) {
		case MSG_CATEGORIES:
			// The first entry is marked selected before a forced select of index 0. A forced
			// select is needed because the non-forced path returns early for an entry that is
			// already selected.
			if (!firstCategories.isEmpty()) {
				firstCategories.get(0).selected = true;
				firstCategoryAdapter.setItems(firstCategories);
				selectFirstCategory(0, true);
			}
			break;
		case MSG_ADD_DISH:
			Tr_billdetail tr_billdetail = (Tr_billdetail) msg.obj;
			secondCategoryAdapter.updatePrice2(tr_billdetail.c_id,
					tr_billdetail.f_price);
			break;
		case MSG_SECOND_LIST:
			dismissLoading();
			LogUtils.debug("load time2 start = "
					+ SystemClock.currentThreadTimeMillis());
			// The adapter is handed the shared list, which may still be filling when an early
			// message arrives.
			secondCategoryAdapter.setData(secondCategories);
			LogUtils.debug("load time2 end = "
					+ SystemClock.currentThreadTimeMillis());
			break;
		default:
			break;
		}


	}

	@Override
	public void onClick(View view) {
		// Every button here is throttled against rapid repeat clicks.
		if (ClickThrottle.isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_scan:
			CaptureLauncher.getInstance(this).startScan(288);
			break;
		case R.id.iv_temp:
			// Adds a temporary dish in a dialog-styled screen; request code 3 is handled in
			// onActivityResult.
			Intent tempAdd = new Intent(this, TempAddFoodActivity.class);
			tempAdd.putExtra("c_table", "");
			tempAdd.putExtra("intent_styleInDialog", true);
			startActivityForResult(tempAdd, 3);
			break;
		case R.id.ll_ordered_food:
			// The keypad is closed before the cart opens so the two do not overlap.
			if ((keypad != null) && (keypad.keyboardVisible)) {
				keypad.hideSystemKeyboard();
				keypad.dismissKeyboard();
				keypad.hideKeyboard();
			}
			toggleCartPopup();

			break;
		case R.id.tv_fast_submit:
			// 快速点菜提交
			submitOrder();
			break;
		case R.id.tv_more:
			if (moreDialog == null) {
				moreDialog = new OrderMoreDialog(this);
			}
			moreDialog.show();
			break;
		case R.id.tv_new:
			FastTableFoundingDialog fastTableFoundingDialog = new FastTableFoundingDialog(
					this);
			fastTableFoundingDialog.open("", "");
			break;
		case R.id.tv_submit:
			// 正式点菜提交
			submitOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK, data must be non-null because the extras are read without a check.
		String c_desc = null, c_unit = null, c_class = null, i_kitchen = null, f_price = null, f_quant = null, c_comment = null, i_no = null;
		int i_num = 0;
		switch (requestCode) {
		case 3:
			if (resultCode == Activity.RESULT_OK) {

				c_desc = data.getStringExtra("c_desc");
				c_unit = data.getStringExtra("c_unit");
				c_class = data.getStringExtra("c_class");
				i_kitchen = data.getStringExtra("i_kitchen");
				f_price = data.getStringExtra("f_price");
				f_quant = data.getStringExtra("f_quant");
				c_comment = data.getStringExtra("c_comment");
				i_no = data.getStringExtra("i_no");
				// Code 3 adds the temporary dish. The amount grows by price × quantity, for
				// example 8 × 2 = 16, and the count by 1.
				boolean success = BillDetailModel.getInstance().addPlainItem(
						tableNum, i_no, c_desc, f_price, f_quant, c_comment,
						c_unit, c_class, i_kitchen);
				if (success) {
					totalCount += 1;
					totalAmount += DataUtils.safeParseDouble(f_price)
							* DataUtils.safeParseDouble(f_quant);
					showTotals(totalCount, totalAmount);
					refreshDishList();
				}
			}
			break;
		case 4:

			// Code 4 updates the temporary row with number i_num. On any result other than -1, the
			// cart and the totals are rebuilt from the database.
			if (resultCode == Activity.RESULT_OK) {

				c_desc = data.getStringExtra("c_desc");
				c_unit = data.getStringExtra("c_unit");
				c_class = data.getStringExtra("c_class");
				i_kitchen = data.getStringExtra("i_kitchen");
				f_price = data.getStringExtra("f_price");
				f_quant = data.getStringExtra("f_quant");
				c_comment = data.getStringExtra("c_comment");
				i_no = data.getStringExtra("i_no");
				i_num = data.getIntExtra("i_num", 0);
				DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();

				int count = daoTrBillDetail.updateTempByi_num(i_num, c_desc,
						c_unit, c_class, i_kitchen, f_price, f_quant,
						c_comment, i_no);
				if (count != -1) {
					List<Tr_billdetail> queryByTable = daoTrBillDetail
							.queryByTable(tableNum);
					if (queryByTable == null || queryByTable.isEmpty()) {
						if ((orderCartPopup != null)
								&& orderCartPopup.isShowing()) {
							orderCartPopup.hide();
						}
					} else {
						if ((orderCartPopup != null)
								&& orderCartPopup.isShowing()) {
							orderCartPopup.updateList(queryByTable);
						}
					}
					recalcTotals();
					refreshDishList();

				}
			}
			break;
		}
	}

	@Override
	public void onReminder() {
		// Opens order lookup for this table and bill number, flagged as coming from ordering.
		Intent searchOrderIntent = new Intent(FastOrderActivity.this,
				SearchOrderActivity.class);
		searchOrderIntent.putExtra("c_table", tableNum);
		searchOrderIntent.putExtra("i_no", iNo);
		searchOrderIntent.putExtra("from_order_to_search", true);
		FastOrderActivity.this.startActivity(searchOrderIntent);
	}

	@Override
	public void onPrinter() {
		// Opens payment for this table, passing the fast order flag.
		Intent payBillIntent = new Intent(FastOrderActivity.this,
				PayBillActivity.class);
		payBillIntent.putExtra("c_table", tableNum);
		payBillIntent.putExtra("c_fast_order", isFastOrder);
		FastOrderActivity.this.startActivity(payBillIntent);
	}

	private void disableSubmitTemporarily() {
		// Greys the button and re-enables it after 20 s no matter what; the result events 340, 336
		// and 5377 re-enable it sooner.
		submitButton.setEnabled(false);
		submitButton.setBackgroundColor(ContextCompat.getColor(this,
				R.color.color_d1d1d1));
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				submitButton.setEnabled(true);
				submitButton.setBackgroundColor(ContextCompat.getColor(FastOrderActivity.this,
						R.color.color_12b7f5));
			}
		}, 20 * 1000);
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The empty-cart check uses the in-memory totalCount, not the database. A missing c_sno is
		// generated from the current millis, stored on the header and reported. Auto orders pass
		// the to_auto_order_num extra; other orders pass fastOrderNum.
		disableSubmitTemporarily();
		if (totalCount > 0) {
			if (billDetailDao == null) {
				billDetailDao = new DaoTrBillDetail();
			}
			List<Tr_billdetail> list = billDetailDao.queryByTable(tableNum);
			String sno = "";
			String cmt = "";
			DaoTrBill daoTrBill = new DaoTrBill();
			List<Tr_bill> queryByc_table = daoTrBill.queryByc_table(tableNum);
			if (null != queryByc_table && !queryByc_table.isEmpty()) {
				sno = queryByc_table.get(0).c_sno;
				cmt = queryByc_table.get(0).c_cmthead;
			}
			if (TextUtils.isEmpty(sno)) {
				sno = "" + System.currentTimeMillis();
				daoTrBill.updateSnoByTable(tableNum, sno);
				CrashReport
						.postCatchedException(new SelfException("c_sno = null 01"));
			}
			orderTask = new ToOrderFoodTask(this);
			String autoOrderNum = getIntent().getStringExtra(
					"to_auto_order_num");
			orderTask.setOrderParams(tableNum, sno, cmt, list,
					isAutoOrder ? autoOrderNum : fastOrderNum, isAutoOrder,
					isFastOrder, fastType, false);
			orderTask.submit();
		} else { // 购物车为空
			// With nothing ordered, the button is re-enabled at once and a toast asks the user to
			// order first.
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(ContextCompat.getColor(this,
					R.color.color_12b7f5));
			Toast.makeText(this, "请先点菜", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 自动下单
	 */
	private void submitOrderAuto() {
		// The loading indicator is dismissed only by the 20 s timer posted here.
		showLoading();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
			}
		}, 20 * 1000);
		List<Tr_billdetail2> list = new DaoTrBillDetail2()
				.queryByTable(tableNum);
		String sno = "";
		String cmt = "";
		DaoTrBill daoTrBill = new DaoTrBill();
		List<Tr_bill> queryByc_table = daoTrBill.queryByc_table(tableNum);
		if (null != queryByc_table && !queryByc_table.isEmpty()) {
			sno = queryByc_table.get(0).c_sno;
			cmt = queryByc_table.get(0).c_cmthead;
		}
		if (TextUtils.isEmpty(sno)) {
			sno = "" + System.currentTimeMillis();
			daoTrBill.updateSnoByTable(tableNum, sno);
			CrashReport
					.postCatchedException(new SelfException("c_sno = null 01"));
		}
		orderTask = new ToOrderFoodTask(this);
		String autoOrderNum = getIntent().getStringExtra("to_auto_order_num");
		List<Tr_billdetail> tr_list = new ArrayList<>();
		// Copies each DaoTrBillDetail2 row field by field into a Tr_billdetail; fields not listed
		// keep their defaults. The final true passed to setOrderParams marks this path, while
		// submitOrder passes false.
		for (Tr_billdetail2 trBillDetail2 : list) {
			Tr_billdetail tr_billdetail = new Tr_billdetail();
			tr_billdetail.c_table = trBillDetail2.c_table;
			tr_billdetail.c_id = trBillDetail2.c_id;
			tr_billdetail.f_price = trBillDetail2.f_price;
			tr_billdetail.f_quant = trBillDetail2.f_quant;
			tr_billdetail.f_num = trBillDetail2.f_num;
			tr_billdetail.i_std = trBillDetail2.i_std;
			tr_billdetail.i_check_givecomment = trBillDetail2.i_check_givecomment;
			tr_billdetail.c_givecomment = trBillDetail2.c_givecomment;
			tr_billdetail.f_priceadd = trBillDetail2.f_priceadd;
			tr_billdetail.c_comment = trBillDetail2.c_comment;
			tr_billdetail.c_add = trBillDetail2.c_add;
			tr_billdetail.packageType = trBillDetail2.packageType;
			tr_billdetail.packageId = trBillDetail2.packageId;
			tr_billdetail.c_desc = trBillDetail2.c_desc;
			tr_billdetail.c_unit = trBillDetail2.c_unit;
			tr_billdetail.c_class = trBillDetail2.c_class;
			tr_billdetail.i_kitchen = trBillDetail2.i_kitchen;
			tr_billdetail.i_no = trBillDetail2.i_no;
			tr_list.add(tr_billdetail);
		}
		orderTask.setOrderParams(tableNum, sno, cmt, tr_list,
				isAutoOrder ? autoOrderNum : fastOrderNum, isAutoOrder,
				isFastOrder, fastType, true);
		orderTask.submit();
	}

	/**
	 * 下单任务是否在运行
	 * 
	 * @return true-正在下单
	 */
	public boolean isOrderRunning() {
		// Reads the SP_ORDER_RUN preference, defaulting to false; nothing in this class writes it.
		return TaiUSP.getInstance().getPreferencesVal(
				"SP_ORDER_RUN", false);
	}

	@Override
	public void onConfirm() {
		// If a task exists, a header with c_sno lets the same task retry with the button greyed.
		// An empty c_sno is reported and leads to a full submitOrder. With no task,
		// retryCurrentTask is called.
		super.onConfirm();
		if (orderTask != null) {
			List<Tr_bill> queryByc_table = new DaoTrBill()
					.queryByc_table(tableNum);
			String sno = "";
			if (!(null == queryByc_table || queryByc_table.isEmpty())) {
				sno = queryByc_table.get(0).c_sno;
			}
			if (TextUtils.isEmpty(sno)) {
				CrashReport
						.postCatchedException(new SelfException("c_sno = null 03"));
				submitOrder();
			} else {
				disableSubmitTemporarily();
				orderTask.retry();
			}
		} else {
			retryCurrentTask();
		}
	}

	private void showOrderedIcon() {
		cartArrowImage.setImageResource(R.drawable.order_shopping_sel);
	}

	private synchronized void toggleCartPopup() {
		// Opening reads a fresh detail list through a new DAO and passes the current in-memory
		// totals to the popup.
		if (orderCartPopup.isShowing()) {
			orderCartPopup.hide();
		} else {
			showLoading();
			billDetailDao = new DaoTrBillDetail();
			List<Tr_billdetail> list = billDetailDao.queryByTable(tableNum);

			orderCartPopup.setOnCloseListener(new TableOrderPopup.OnCloseListener() {

				@Override
				public void onClose() {
				}
			});
			orderCartPopup.setActivity(this);
			orderCartPopup.reload(tableNum, list, totalCount, totalAmount);
			dismissLoading();
		}
	}

	EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView t_view, int actionID,
				KeyEvent event) {
			// Only the search action runs a search. It returns false so the editor's default
			// handling still happens.
			if (actionID == EditorInfo.IME_ACTION_SEARCH) {
				String input = searchEdit.getText().toString().trim();
				searchFood(input);
			}
			return false;
		}
	};

	private void searchFood(String input) {

		// Empty input is ignored, any Chinese character searches at once, and a single non-Chinese
		// character is ignored. For example, "g" is ignored, while "gb" and "鱼" are searched.
		if (TextUtils.isEmpty(input)) {
			return;
		}
		if (containsChinese(input)) {
			executor.execute(new SearchThread(input));
			return;
		}
		if (input.length() == 1) {
			return;
		}
		executor.execute(new SearchThread(input));
	}

	/**
	 * Searches on every edit; only afterTextChanged does anything.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString().trim();
			searchFood(input);
		}
	};

	public static boolean containsChinese(String input) {
		// The pattern covers U+4E00 to U+9FA5, and find returns true on the first match. The
		// pattern is compiled on each call.
		String reg = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(input);
		return mat.find();
	}

	/**
	 * Only ever passed to the executor, so run executes on its worker thread rather than as a
	 * thread of its own.
	 */
	private class SearchThread extends Thread {
		private String keyword;

		public SearchThread(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			doSearch(keyword);
		}
	}

	private synchronized void doSearch(String input) {
		// Empty input falls back to the current category without forcing. When a search finds
		// nothing, it returns and keeps the previous rows and keyword. The query is sent in
		// lowercase.
		if (TextUtils.isEmpty(input)) {
			selectFirstCategory(selectedCategoryIndex, false);
		} else {
			if (dishDao == null) {
				dishDao = new DaoTrCata();
			}
			List<Tr_cata> queryByKeyword = null;
			if (TextUtils.isEmpty(input)) {
				queryByKeyword = dishDao.queryAllCata();
			} else {
				queryByKeyword = dishDao.queryByKeyword(input.toLowerCase());
			}
			if (queryByKeyword == null || queryByKeyword.isEmpty()) {
				return;
			}
			searchKeyword = input;
			// The rows are rebuilt in the shared list before the handler is told to show them.
			secondCategories.clear();
			for (Tr_cata mTrcata : queryByKeyword) {
				secondCategories.add(new SecondCategoryDomain(tableNum,
						mTrcata, billDetailDao, cataPromDao, cataEndDao));
			}
			categoryHandler.sendEmptyMessage(MSG_SECOND_LIST);
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Not forced, so tapping the category that is already selected does nothing.
		selectFirstCategory(position, false);
		if ((keypad != null) && (keypad.keyboardVisible)) {
			keypad.hideSystemKeyboard();
			keypad.dismissKeyboard();
			keypad.hideKeyboard();
		}
	}

	private synchronized void selectFirstCategory(int index, boolean force) {
		// The index is stored and the search keyword cleared even when the method returns early.
		// An out-of-range index, or an already selected entry without force, stops here.
		selectedCategoryIndex = index;
		searchKeyword = "";
		if ((firstCategories == null) || (firstCategories.size() <= index)
				|| ((firstCategories.get(index).selected) && (!force))) {
			return;
		}
		boolean carray = ((selectedFirstCategory = firstCategories.get(index)).cataList != null)
				&& (!selectedFirstCategory.cataList.isEmpty());

		// A category's dishes are loaded once through listByCata(deptId) and cached on its
		// CataList. If the list is still empty afterwards, a toast is shown instead.
		if (!carray) {
			if (selectedFirstCategory != null) {
				firstCategories.get(index).cataList = dishDao.listByCata(selectedFirstCategory.deptId);
			}
			carray = ((selectedFirstCategory = firstCategories.get(index)).cataList != null)
					&& (!selectedFirstCategory.cataList.isEmpty());
		}

		if (carray) {
			markSelectedCategory(index);
			firstCategoryAdapter.setSelection(index, firstCategories);
			final CataList category = selectedFirstCategory;
			if (executor.isShutdown()) {
				return;
			}
			executor.execute(new Thread(new Runnable() {
				@Override
				public void run() {
					secondCategories.clear();
					LogUtils.debug("load time start = "
							+ SystemClock.currentThreadTimeMillis());
					// The rows are built in order, with an early message after the 61st (i == 60)
					// so the first screen can show before the rest. For 150 dishes, messages
					// follow rows 61 and 150; for 61 or more, the handler receives two messages.
					for (int i = 0; i < category.cataList.size(); i++) {
						secondCategories.add(new SecondCategoryDomain(
								tableNum, category.cataList.get(i),
								billDetailDao, cataPromDao, cataEndDao));
						if (i == 60) {
							categoryHandler
									.sendEmptyMessage(MSG_SECOND_LIST);
						}
					}
					LogUtils.debug("load time end = "
							+ SystemClock.currentThreadTimeMillis());
					categoryHandler.sendEmptyMessage(MSG_SECOND_LIST);
				}
			}));
		} else {
			showToast("暂无数据,我们在尽力维护中");
		}
	}

	private synchronized void markSelectedCategory(int index) {
		// Exactly one entry ends up selected, the one at index; an index out of range clears them
		// all.
		int count = firstCategories.size();
		for (int j = 0; j < count; j++) {
			firstCategories.get(j).selected = (j == index);
		}
	}

	private static class CategoryHandler extends Handler {
		/**
		 * The weak reference keeps pending messages from holding the activity. Messages that
		 * arrive after the activity is collected are dropped. The handler uses the looper of the
		 * thread that created it, which is initData's thread.
		 */
		private WeakReference<FastOrderActivity> activityRef;

		public CategoryHandler(FastOrderActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FastOrderActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleMessage2(msg);
			}
		}
	}

	/**
	 * Keypad state changes are ignored.
	 */
	class EmptyKeypadListener implements KeyboardUtil.StateListener {
		@Override
		public void onStateChanged(int state, EditText editText) {
		}
	}

	class KeypadKeyListener implements KeyboardUtil.KeyActionListener {
		@Override
		public void onKeyAction(int primaryCode, EditText edit_text) {
			// Code 201704 searches the current text and closes the keypad. Code -5 on an empty
			// field force-reloads the current category, bringing back the category list after a
			// search.
			if (primaryCode == 201704) {
				String input = searchEdit.getText().toString().trim();
				searchFood(input);
				keypad.hideSystemKeyboard();
				keypad.dismissKeyboard();
				keypad.hideKeyboard();
			} else if (primaryCode == -5) {

				if (TextUtils.isEmpty(edit_text.getText().toString())) {
					selectFirstCategory(selectedCategoryIndex, true);
				}
			}
		}
	}
}
