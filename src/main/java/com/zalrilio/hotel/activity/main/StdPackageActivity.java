/*
 * Shows the components of one set-meal package, loaded by the package's c_id, and lets the user
 * change them before adding the package to a table's bill. renderDetails rebuilds one row per
 * entry of the static selectedDetails list. Each row shows taste text, the add-price and the
 * quantity, and the screen shows a total of the add-prices plus the package base price. A row can
 * open FoodTasteActivity to edit that dish, or open a StdPackageMorePopup to swap in an
 * alternative dish. A swap edits the shared list in place and re-renders, and event 355 also
 * triggers a re-render. submitOrder hands the table, package, rows and quantity to BillDetailModel
 * and posts event 329 on success.
 */
package com.zalrilio.hotel.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.activity.menu.dialog.StdPackageMorePopup;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.view.NoEditASView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 套餐点餐
 *
 */
public class StdPackageActivity extends TaiUActivity implements OnClickListener {
	private TextView submitView;
	private LinearLayout packageLayout;
	private TextView priceText;
	/**
	 * Sum of the add-prices of all rendered rows. It is reset and recomputed on every
	 * renderDetails call, and the package base price is added only when the text is shown.
	 */
	private double total;
	private Tr_cata cata;
	private NoEditASView quantView;
	private String tableName;
	private StdPackageMorePopup popup;
	public View backgroundView;
	/**
	 * Public and static, so it outlives this instance and other code can reach it. Replacement
	 * choices mutate its elements in place, and submitOrder passes it to BillDetailModel.
	 */
	public static LinkedList<Tr_stddetail> selectedDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_std_package_layout);
		// initTopBar and loadDetails both dereference cata, so both extras are read before those
		// calls.
		tableName = getIntent().getStringExtra("c_table");
		cata = (Tr_cata) getIntent().getSerializableExtra("MUL_MODIFY_C_CATA");
		initTopBar();
		initViews();
		loadDetails();
	}
	
	@Override
	protected boolean shouldFinishOnDismiss() {
		return super.shouldFinishOnDismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back while the replacement popup is open only closes it and the dim background. It
			// returns without calling super, so the activity stays open.
			if (backgroundView != null && backgroundView.getVisibility() == View.VISIBLE) {
				if (popup != null && popup.isShowing()) {
					backgroundView.setVisibility(View.GONE);
					popup.dismiss();
					return false;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTopBar() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(cata.c_desc); //套餐名称
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
	}

	private void initViews() {
		packageLayout = (LinearLayout) findViewById(R.id.ll_package_layout);
		priceText = (TextView) findViewById(R.id.tv_package_product_price);
		quantView = (NoEditASView) findViewById(R.id.quantAndSubView);
		// The package quantity starts at 1, and submitOrder sends the view's number as a string.
		quantView.setNum(1);
		submitView = (TextView) findViewById(R.id.tv_package_submit);
		submitView.setOnClickListener(this);
		backgroundView = (View) findViewById(R.id.v_bg);
        backgroundView.setVisibility(View.GONE);
        // Tapping the dim overlay hides it and closes the popup, the same as back does.
        backgroundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backgroundView.setVisibility(View.GONE);
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
	}
	
	/**
	 * 更新已选商品总价
	 */
	private void updatePriceText(String price) {
		// Formats the given total with order_item_price_unit after trimming trailing zeros, and
		// adds the package's own unit.
		priceText.setText(getString(R.string.order_item_price_unit, DataUtils.trimTrailingZeros(price), cata.c_unit));
	}
	
	/**
	 * 加载套餐内包含商品
	 */
	private void loadDetails() {
		List<Tr_stddetail> list = new DaoTrStddetail().listById(cata.c_id);
		// With no rows the method returns early, which leaves selectedDetails at its previous
		// value and the price text unset.
		if (null == list || list.isEmpty()) {
			return;
		}
		// A new LinkedList receives the rows and replaces any list left by an earlier instance.
		selectedDetails = new LinkedList<Tr_stddetail>();
		selectedDetails.addAll(list);
		renderDetails(packageLayout, selectedDetails);
	}

	@Override
	public void onEventMainThread(EventMessage event) {
		switch (event.id) {
		// Re-renders from the shared list so the rows match its current contents.
		case 355:
			renderDetails(packageLayout, selectedDetails);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 渲染已选择的套餐商品
	 */
	private void renderDetails(LinearLayout vgp, List<Tr_stddetail> list) {
		// Every call rebuilds all rows from scratch: total resets here and the layout is cleared
		// below, so repeated renders neither duplicate rows nor double-count add-prices.
		total = 0D;
        LayoutInflater inflater = null;
		int size = list.size();
        if (vgp != null) {
        	vgp.removeAllViews();
        	for (int index = 0; index < size; ++index) {
        		final Tr_stddetail detail = list.get(index);
                inflater = getLayoutInflater();
                View view1 = inflater.inflate(R.layout.std_package_item_layout, null);
                final TextView tv_desc = (TextView) view1.findViewById(R.id.tv_package_child_name);
                final TextView tv_order_item_comment = (TextView) view1.findViewById(R.id.tv_order_item_comment);
                TextView tv_unit = (TextView) view1.findViewById(R.id.tv_package_child_unit);
                final TextView tv_priceadd = (TextView) view1.findViewById(R.id.tv_package_child_addPrice);
                final View ll_package_child_edit = view1.findViewById(R.id.ll_package_child_edit);
                final View ll_replace_cata = view1.findViewById(R.id.ll_replace_cata);
                tv_desc.setText(detail.c_desc);
                // When both c_comment and c_add are set they are joined with a comma, so "mild"
                // and "no onion" give "mild,no onion". When only one is set, that one is shown,
                // and when neither is set the line is hidden.
                if (!TextUtils.isEmpty(detail.c_comment)) {  //口味
                	if (!TextUtils.isEmpty(detail.c_add)) {  //套餐增加口味
                		tv_order_item_comment.setText(new StringBuffer(detail.c_comment).append(",").append(detail.c_add));
					}else {
						tv_order_item_comment.setText(detail.c_comment);
					}
                	tv_order_item_comment.setVisibility(View.VISIBLE);
                }else {  //没有口味,检查是否有套餐口味
                	if (!TextUtils.isEmpty(detail.c_add)) {  //套餐增加口味
                		tv_order_item_comment.setText(detail.c_add);
                		tv_order_item_comment.setVisibility(View.VISIBLE);
                	}else {
                		tv_order_item_comment.setVisibility(View.GONE);
                	}
				}
                // The add-price label appears only for values above zero, but every row's value
                // still goes into total.
                if (DataUtils.safeParseDouble(detail.f_priceadd) > 0) {  //加价价格
                	tv_priceadd.setText(getString(R.string.package_add_price_str, DataUtils.formatOneDecimal(detail.f_priceadd)));
                	tv_priceadd.setVisibility(View.VISIBLE);
                }else {
					tv_priceadd.setVisibility(View.GONE);
				}
                total += DataUtils.safeParseDouble(detail.f_priceadd);
                tv_unit.setText(getString(R.string.order_item_num_unit, DataUtils.formatOneDecimal(detail.f_quant), detail.c_unit));
                // Opens FoodTasteActivity for the component dish found by c_id2, not for the
                // package. Nothing happens if that dish is not found.
                ll_package_child_edit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(detail == null) {
							return;
						}
						//获取这个菜品的信息
						Tr_cata cata1 = new DaoTrCata().queryByCata(detail.c_id2);
						if(cata1 == null){
	    					return;
	    				}
						//判斷是否估清
		    			boolean isCataEnd = false;
		    			double catEndNum = 0;
		    			// Only the first record matching the dish description is used, and any
		    			// record sets isCataEnd. catEndNum stays 0 when that record's f_quant is
		    			// empty, "0" or "0.0", and otherwise holds the parsed quantity.
		    			List<Tr_cataend> cataendList = new DaoTrcataend().queryByCDesc(cata1.c_desc);
		                if(null == cataendList || cataendList.isEmpty() || cataendList.isEmpty()){
		                	isCataEnd = false;
		                } else {
							Tr_cataend cataend = cataendList.get(0);
							final String cataEndNumStr = cataend.f_quant;
							if(TextUtils.isEmpty(cataEndNumStr) || "0.0".equals(cataEndNumStr) || "0".equals(cataEndNumStr)){
								isCataEnd = true;
							} else {
								isCataEnd = true;
		                		catEndNum = DataUtils.safeParseDouble(cataEndNumStr);
							}
		                }
						// Carries the row's current taste and add-price. f_priceadd goes through a
						// double first, so "2" becomes "2.0".
						final Tr_billdetail currunillBill = new Tr_billdetail();
	        			currunillBill.c_id = detail.c_id2;
	        			currunillBill.c_comment = detail.c_comment;
	        			currunillBill.c_add = detail.c_add;
	        			currunillBill.f_priceadd = ""+DataUtils.safeParseDouble(detail.f_priceadd);
						Intent intent = new Intent(StdPackageActivity.this, FoodTasteActivity.class);
						intent.putExtra("c_table", tableName);
						intent.putExtra("SINGLE_MODIFY_C_CATA", cata1); //注意 这里是菜品 不是套餐
    					intent.putExtra("INTENT_IS_CATA_END", isCataEnd); //點菜菜品是否估清
	        			intent.putExtra("INTENT_CATA_END_NUM", catEndNum); //點菜菜品估清數量
	        			intent.putExtra("INTEN_SINGLE_MODIFY_BILLDETAIL", currunillBill);
	        			intent.putExtra("INTENT_FROM_ORDER_TO_SINGLE_MODIFY", false);
	        			intent.putExtra("INTENT_TYPE_TO_FOOD_TASTE", "2"); //表示來自套餐編輯的修改
	        			startActivity(intent);
					}
				});
                // The replace button needs at least two comma-separated ids: "A,B" shows it. "A"
                // or "A," (split drops trailing empty strings) make it INVISIBLE, which still
                // keeps its space in the row.
                if (!TextUtils.isEmpty(detail.c_idalt)) {
                	if (detail.c_idalt.split(",").length > 1) {
                		ll_replace_cata.setVisibility(View.VISIBLE);
					}else {
						ll_replace_cata.setVisibility(View.INVISIBLE);
					}
        		}else {
        			ll_replace_cata.setVisibility(View.INVISIBLE);
        		}
                ll_replace_cata.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks up each alternative id and skips ids with no matching dish. The
						// rest go to the popup, which is anchored at this row's button.
						if (!TextUtils.isEmpty(detail.c_idalt)) {
							String[] c_idalts = detail.c_idalt.split(",");
							DaoTrCata daoTrCata = new DaoTrCata();
							List<Tr_cata> replaceCatas = new ArrayList<Tr_cata>();
							for (int i = 0; i < c_idalts.length; i++) {
								Tr_cata cata = daoTrCata.queryByCata(c_idalts[i]);
								if (null != cata) {
									replaceCatas.add(cata);
								}
							}
							/*初始化更多规格面板*/
							showReplacePopup(replaceCatas, detail, ll_replace_cata);
						}
					}
				});
                vgp.addView(view1);
        	}
        }
        // For example, add-prices "2" and "1.5" give a total of 3.5, and with cata.f_price "20"
        // the string "23.5" goes to updatePriceText.
        updatePriceText(""+(total + DataUtils.safeParseDouble(cata.f_price)));
	}
	
	/**
	 * 初始化替换商品窗体
	 */
	private void showReplacePopup(List<Tr_cata> replaceCatas, final Tr_stddetail detail, final View view) {
		// The popup and its listener are created only once. Later calls reuse the popup and only
		// pass in the new alternatives and row.
		if (popup == null) {
			popup = new StdPackageMorePopup(this, replaceCatas, detail, backgroundView);
			//默认设置窗口宽度为WRAP_CONTENT  
			popup.setWidth(LayoutParams.WRAP_CONTENT);  
			//设置窗口高度为WRAP_CONTENT
			popup.setHeight(LayoutParams.WRAP_CONTENT);
	        popup.setSelectListener(new StdPackageMorePopup.OnCataSelectListener() {
				@Override
				public void onCataSelected(Tr_cata cata, Tr_stddetail detail) {
					// The first row whose c_id2 equals the chosen detail's takes the new dish. Its
					// taste and add-price are blanked so the new dish starts without them, then
					// the layout is re-rendered.
					for (Tr_stddetail temp : selectedDetails) {
						if (temp.c_id2.equals(detail.c_id2)) {
							temp.c_class = cata.c_class;
							temp.c_classid = cata.c_classid;
							temp.c_id2 = cata.c_id;
							temp.c_desc = cata.c_desc;
							temp.c_unit = cata.c_unit;
							temp.c_comment = "";
							temp.c_add = "";
							temp.f_priceadd = "";
							renderDetails(packageLayout, selectedDetails);
							break;
						}
					}
				}
			});
		}else {
			popup.updateData(replaceCatas, detail);
		}
		if(!popup.isShowing()) {
			//post 到 DecorView，等窗口就绪后再显示
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					popup.showAsDropDown(view);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_package_submit:
			submitOrder();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is static, so it is cleared and released here. clear() also empties it for
		// anything still holding the same reference.
		if (selectedDetails != null) {
			selectedDetails.clear();
			selectedDetails = null;
		}
	}

	private void submitOrder() {
		// On success event 329 is posted and the screen closes. On failure the screen stays open
		// and shows a toast.
		if(BillDetailModel.getInstance().addPackageItems(tableName, cata, selectedDetails, ""+quantView.getNum())) {
			EventBus.getDefault().post(new EventMessage(329));
			finish();
		}else {
			showToast("加入失败!");
		}
	}
}
