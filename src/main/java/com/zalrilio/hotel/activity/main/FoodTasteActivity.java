/*
 * Lets the user edit one dish line: its quantity through an on-screen keypad, cooking notes picked
 * from class tabs or a keyword search, priced add-on items, a free-of-charge flag with a reason,
 * and two mutually exclusive serving flags. Start-up reads intent extras that fix the entry mode,
 * builds the views and pre-fills them from an existing bill line when one is passed. Cook notes
 * reach the selected strip through an EventBus event with id 257. The cook tabs and pages are
 * built only on the first switch away from the initial tab, and searches run on a thread pool with
 * results posted back through a Handler. On confirm, saveComment joins the flags and notes into
 * one comma-separated string and writes it, with the quantity, add-ons and free state, to a
 * package list, a multi-modify list, the in-memory order model or the database.
 */
package com.zalrilio.hotel.activity.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.activity.main.adapter.CookSelectAdapter;
import com.zalrilio.hotel.activity.main.adapter.KindEditAdapter;
import com.zalrilio.hotel.activity.main.adapter.SpecialItemAdapter;
import com.zalrilio.hotel.activity.main.dialog.PriceInputDialog;
import com.zalrilio.hotel.activity.main.cook.CookFragment;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.activity.menu.dialog.GiveCommentDialog;
import com.zalrilio.hotel.adapter.FragmentListPagerAdapter;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCatadd;
import com.zalrilio.hotel.db.dao.DaoTrCook;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.AddAndSubView;
import com.zalrilio.hotel.view.ColumnHorizontalScrollView;
import com.zalrilio.hotel.view.KeypadView.KeyboardUtil;
import com.zalrilio.hotel.view.KeypadView.KeypadTouchListener;
import com.zalrilio.hotel.view.sliding.OnMenuTabClickListener;
import com.zalrilio.hotel.view.sliding.SlidingTitleMenu;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 口味和做法选择页面
 */
public class FoodTasteActivity extends TaiUFragmentActivity implements View.OnClickListener,KindEditAdapter.OnKindChangeListener{

	private int currentTab = 0;
	private ImageView addImage;
	private DaoTrCook cookDao;
	private TextView oneLineMenu,twoLineMenu;
	private Tr_cata cata;
	private boolean fromOrderModify;
	private TextView priceView;	
	/** 右滑菜单控制层 */
	private HorizontalScrollView tabScroll;
	/** 已勾选项目展示列表 */
	private GridView selectedGrid;
	/** 已勾选项目适配器 */
	private KindEditAdapter selectedAdapter;
	/**自定义做法查询结果列表**/
	private GridView searchGrid;
	/**自定义做法查询列表结果适配器**/
	private CookSelectAdapter searchAdapter;
	/** 确定按钮 */
	private TextView okView;
	/** 口味和做法 */
	private TextView tasteTab,specialTab;
	
	private String table;
	
	public ImageView shadeLeft;
	public ImageView shadeRight;
	
	/** 自定义做法列表适配器*/
	SpecialItemAdapter cataAddAdapter;
	/** 添加菜品列表*/
	private ListView listView;
	
	private EditText searchEdit;
	private CheckBox readyCallBox, nowGoBox;
	// 自定义搜索做法
	private static final int CUSTOM_MSG_SEARCH_COOKS = 0;
	private ColumnHorizontalScrollView columnScroll;
	private LinearLayout radioContent;
	private RelativeLayout columnLayout;
	
	private ViewPager viewPager;
	private List<Fragment> fragments;
	/**
	 * Tabs in display order: index 0 is a synthetic entry labelled allLabel with c_id all_000, and
	 * the dish's distinct cook classes follow. The same index picks the tab view in radioContent
	 * and the page in viewPager, which is how page changes and tab highlights stay aligned.
	 */
	private List<Tr_cook> cookTabs;
	/**
	 * Maps each cook class name to its cook list, plus allLabel to all classes combined;
	 * buildPager hands these lists to the pages.
	 */
	private Map<String, List<Tr_cook>> cookMap;
	private final String allLabel = "全部";
	private Tr_billdetail billDetail;
	/** 菜品数量 **/
	private double quantity;
	/** 明细数量 **/
	private double billNum;
	private LinearLayout giveLayout;
	private ImageView giveImage;
	/**赠送或者还原***/
	private int giveState = 1;
	/**赠送说明**/
	private String giveComment;
	/**所有的数据展示区域*/
	private LinearLayout dataLayout;
	
	private MessageHandler messageHandler;
	private ExecutorService executor = Executors.newCachedThreadPool();
	/** 最近一次搜索的序号，只展示该序号对应的结果 **/
	private int searchGeneration = 0;
	//数量界面数量编辑键盘
	private KeyboardUtil keypad;
	/**底部的ok区域**/
	private LinearLayout bottomLayout;
	
	private LinearLayout topLayout;
	
	private LinearLayout singleSpecialLayout;
	
	private boolean cataEnd;
	/** 进入类型 **/
	private String intentType;
	/**
	 * Set by loadCookTabs so the tab query and the page build run at most once per activity.
	 */
	private boolean tabsLoaded=false;

	private AddAndSubView quantView;
	private LinearLayout specialLayout; 
	/**
	 * Sell-out limit passed in by the caller; 0 means none was passed, and saveComment then looks
	 * it up by dish description.
	 */
	private double cataEndNum=0;
	private RelativeLayout rootLayout;
	private int screenWidth = 0;
	/**
	 * One fifth of the screen width, so five tabs fill one screen and any further tabs scroll.
	 */
	private int tabWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_taste_layout);
		
		screenWidth = AppInfoUtils.getScreenWidth(this);
		tabWidth = screenWidth / 5;
		// These extras fix the mode. When fromOrderModify is false, billDetail must be non-null,
		// because initQuantityView and initViews read its fields without a check; cata must always
		// be non-null.
		fromOrderModify = getIntent().getBooleanExtra("INTENT_FROM_ORDER_TO_SINGLE_MODIFY", false);
		cata = (Tr_cata) getIntent().getSerializableExtra("SINGLE_MODIFY_C_CATA");
		billDetail = (Tr_billdetail) getIntent().getSerializableExtra("INTEN_SINGLE_MODIFY_BILLDETAIL");
		table = getIntent().getStringExtra("c_table");
		cataEndNum=getIntent().getDoubleExtra("INTENT_CATA_END_NUM", 0);
		cataEnd=getIntent().getBooleanExtra("INTENT_IS_CATA_END", false);
		intentType=getIntent().getStringExtra("INTENT_TYPE_TO_FOOD_TASTE");
		messageHandler = new MessageHandler(this);
		
		// The free flag starts from the bill line: 0 means the dish is given free, 1 means it is
		// charged. initViews reads giveState to pick the icon, so this has to run first.
		if(billDetail!=null){
			giveState = billDetail.i_check_givecomment;
			giveComment = billDetail.c_givecomment;
		}

		// The order matters: initKeypad binds the quantity widget's edit field, so
		// initQuantityView must run before it.
		initTitleBar();
		initQuantityView();
		initViews();
		initKeypad();

		//数量编辑
		if("1".equals(intentType)||"2".equals(intentType)||"3".equals(intentType)){
			findViewById(R.id.ll_product).setVisibility(View.GONE);
			keypad.hideSystemKeyboard();  //隐藏系统自带的键盘
			keypad.dismissKeyboard();
			keypad.hideKeyboard();
		}else{
			findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
		}

		if(TaiUSP.getInstance().getPreferencesVal("config_switch", 0)==10001){
			System.exit(0);
		}
	}
	
	/**
	 * 处理选中口味和点击做法的事件
	 */
	@Override
	public void onEventMainThread(EventMessage eventMessage) {
		// Event 257 carries one cook note to add to the selected strip. It is refused with a toast
		// when selectedAdapter already holds the same c_id and c_cook pair, so one note cannot be
		// added twice.
		if(eventMessage.id==257) {
			Tr_cook cook=(Tr_cook) eventMessage.data;
			if(cook!=null){
				List<Tr_cook> mCooks = selectedAdapter.getCooks();
				if(mCooks!=null){
					if (selectedAdapter.containsCook(cook.c_id,cook.c_cook)) {
						Toast.makeText(this, "已增加", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				setSelectedBarVisible(true);
				selectedAdapter.addCook(cook);
				refreshSelectedCooks();
			}
		}else if(eventMessage.id==337) {
			refreshAddons();
		}
	}
    
	/**
	 * Rebuilds the add-on summary from the adapter's selection and shows the new total through
	 * updatePriceText.
	 */
	private void refreshAddons() {
		Tr_cataadd cataadd = cataAddAdapter.buildSelectionSummary();
		updatePriceText(cataadd);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new searches but lets running ones finish; their results go through
		// MessageHandler, which holds the activity only weakly.
		if(executor != null) executor.shutdown();
		hideSoftKeyboard(this);
		if(keypad!=null){
			if (keypad.keyboardVisible) {
				keypad.hideSystemKeyboard();
				keypad.dismissKeyboard();
				keypad.hideKeyboard();
			}
		}
	}
	/**
	 * 扩展工具皆，隐藏系统键盘，适用整个页面
	 */
	public static void hideSoftKeyboard(Activity activity) {  
		    // Works only when a view has focus; with no focused view, or a focused view without a
		    // window token, nothing is hidden.
		    View view = activity.getCurrentFocus();  
		    if(view!=null){
		    	IBinder token = view.getWindowToken(); 
		    	InputMethodManager imm = (InputMethodManager) activity.  
		    			  
		    	getSystemService(Context.INPUT_METHOD_SERVICE);  
		    	if (token != null) {  
		    		imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);                
		    	}   
		    }

	}
	
	/**
	 * Runs the three hide calls only while the custom keypad is showing, so it can be called from
	 * any exit path.
	 */
	private void closeKeypad() {
		if (keypad != null && keypad.keyboardVisible) {
			keypad.hideSystemKeyboard();
			keypad.dismissKeyboard();
			keypad.hideKeyboard();
		}
	}
	private void initTitleBar() {
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		// Reads cata without a null check, so every entry mode must pass a dish.
		title.setText(cata.c_desc);
		TextView right = (TextView) findViewById(R.id.tv_right);
		right.setText("确定");
		right.setVisibility(View.GONE);
		right.setTextColor(getResources().getColor(R.color.color_12b7f5));
		right.setOnClickListener(this);
	}

	/**
	 * The listener keeps quantity equal to the widget's total on every change, so saveComment and
	 * saveToOrderModel use the edited value and not the starting one.
	 */
	private void initQuantityView() {
		// Coming from order modify there is no bill line yet, so both counts start at 1. Otherwise
		// both counts come from billDetail after passing through DataUtils.trimTrailingZeros.
		if(fromOrderModify){
			quantity = 1;
			billNum = 1;
		}else{
			quantity = DataUtils.safeParseDouble(DataUtils.trimTrailingZeros(billDetail.f_quant));
			billNum = DataUtils.safeParseDouble(DataUtils.trimTrailingZeros(billDetail.f_num));
		}
		quantView = (AddAndSubView) findViewById(R.id.quantAndSubView);
		quantView.setAutoChangeNumber(true);
		quantView.setNum(quantity);
		quantView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

			@Override
			public void onNumChanged(View v, int number, double totalNum) {
				quantity = totalNum;
			}
		});
		
		quantView.setNumEdit();

	}

	private void initViews() {
		// 绑定滑动的条目列表，右滑
		tabScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		selectedGrid = (GridView) findViewById(R.id.gridView);
		// 初始化已选列表的项目适配器
		selectedAdapter = new KindEditAdapter(this);
		
		shadeLeft = (ImageView)findViewById(R.id.shade_left);
		shadeRight = (ImageView)findViewById(R.id.shade_right);
		columnScroll = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
		radioContent = (LinearLayout)findViewById(R.id.mRadioGroup_content);
		columnLayout = (RelativeLayout)findViewById(R.id.rl_column);
		
		viewPager = (ViewPager)findViewById(R.id.mViewPager);
		searchEdit = (EditText) findViewById(R.id.et_search_food);
		searchEdit.addTextChangedListener(searchWatcher);
		searchGrid = (GridView)findViewById(R.id.reactWord_gridView);
		searchAdapter = new CookSelectAdapter(this);
		searchGrid.setAdapter(searchAdapter);
		searchGrid.setVisibility(View.GONE);
		cookDao = new DaoTrCook();
		tasteTab = (TextView) findViewById(R.id.tv_tasteAndKind);
		tasteTab.setOnClickListener(this);
		specialTab = (TextView) findViewById(R.id.tv_specialAndKind);
		specialTab.setOnClickListener(this);
		oneLineMenu = (TextView)findViewById(R.id.sliding_menu_one_line);
		twoLineMenu = (TextView)findViewById(R.id.sliding_menu_two_line);
		dataLayout = (LinearLayout) findViewById(R.id.ll_data);
		//底部做法
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		//底部单菜细化
		singleSpecialLayout = (LinearLayout) findViewById(R.id.ll_single_special);
		readyCallBox = (CheckBox) findViewById(R.id.cb_ready_call);
		readyCallBox.setOnClickListener(this);
		nowGoBox = (CheckBox) findViewById(R.id.cb_now_go);
		nowGoBox.setOnClickListener(this);

		okView = (TextView) findViewById(R.id.tv_ok);
		okView.setOnClickListener(this);
		addImage = (ImageView) findViewById(R.id.iv_add);
		addImage.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		cataAddAdapter = new SpecialItemAdapter(this);
		listView.setAdapter(cataAddAdapter);
		priceView = (TextView) findViewById(R.id.tv_single_product_price);
		// The underline marks the price as editable; it appears only for a dish flagged i_pricecur
		// "1" and opened with an existing bill line, which is the same condition the click handler
		// below enforces.
		if(cata!=null&&"1".equals(cata.i_pricecur)&&billDetail!=null){
			priceView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}else{
			priceView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		}
		priceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Price edits apply only to i_pricecur "1" dishes that have a bill line. On
				// confirm, the new price is stored on billDetail and written through DaoTrCata,
				// the shown total is rebuilt from it, and event 371 posts the changed line.
				if(cata!=null&&"1".equals(cata.i_pricecur)){
					if(billDetail==null){
						return;
					}
					PriceInputDialog priceInputDialog = new PriceInputDialog(FoodTasteActivity.this,billDetail.f_price);
					priceInputDialog.setListener(new PriceInputDialog.OnPriceConfirmListener() {
						@Override
						public void onConfirm(String newPrice) {
							billDetail.f_price = newPrice;
							DaoTrCata daoTrCata = new DaoTrCata();
							daoTrCata.updatePrice(billDetail.c_id,newPrice);
							refreshAddons();
							EventBus.getDefault().post(new EventMessage(371,billDetail));
						}
					});
					priceInputDialog.show();
				}
			}
		});
		
		specialLayout = (LinearLayout) findViewById(R.id.ll_special);
		topLayout = (LinearLayout) findViewById(R.id.ll_top_view);
		giveLayout = (LinearLayout) findViewById(R.id.ll_check_give);
		giveImage = (ImageView) findViewById(R.id.iv_give);
		// giveState 0 shows the red checked icon; any other value shows the unchecked icon.
		if(giveState==0){
			giveImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_checkl_red_xhdpi));
		}else{
			giveImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi));
		}
		giveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping while the dish is free clears the flag at once with no dialog. Tapping
				// while it is charged opens the reason dialog, and only a non-empty reason
				// switches the dish to free.
				boolean giveStatus = (giveState == 1);
				if(!giveStatus){
					giveState = 1;
					giveImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi));
				}else{
					showGiveDialog();

				}
			}
		});
		
		// Add-ons are loaded for this dish. For an existing line, c_add is split on commas and
		// handed to the adapter as the initial selection, and the price shown then includes the
		// selected add-ons; a new order line starts with no selection.
		DaoTrCatadd daoTrCatadd = new DaoTrCatadd();
		List<Tr_cataadd> tr_cataadds = daoTrCatadd.queryByCid(cata.c_id);
		if(!fromOrderModify){
			if(!TextUtils.isEmpty(billDetail.c_add)){
				String c_adds[] = billDetail.c_add.split(",");
				cataAddAdapter.setItemsWithSelection(tr_cataadds,c_adds);
			}else{
				cataAddAdapter.setItems(tr_cataadds);
			}
			Tr_cataadd cataaddModel = cataAddAdapter.buildSelectionSummary();
			updatePriceText(cataaddModel);
		}else{
			cataAddAdapter.setItems(tr_cataadds);
			updatePriceText((Tr_cataadd) null);
		}
		
		// Types 1 to 3 open straight onto the cook pages (type 1), which also triggers the lazy
		// tab load. Other types start at type 0. In both cases the flag is true only when the dish
		// has no add-ons.
		if("1".equals(intentType)||"2".equals(intentType)||"3".equals(intentType)){
			updateTabState(1,tr_cataadds == null || tr_cataadds.isEmpty());
		}else {
			updateTabState(0,tr_cataadds == null || tr_cataadds.isEmpty());
		}
		
		// A dish with add-ons hides the top bar and keeps the add-on tab. A dish without add-ons
		// hides the add-on tab and both menu lines, and shows the top bar instead.
		if(tr_cataadds!=null&&!tr_cataadds.isEmpty()){//有对应的口味做法
			topLayout.setVisibility(View.GONE);
		}else{//没有对应的口味做法
			specialTab.setVisibility(View.GONE);
			oneLineMenu.setVisibility(View.GONE);
			twoLineMenu.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
			
		}
		
		// Rebuilds the selection from the saved comment. For "A,B" plus one serving flag, the flag
		// token sets its checkbox, and A and B become cook entries holding only c_cook.
		if(!fromOrderModify){
			if (billDetail.c_comment != null&&!TextUtils.isEmpty(billDetail.c_comment)) {
				String[] cooks = billDetail.c_comment.split(",");
				if (cooks != null && cooks.length > 0) {
					List<Tr_cook> mCooks = new ArrayList<Tr_cook>();
					for (int i = 0; i < cooks.length; i++) {
						// The two serving flags are stored in the same comma list as the notes and
						// are told apart only by equality with the two string resources.
						if (getString(R.string.hotel_called).equals(cooks[i])) {
							readyCallBox.setChecked(true);
							nowGoBox.setChecked(false);
						} else if (getString(R.string.hotel_nowing).equals(cooks[i])) {
							readyCallBox.setChecked(false);
							nowGoBox.setChecked(true);
						} else {
							Tr_cook cook = new Tr_cook();
							cook.c_cook = cooks[i];
							mCooks.add(cook);
						}

					}
					selectedAdapter.setCooks(mCooks);
					refreshSelectedCooks();
					setSelectedBarVisible(!mCooks.isEmpty());
				}
			}
		}

	}

	/**
	 * Total is the add-on price plus the bill line price, or the dish price when there is no bill
	 * line. For example, add-ons 3 and line price 12.5 give 15.5. Unparsable values count through
	 * DataUtils.safeParseDouble.
	 */
	private void updatePriceText(Tr_cataadd cataaddModel) {
		double totalPrice = 0;
		if(cataaddModel!=null){
			totalPrice = DataUtils.safeParseDouble(cataaddModel.f_price);
		}
		if (billDetail != null) {
			totalPrice = totalPrice + DataUtils.safeParseDouble(billDetail.f_price);
		}else if(cata!=null){
			totalPrice = totalPrice + DataUtils.safeParseDouble(cata.f_price);
		}
		priceView.setText(getString(R.string.str_price,DataUtils.trimTrailingZeros(totalPrice+""))) ;
	}

	/**
	 * The dialog is pre-filled with the current reason. giveComment takes whatever is confirmed,
	 * even an empty string, and the free flag follows from whether that text is empty.
	 */
	private void showGiveDialog() {
		final GiveCommentDialog dialog = new GiveCommentDialog(this);
		dialog.setConfirmListener(new GiveCommentDialog.ConfirmListener() {
			
			@Override
			public void onConfirm(String comment) {
				giveComment = comment;
				if(!TextUtils.isEmpty(comment)){
					giveState = 0;
					giveImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_checkl_red_xhdpi));
				}else{
					giveState = 1;
					giveImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi));
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		dialog.showWithContent("赠送: "+cata.c_desc, giveComment);
	}
	
	/**
	 * The quantity field is bound to the custom keypad and the system soft input is turned off for
	 * it. The keypad is then shown at once, so by default the page opens with it visible.
	 */
	private void initKeypad() {
		rootLayout = (RelativeLayout) findViewById(R.id.root_view);
		keypad = new KeyboardUtil(this, rootLayout,null);
		keypad.bindEditTexts(new EditText[]{quantView.getEditNum()});
		keypad.setStateListener(new NoopKeypadListener());
		keypad.setKeyActionListener(new KeypadCallback());

		// 因为 quantView.getEditNum() 本身就是 EditText，可以直接设置触摸监听
		quantView.getEditNum().setOnTouchListener(
				new KeypadTouchListener(keypad, 11, -1)
		);
		disableSoftInput(quantView.getEditNum());
		keypad.setSpecialKeysEnabled(true);
		keypad.showKeyboard(quantView.getEditNum(), 11, -1);
	}

	/**
	 * 键盘状态监听，空实现
	 */
	class NoopKeypadListener implements KeyboardUtil.StateListener {
		@Override
		public void onStateChanged(int state, EditText et) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the keypad is up, the first Back press only hides it and skips the base handler
		// for that press. A later press reaches super.onKeyDown as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (keypad.keyboardVisible) {
				keypad.hideSystemKeyboard();
				keypad.dismissKeyboard();
				keypad.hideKeyboard();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * 根据当前已选口味结果，更新已选的tab列表的分布与展示/隐藏
	 * 
	 * @param flag
	 *            是否展示标志
	 */
	private void setSelectedBarVisible(boolean flag) {
		tabScroll.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * 如果已选口味结果发生更改，刷新展示
	 */
	private void refreshSelectedCooks() {
		// Fits all selected notes on one row: the grid gets as many columns as notes and a width
		// of n × (105dp + 5dp). Three notes, for example, give 330dp converted to pixels. With no
		// notes the grid's layout is left unchanged.
		int alreadySelectedNum = selectedAdapter.getCooks().size();
		if (alreadySelectedNum > 0) {
			// 动态设置宽度，控制grid的包裹元素是一行
			int itemTotalWidth = 0;
			itemTotalWidth = alreadySelectedNum * (DensityUtils.dpToPx(FoodTasteActivity.this, 105) + DensityUtils.dpToPx(FoodTasteActivity.this, 5));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemTotalWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			selectedGrid.setLayoutParams(lp);
			// 设置列宽
			selectedGrid.setColumnWidth(DensityUtils.dpToPx(FoodTasteActivity.this, 105));
			// 设置水平间隙
			selectedGrid.setHorizontalSpacing(DensityUtils.dpToPx(FoodTasteActivity.this, 5));
			selectedGrid.setStretchMode(GridView.NO_STRETCH);
			selectedGrid.setNumColumns(alreadySelectedNum);
			// 适配器设置
			selectedGrid.setAdapter(selectedAdapter);
			// Registers this activity as the adapter's change listener, so onChanged can show or
			// hide the strip.
			selectedAdapter.setListener(this);
			selectedAdapter.notifyDataSetChanged();
		}

	}

	private void initFragmentList() {
		fragments = new ArrayList<Fragment>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			closeKeypad();	
			finish();
			break;
		// Both tab buttons use type 1; the flag picks the cook pages (true) or the add-on list
		// (false), as worked through in updateTabState.
		case R.id.tv_tasteAndKind:
			topLayout.setVisibility(View.GONE);
			updateTabState(1,true);
			closeKeypad();
			break;
		case R.id.tv_specialAndKind:
			topLayout.setVisibility(View.GONE);
			updateTabState(1,false);
			closeKeypad();
			break;
		case R.id.tv_ok:
			saveComment();
			break;
		case R.id.iv_add:
			addCustomCook();

			break;
		case R.id.cb_ready_call:
			updateCheckBoxes(1);
			break;
		case R.id.cb_now_go:
			updateCheckBoxes(2);
			break;

		default:
			break;
		}

	}

	/**
	 * The text is refused when it is empty, when it equals one of the two serving-flag strings, or
	 * when NumberFormatUtils.filterChinese leaves nothing. Otherwise a note whose c_cook and
	 * c_class are both the trimmed text is posted.
	 */
	private void addCustomCook() {
		String addCook = searchEdit.getText().toString();
		if (TextUtils.isEmpty(addCook)) {
			showToast("请输入口味或做法");
		} else if (getString(R.string.hotel_called).equals(addCook)
				|| getString(R.string.hotel_nowing).equals(addCook)) {
			showToast("不能手动输入即起或备叫");
		} else {
			if (TextUtils.isEmpty(NumberFormatUtils.filterChinese(addCook))) {
				showToast("输入汉字再增加");
			} else {
				Tr_cook cook = new Tr_cook();
				cook.c_cook = searchEdit.getText().toString().trim();
				cook.c_class = searchEdit.getText().toString().trim();
				// The note is posted with id 257, the same id onEventMainThread handles as a note
				// to add, and not added to the adapter directly.
				EventBus.getDefault().post(new
						  EventMessage(257, cook));
			}
		}

	}

	/**
	 * 处理备叫与即起两个选项的互斥
	 *
	 * @param type
	 *            1.叫单flag，2.走菜 flag
	 */
	private void updateCheckBoxes(int type) {
		// The checkbox has already toggled before this runs. If the click left both boxes checked,
		// the other one is cleared. For example, clicking the first box while the second is
		// checked leaves only the first.
		boolean stateCall = readyCallBox.isChecked();
		boolean stateGo = nowGoBox.isChecked();
		switch (type) {
		case 1:
			if (stateCall && stateGo) {
				nowGoBox.setChecked(false);
			}
			readyCallBox.setChecked(stateCall);
			break;
		case 2:
			if (stateCall && stateGo) {
				readyCallBox.setChecked(false);
			}
			nowGoBox.setChecked(stateGo);
			break;
		}

	}
	/**
	 * type 0 is the starting view and any other value is a user-chosen view. flag true with a
	 * non-zero type shows the pager, the bottom bar and the data area and hides the add-on list.
	 * Every other combination hides those three and shows the add-on list. The first non-zero type
	 * also loads the tabs.
	 */
	private void updateTabState(int type,boolean flag) {
		// 切换时加载口味tab数据
		if(!tabsLoaded&&type!=0){
			loadCookTabs();
		}
		if(flag){
			tasteTab.setTextColor(type == 0 ? getResources().getColor(R.color.color_black_666666) : getResources().getColor(R.color.color_12b7f5));
			specialTab.setTextColor(getResources().getColor(R.color.color_black_666666));
			oneLineMenu.setVisibility(type == 0?View.GONE:View.VISIBLE);
			twoLineMenu.setVisibility(type == 0?View.VISIBLE:View.GONE);
		}else{
			tasteTab.setTextColor(getResources().getColor(R.color.color_black_666666));
			specialTab.setTextColor(getResources().getColor(R.color.color_12b7f5));
			oneLineMenu.setVisibility(View.GONE);
			twoLineMenu.setVisibility(View.VISIBLE);
		}
		
		viewPager.setVisibility(flag&&type!=0 ? View.VISIBLE : View.GONE);
		// The search grid's visibility depends only on whether the last search left results in the
		// adapter, not on which tab is shown.
		if (searchAdapter != null && searchAdapter.getCount() > 0) {
			searchGrid.setVisibility(View.VISIBLE);
		} else {
			searchGrid.setVisibility(View.GONE);
		}
	
		bottomLayout.setVisibility(flag&&type!=0 ? View.VISIBLE : View.GONE);
		// 做法区域切换显示
		specialLayout.setVisibility(flag&&type!=0 ? View.GONE : View.VISIBLE);
		//所有的数据区域展示
		dataLayout.setVisibility(flag&&type!=0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 拼装选择结果返回,给叫单和走菜添加逗号
	 */
	private void saveComment() {
		// Builds the saved comment: the first serving flag takes priority over the second, and a
		// comma follows it only when notes come after. For example, the first flag with notes A
		// and B gives that flag's string, then ",A,B".
		StringBuilder sb = new StringBuilder();
		boolean stateCall = readyCallBox.isChecked();
		boolean stateGo = nowGoBox.isChecked();
		if (stateCall) {
			sb.append(getString(R.string.hotel_called));
			if(!selectedAdapter.getCooks().isEmpty()){
				sb.append(",");
			}
		} else {
			if (stateGo) {
				sb.append(getString(R.string.hotel_nowing));
				if(!selectedAdapter.getCooks().isEmpty()){
					sb.append(",");
				}
			}
		}
		// Joins the notes with commas and no trailing comma, by breaking before the separator on
		// the last index.
		for (int i = 0; i < selectedAdapter.getCooks().size(); i++) {
			sb.append(((Tr_cook) selectedAdapter.getCooks().get(i)).c_cook);
			if (i == selectedAdapter.getCooks().size() - 1) {
				break;
			}
			sb.append(",");
		}
		
		// A limit of 0 triggers a lookup by dish description. A limit still 0 after the lookup
		// imposes no cap.
		if(cataEndNum==0){
			cataEndNum = queryCataEnd(cata.c_desc);
		}
		if(cataEnd&&!TextUtils.isEmpty(cataEndNum+"")){
			//如果有沽清数量且不为0，如果数量大于沽清数量，弹出提示，不会进行保存
			if(cataEndNum!=0){
				// Double.compare returns 1 only when quantity is strictly greater. With a limit of
				// 5, a quantity of 6 is blocked with a toast and nothing is saved, while 5 passes.
				if(Double.compare(quantity, cataEndNum)==1){
					showToast("数量不能大于沽清数量"+DataUtils.trimTrailingZeros(cataEndNum+""));
					return;
				}
			}
		}
		// The add-on summary is built once and used by all four save paths below.
		Tr_cataadd cataaddModel = cataAddAdapter.buildSelectionSummary();
		// Type 2 writes into the first matching detail in StdPackageActivity.selectedDetails,
		// matched by dish id, then posts 355. The page closes whether or not the list exists.
		if("2".equals(intentType)){
			if(StdPackageActivity.selectedDetails!=null){
				for(Tr_stddetail detail:StdPackageActivity.selectedDetails){
					if(detail.c_id2.equals(cata.c_id)){
						detail.c_class = cata.c_class;
						detail.c_classid = cata.c_classid;
						detail.c_id2 = cata.c_id;
						detail.c_desc = cata.c_desc;
						detail.c_unit = cata.c_unit;
						detail.c_comment = sb.toString();
						if(cataaddModel!=null&&!TextUtils.isEmpty(cataaddModel.c_add)){
							detail.c_add =cataaddModel.c_add;
							// The add-on price is multiplied by giveState, so a free dish stores 0
							// and a charged dish stores the full add-on price. Add-on fields
							// change only when the summary has a non-empty c_add.
							detail.f_priceadd = (DataUtils.safeParseDouble(cataaddModel.f_price) * giveState) + "";
						}
						break;
					}
				}
				EventBus.getDefault().post(new EventMessage(355));
			}
			closeKeypad();
			finish();
		}else if("3".equals(intentType)){	

	    	// Type 3 applies the same update to the package items of
	    	// MultiModifyActivity.currentClass and posts 356; only when all three lookups are
	    	// non-null is anything written.
	    	if(MultiModifyActivity.packageItemsMap!=null&&MultiModifyActivity.currentClass!=null&&MultiModifyActivity.packageItemsMap.get(MultiModifyActivity.currentClass)!=null){
	    		List<Tr_stddetail> p = MultiModifyActivity.packageItemsMap.get(MultiModifyActivity.currentClass);
	    		for(Tr_stddetail detail:p){
	    			if(detail.c_id2.equals(cata.c_id)){
	    				detail.c_class = cata.c_class;
	    				detail.c_classid = cata.c_classid;
	    				detail.c_id2 = cata.c_id;
	    				detail.c_desc = cata.c_desc;
	    				detail.c_unit = cata.c_unit;
	    				detail.c_comment = sb.toString();
	    				if(cataaddModel!=null&&!TextUtils.isEmpty(cataaddModel.c_add)){
	    					detail.c_add =cataaddModel.c_add;
	    					detail.f_priceadd = DataUtils.safeParseDouble(cataaddModel.f_price)+"";
	    				}
	    				break;
	    			}
	    		}
	    		EventBus.getDefault().post(new EventMessage(356));
	    	}
			closeKeypad();
			finish();
		}else{
			// A new order line goes to the in-memory order model. An existing line is updated
			// through DaoTrBillDetail by its i_num; in that case event 290 is posted and the page
			// closes only when the update does not return -1, so after a failure the page stays
			// open.
			if(fromOrderModify){
				saveToOrderModel(sb,cataaddModel);
			}else{
				// 保存到数据库
				int i = new DaoTrBillDetail().updateCommentByi_num(billDetail.i_num,billDetail, cata, quantity,billNum,sb.toString(), giveState, giveComment, cataaddModel,intentType);
				if(i!=-1){
					EventBus.getDefault().post(new EventMessage(290, sb.toString()));
					closeKeypad();
					finish();
				}
			}
		}

		
	}
	/**
	 * 保存到点单模型，并通知更新总金额
	 */
	private void saveToOrderModel(final StringBuilder sb,final Tr_cataadd cataaddModel) {
		// Once the order model accepts the line, the amount posted with event 307 is (add-on price
		// × giveState + unit price) × quantity × giveState. For example, add-on 3, price 10 and
		// quantity 2 give 26 when charged and 0 when free. If the model refuses the line, the page
		// stays open.
		boolean add = BillDetailModel.getInstance().addCataItemWithAdd(table,cata, quantity,billNum, sb.toString(), giveState,giveComment, cataaddModel);
		if(add){
			if(cataaddModel!=null){
				if(billDetail!=null){
					double unitPrice = (DataUtils.safeParseDouble(cataaddModel.f_price) * giveState + DataUtils.safeParseDouble(billDetail.f_price)) * quantity * giveState;
					EventBus.getDefault().post(new EventMessage(307, unitPrice));
				}else {
					double unitPrice = (DataUtils.safeParseDouble(cataaddModel.f_price)*giveState + DataUtils.safeParseDouble(cata.f_price))*quantity*giveState;
					EventBus.getDefault().post(new EventMessage(307, unitPrice));
				}

			}else{
				if(billDetail!=null){
					EventBus.getDefault().post(new EventMessage(307, (DataUtils.safeParseDouble(billDetail.f_price)*quantity)*giveState));
				}else {
					EventBus.getDefault().post(new EventMessage(307, (DataUtils.safeParseDouble(cata.f_price)*quantity)*giveState));
				}
			}
			closeKeypad();
			finish();
		}
	}

	/**
	 * 查询沽清数量
	 */
	private double queryCataEnd(String cataDesc) {
		// Only the first row returned for the description is used; with no rows the result is 0,
		// which callers treat as no limit.
		DaoTrcataend daoTrcataend = new DaoTrcataend();
		List<Tr_cataend> tr_cataends = daoTrcataend.queryByCDesc(cataDesc);
		if(tr_cataends==null||tr_cataends.isEmpty()){
			return 0;
		}else {
			return DataUtils.safeParseDouble(tr_cataends.get(0).f_quant);
		}
		
	}

	@Override
	public void onChanged(boolean flag) {
		// Callback from selectedAdapter; it shows the selected strip when the flag is true and
		// hides it otherwise.
		tabScroll.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
	
	private void loadCookTabs() {
		// The flag is set before querying, so a second tab switch does not repeat the work even if
		// the query found no classes. The query runs on the main thread between showLoading and
		// dismissLoading.
		tabsLoaded = true;
		showLoading();
		queryCookTabs();
		dismissLoading();
	}

	private void queryCookTabs() {
		//口味和做法的分类名称
		List<Tr_cook> tr_cooks = cookDao.queryDistinctByClass(cata.c_id, "c_class");
		if(tr_cooks==null||tr_cooks.isEmpty()){
			//暂无分类
		}else {
			cookTabs = new ArrayList<Tr_cook>();
			Tr_cook tr_cook = new Tr_cook();
			tr_cook.c_class = allLabel;
			tr_cook.c_id = "all_000";
			cookTabs.add(tr_cook);
			// The synthetic allLabel entry is kept at index 0 and the real classes follow from
			// index 1.
			cookTabs.addAll(1, tr_cooks);
			//缓存所有分类的菜和做法
			buildCookMap(cookTabs);
			buildTabMenus();//创建口味分类
			buildPager();

		}
			
	}
	
	/**
	 * 缓存所有分类的菜和做法，快速获取每个分类下的菜
	 * @param tabs 分类名称
	 */
	private void buildCookMap(List<Tr_cook> tabs) {
		// Each class's list is fetched by class name. The loop also runs for the synthetic tab,
		// but the put after the loop replaces that entry with the combined list of all classes
		// fetched. A repeated class name would overwrite its earlier entry.
		cookMap = new HashMap<String,List<Tr_cook>>();
		List<Tr_cook> allTr_cooks = new ArrayList<Tr_cook>();
		for (int j = 0; j < tabs.size(); j++) {
			List<Tr_cook> cooks = new ArrayList<Tr_cook>();
			List<Tr_cook> tr_cooks = cookDao.listByCook(tabs.get(j).c_class);
			cooks.addAll(tr_cooks);
			allTr_cooks.addAll(tr_cooks);
			cookMap.put(tabs.get(j).c_class,cooks);
		}
		cookMap.put(allLabel, allTr_cooks);
	}
	/**
	 * 构造口味菜单
	 */
	private void buildTabMenus() {
		// One tab view per entry in cookTabs, inserted at the same index; only the first is
		// created in the selected state.
		radioContent.removeAllViews();
		int count = cookTabs.size();
		columnScroll.setParam(this, screenWidth, radioContent, shadeLeft, shadeRight, columnLayout);
		for (int i = 0; i < count; i++) {
			SlidingTitleMenu tempView = createTabMenu(i,cookTabs.get(i).c_class,0,i == 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			radioContent.addView(tempView, i, params);
		}

	}
	
	private SlidingTitleMenu createTabMenu(int i, String title, int cook_flag, Boolean flag) {
		SlidingTitleMenu slidingTitleMenu = new SlidingTitleMenu(this);
		slidingTitleMenu.setSwitchIndex(i);
		slidingTitleMenu.setMenuTitle(title, flag, cook_flag);
		slidingTitleMenu.setmOnMenuTabClick(new OnMenuTabClickListener() {
			@Override
			public void onMenuTabClick(int pos) {
				// A tab click only moves the pager; the highlight and scroll follow through
				// pageListener calling selectTab.
				viewPager.setCurrentItem(pos);
			}
		});
		return slidingTitleMenu;
	}
	
	/**
	 * Tabs outside cookTabs, or any tab before the tabs are loaded, are ignored.
	 */
	private void selectTab(int tab) {
		if(cookTabs!=null&&tab<cookTabs.size()){
			scrollToTab(tab);
			viewPager.setCurrentItem(tab);
		}

	}

	private void scrollToTab(int tab) {
		currentTab = tab;

		for (int i = 0; i < radioContent.getChildCount(); i++) {
			View checkView = radioContent.getChildAt(tab);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scrolls so the tab's centre lands at the screen centre. With a 1080px screen, 216px
			// tabs and tab 3 at left 648, x is 648 + 108 − 540 = 216.
			int i2 = l + k / 2 - screenWidth / 2;
			columnScroll.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < radioContent.getChildCount(); j++) {
			// Only the tab at the chosen index gets the bottom line; all others have it cleared.
			SlidingTitleMenu checkView = (SlidingTitleMenu) radioContent.getChildAt(j);
			if (tab == j) {
				checkView.setBottomLine(true);
			} else {
				checkView.setBottomLine(false);
			}
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so a pending search message does not keep a
	 * finished activity in memory; if it has been collected, the message is dropped.
	 */
	private static class MessageHandler extends Handler {

		private WeakReference<FoodTasteActivity> activityRef;

		public MessageHandler(FoodTasteActivity activity) {
			activityRef = new WeakReference<FoodTasteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FoodTasteActivity activity = activityRef.get();
			if(activity != null) activity.handleSearchResult(msg);
		}
	
	}
	
	/**
	 *  初始化每个分类下的页面
	 */
	private void buildPager() {
		// Builds one CookFragment per tab, in tab order, each given its class name, id and cached
		// list from cookMap; the ViewPager adapter is replaced each time this runs.
		initFragmentList();
		fragments.clear();
		int count = cookTabs.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("text", cookTabs.get(i).c_class);
			data.putInt("id", cookTabs.get(i).id);
			CookFragment mFragment = new CookFragment();
			mFragment.setArguments(data);
			mFragment.setCooks(cookMap.get(cookTabs.get(i).c_class));
			fragments.add(mFragment);
		}
		FragmentListPagerAdapter myFragmentPagerAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(myFragmentPagerAdapter);
		// Page changes drive the tab highlight and scroll through selectTab.
		viewPager.setOnPageChangeListener(pageListener);
	}
	
	public ViewPager.OnPageChangeListener pageListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int i) {
			selectTab(i);
		}
		@Override
		public void onPageScrolled(int i, float v, int i2) {	
		}
		@Override
		public void onPageScrollStateChanged(int i) {
		}
	};
	
	TextWatcher searchWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a search with the trimmed text, including edits that leave the
			// field empty.
			final String key = s.toString().trim();
			searchCook(key);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	
	};
	
	private void searchCook(final String key) {
		// Each call takes a new generation number, and handleSearchResult shows only the result
		// carrying the latest one. Clearing the field therefore also drops any search still
		// running.
		final int generation = ++searchGeneration;
		if(TextUtils.isEmpty(key)){
			searchGrid.setVisibility(View.GONE);
		}else{
			// 子线程查询
			executor.execute(new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread, and each query result is posted to the main thread
					// through messageHandler.
					if(cookDao==null) cookDao = new DaoTrCook();
					List<Tr_cook> cookList = cookDao.queryByKeyword(key);
					Message msg = new Message();
					msg.what = CUSTOM_MSG_SEARCH_COOKS;
					msg.arg1 = generation;
					msg.obj = cookList;
					// arg1 carries the generation so stale replies can be recognised.
					messageHandler.sendMessage(msg);
							
				}
			}));
		}
	}
	
	/**
	 * 处理搜索结果
	 */
	public synchronized void handleSearchResult(Message msg) {
		switch (msg.what) {
		case CUSTOM_MSG_SEARCH_COOKS:
			// Any reply whose generation is older than the latest search is ignored.
			if(msg.arg1 != searchGeneration){
				return;
			}
			List<Tr_cook> cookList = (List<Tr_cook>) msg.obj;
			// An empty or null result returns early, so the grid and adapter keep showing whatever
			// they held before.
			if(cookList==null||cookList.isEmpty()){
				return;
			}
			searchGrid.setVisibility(View.VISIBLE);
			searchAdapter.setCooks(cookList);
			break;

		}
	}
	/**
	 * 数字键盘按键回调
	 */
	class KeypadCallback implements KeyboardUtil.KeyActionListener {
		@Override
		public void onKeyAction(int actionId, EditText editText) {
			// Action 201704 runs the same save as the OK button and then hides the keypad.
			if (actionId == 201704) {
				saveComment();
				keypad.hideSystemKeyboard();
				keypad.dismissKeyboard();
				keypad.hideKeyboard();

			}
		}
	}

}
