/*
 * Lets the user choose the contents of a package dish, grouped by class, and adds the choice to
 * the table's bill. loadPackages fills a LinkedHashMap from the class and detail DAOs, and
 * renderPackages and renderChildItems draw it. Each check flips the isSelected flag on a detail,
 * redraws that class and recomputes the total. The map lives in the static packageItemsMap, where
 * other code can reach it, and event 356 redraws from it. On submit, each class must have exactly
 * its required count selected before the items go to BillDetailModel and event 329 is posted.
 */
package com.zalrilio.hotel.activity.main;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.dao.DaoTrStdmnclass;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.db.model.Tr_stdmn_class;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiModifyActivity extends TaiUActivity implements View.OnClickListener{
    private Tr_cata cata;
    /**
     * Refers to the same map this instance built. onDestroy compares it with the static field, so
     * a map another instance has since stored there is left alone.
     */
    private Map<Tr_stdmn_class, List<Tr_stddetail>> ownItemsMap;
    private TextView totalPriceText;
    private LinearLayout itemContainer;
    /**
     * Sum of the surcharges of selected items only; the base price is added when the text is
     * shown.
     */
    private double totalPrice;
    /**
     * Static, so it outlives this screen and other code can reach it. Set in loadPackages and
     * cleared in onDestroy.
     */
    public static Map<Tr_stdmn_class, List<Tr_stddetail>> packageItemsMap;
    private TextView submitText;
    /**
     * Set when an item's edit button is tapped, just before the taste screen starts; cleared in
     * onDestroy.
     */
    public static Tr_stdmn_class currentClass;
    private String tableCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_modify_layout);
        // tableCode is passed on to the taste screen and to BillDetailModel. cata must be in the
        // intent, because initTitleBar reads its description at once.
        tableCode = getIntent().getStringExtra("c_table");
        cata = (Tr_cata) getIntent().getSerializableExtra("MUL_MODIFY_C_CATA");
        initTitleBar();
        initViews();
        loadPackages();

    }

    private void initTitleBar() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(cata.c_desc);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.GONE);
    }

    private void initViews() {
        itemContainer = (LinearLayout) findViewById(R.id.ll_package_layout);
        totalPriceText = (TextView) findViewById(R.id.tv_count_total_price);
        submitText = (TextView) findViewById(R.id.tv_package_submit);
        submitText.setOnClickListener(this);
    }

    //查询后渲染
    private void loadPackages(){
        // Loads the classes of this package by its id. Each class's details are then queried by
        // class id and class name.
        List<Tr_stdmn_class> list = new DaoTrStdmnclass().queryByCid(cata.c_id);
        // Both fields point at one map. Its insertion order keeps classes in query order, both on
        // screen and in the submitted list.
        packageItemsMap = ownItemsMap = new LinkedHashMap<>();
        DaoTrStddetail daoTrStddetail = new DaoTrStddetail();
        for(int i=0;i<list.size();i++){
            // Builds a new list for each class, so the map holds its own list of the detail
            // objects.
            List<Tr_stddetail> lists = new ArrayList<>();
            lists.addAll(daoTrStddetail.listByClass(list.get(i).c_id,list.get(i).c_class));
            packageItemsMap.put(list.get(i),lists);
        }
        renderPackages(packageItemsMap);
        // Until the first toggle, only cata's own price is shown; recalculateTotal adds selected
        // surcharges after that.
        updatePriceText(DataUtils.safeParseDouble(cata.f_price));//基础价
    }

    /**
     * EventBus相关
     *
     * @param event
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        switch (event.id) {
            case 356:
                // Redraws every class from the shared map, picking up selection and taste changes
                // made to its detail objects.
                renderPackages(packageItemsMap);
                break;
            default:
                break;
        }
    }

    //刷新价格
    private void updatePriceText(double price) {
        String s = DataUtils.formatTwoDecimals(price);
        // Fills the price string resource with the amount at two decimals and the package's unit;
        // for example, 37.5 becomes "37.50".
        totalPriceText.setText(getString(R.string.order_item_price_unit,s,cata.c_unit));
    }

    /**
     * 渲染
     * @param map
     */
    public synchronized void renderPackages(Map<Tr_stdmn_class, List<Tr_stddetail>> map) {
        // Returns if the views are not bound yet. Otherwise it clears and hides the container,
        // which stays hidden for a null or empty map.
        if (null == itemContainer)
            return;
        itemContainer.removeAllViews();
        itemContainer.setVisibility(View.GONE);
        if (map == null || map.isEmpty()) {
            return;
        }
        itemContainer.setVisibility(View.VISIBLE);
        for (Map.Entry<Tr_stdmn_class, List<Tr_stddetail>> entry : map.entrySet()) {
            final Tr_stdmn_class stdClass = entry.getKey();
            List<Tr_stddetail> list = entry.getValue();
            // A class with no details gets no header and no rows.
            if(list == null || list.size() <= 0){
                continue;
            }
            View view = getLayoutInflater().inflate(R.layout.multi_package_item_layout, null);

            TextView tv_multi_title = (TextView) view.findViewById(R.id.tv_multi_title);
            LinearLayout ll_multi_package_child_layout = (LinearLayout) view
                    .findViewById(R.id.ll_multi_package_child_layout);
            // The header shows the class name followed by its required count i_n.
            tv_multi_title.setText(stdClass.c_class + getString(R.string.multi_choose_num, stdClass.i_n));
            //渲染子项内容
            renderChildItems(ll_multi_package_child_layout, list, stdClass);
            itemContainer.addView(view);
        }
    }

    private void renderChildItems(final LinearLayout ll_package_child_layout,
                                  final List<Tr_stddetail> list,
                                  final Tr_stdmn_class stdClass) {
        int size = list.size();
        if (null == ll_package_child_layout)
            return;
        // Removes the old rows first, so calling this again after a toggle rebuilds the whole
        // class from list.
        ll_package_child_layout.removeAllViews();
        for(int i=0;i<size;i++){
            final Tr_stddetail stdDetail = list.get(i);
            View view = getLayoutInflater().inflate(R.layout.multi_package_child_layout,null);
            TextView tv_multi_package_child_name = (TextView) view
                    .findViewById(R.id.tv_multi_package_child_name);
            TextView tv_multi_package_child_item_comment = (TextView) view
                    .findViewById(R.id.tv_multi_package_child_item_comment);
            TextView tv_multi_package_child_check = (TextView) view
                    .findViewById(R.id.tv_multi_package_child_check);
            TextView tv_multi_package_child_addPrice = (TextView) view
                    .findViewById(R.id.tv_multi_package_child_addPrice);
            TextView tv_multi_package_child_edit = (TextView) view
                    .findViewById(R.id.tv_multi_package_child_edit);
            // 设置属性
            tv_multi_package_child_name.setText(stdDetail.c_desc);
            //真正规格属性-口味
            if(!TextUtils.isEmpty(stdDetail.c_comment)){
                // With both taste fields set, the line reads "comment,add"; with one, it shows
                // that one; with neither, the line is hidden.
                if(!TextUtils.isEmpty(stdDetail.c_add)){
                    tv_multi_package_child_item_comment.setText(stdDetail.c_comment + "," + stdDetail.c_add);
                }else{
                    tv_multi_package_child_item_comment.setText(stdDetail.c_comment);
                }
                tv_multi_package_child_item_comment.setVisibility(View.VISIBLE);
            }else if(!TextUtils.isEmpty(stdDetail.c_add)){
                tv_multi_package_child_item_comment.setText(stdDetail.c_add);
                tv_multi_package_child_item_comment.setVisibility(View.VISIBLE);
            }else{
                tv_multi_package_child_item_comment.setVisibility(View.GONE);
            }

            // Shows the quantity at one decimal with the item's unit.
            tv_multi_package_child_check.setText(getString(R.string.order_item_num_unit,
                    DataUtils.formatOneDecimal(stdDetail.f_quant),stdDetail.c_unit));
            //加价
            if(DataUtils.safeParseDouble(stdDetail.f_price) > 0){
                // The surcharge label appears only when f_price parses above zero, so zero or
                // unparseable prices hide it.
                String price = DataUtils.formatOneDecimal(stdDetail.f_price);
                tv_multi_package_child_addPrice.setText(getString(R.string.package_add_price_str,price));
                tv_multi_package_child_addPrice.setVisibility(View.VISIBLE);
            }else{
                tv_multi_package_child_addPrice.setVisibility(View.GONE);
            }
            //选中未选中
            Drawable right = null;
            if (stdDetail.isSelected) {
                right = getResources().getDrawable(R.drawable.ico_checkl_red_xhdpi);
            } else {
                right = getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi);
            }
            if (right != null) {
                /// 这一步必须要做,否则不会显示.
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            }
            tv_multi_package_child_check.setCompoundDrawables(null, null, right, null); // 设置右图标
            // Copied into a final local so the click listeners can index the list.
            final int index = i;

            tv_multi_package_child_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A toggle clears the item's taste fields and surcharge, so a re-selected item
                    // starts without earlier edits.
                    if (list.get(index) != null) {
                        // 清空口味属性
                        list.get(index).c_comment = "";
                        list.get(index).c_add = "";
                        list.get(index).f_priceadd = "";
                    }

                    toggleSelection(list, index,
                            DataUtils.safeParseInt(stdClass.i_n));
                    // Only this class's rows are rebuilt; toggleSelection has already refreshed
                    // the total.
                    renderChildItems(ll_package_child_layout, list,
                            stdClass);
                }
            });
            /***
             * 点击名字是没有口味编辑的弹窗
             */
            tv_multi_package_child_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Mirrors the check-mark listener step for step.
                    if (list.get(index) != null) {
                        // 清空口味属性
                        list.get(index).c_comment = "";
                        list.get(index).c_add = "";
                        list.get(index).f_priceadd = "";
                    }

                    toggleSelection(list, index,
                            DataUtils.safeParseInt(stdClass.i_n));
                    renderChildItems(ll_package_child_layout, list,
                            stdClass);
                }
            });
            //编辑
            tv_multi_package_child_edit
                    .setVisibility(stdDetail.isSelected ? View.VISIBLE : View.INVISIBLE);
            // The edit button is INVISIBLE rather than GONE for unselected items, so rows keep the
            // same width. Tapping it opens the taste screen for that detail.
            tv_multi_package_child_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选中商品
                    if (stdDetail == null)
                        return;
                    // 获取商品实体
                    Tr_cata model = new DaoTrCata().queryByCata(stdDetail.c_id2);
                    // Looks up the catalogue entry by the detail's c_id2; if there is none,
                    // nothing opens.
                    if (null == model)
                        return;
                    // 判断是否管数
                    List<Tr_cataend> cataendList = new DaoTrcataend().queryByCDesc(model.c_desc);
                    // isCataEnd is true whenever a matching cataend record exists. cataEndNum
                    // stays 0 unless that record's f_quant is non-empty and not "0" or "0.0"; for
                    // example, "5" gives 5.0.
                    boolean isCataEnd = true;
                    double cataEndNum = 0;
                    if (null != cataendList && !cataendList.isEmpty()) {
                        Tr_cataend me = cataendList.get(0);
                        String fquant = me.f_quant;
                        if (!((TextUtils.isEmpty(fquant)) || "0.0".equals(fquant)
                                || "0".equals(fquant))) {
                            cataEndNum = DataUtils
                                    .safeParseDouble(fquant);
                        }
                    } else {
                        isCataEnd = false;
                    }
                    // Seeds a bill line with the item's current taste fields and uses its f_price
                    // as the surcharge; for example, "3" becomes "3.0".
                    Tr_billdetail billDetail = new Tr_billdetail();
                    billDetail.c_id = stdDetail.c_id2;
                    billDetail.c_comment = stdDetail.c_comment;
                    billDetail.c_add = stdDetail.c_add;
                    billDetail.f_priceadd = "" + DataUtils.safeParseDouble(stdDetail.f_price);

                    //to口味设置页面
                    Intent intent = new Intent(MultiModifyActivity.this, FoodTasteActivity.class);
                    intent.putExtra("c_table", tableCode);
                    intent.putExtra("SINGLE_MODIFY_C_CATA", model);
                    intent.putExtra("INTENT_IS_CATA_END", isCataEnd);
                    intent.putExtra("INTENT_CATA_END_NUM", cataEndNum);
                    intent.putExtra("INTEN_SINGLE_MODIFY_BILLDETAIL", billDetail);
                    intent.putExtra("INTENT_FROM_ORDER_TO_SINGLE_MODIFY", false);

                    intent.putExtra("INTENT_TYPE_TO_FOOD_TASTE", "3");
                    // currentClass is set before launching, so it names the class being edited
                    // while the taste screen is open.
                    currentClass = stdClass;

                    startActivity(intent);
                }
            });
            ll_package_child_layout.addView(view);
        }
    }

    /**
     * 切换选中状态，已选数量受可选个数限制
     * @param list
     * @param index
     * @param i_n
     */
    private void toggleSelection(List<Tr_stddetail> list, int index, int i_n) {
        // The new state is the opposite of the item's current flag, and count is the number
        // already selected in this class.
        boolean isSelected = !list.get(index).isSelected;
        int size = list.size();
        int count = 0;
        for(Tr_stddetail stdDetail : list){
            if(stdDetail.isSelected){
                count ++;
            }
        }

        // With i_n above 1, the class is multi-select with a cap. Below the cap any item flips. At
        // the cap only a selected item can be cleared, so with i_n 2 and two selected, a tap on a
        // third item is ignored. Above the cap nothing changes.
        if(i_n > 1){
            if(count < i_n){
                list.get(index).isSelected = isSelected;
            }else if (count == i_n){
                if(list.get(index).isSelected){//取消之前选中的
                    list.get(index).isSelected = isSelected;
                }
            }
        }else{
            // With i_n of 1 or less, it acts as a single choice: all items are cleared and the
            // tapped one takes the opposite of its old state, so tapping the selected item leaves
            // none selected.
            for (int i = 0;i < size;i ++){
                list.get(i).isSelected = false;
            }
            list.get(index).isSelected = isSelected;
        }
        // Every toggle recomputes the total over all classes, not just this one.
        recalculateTotal();
    }

    /**
     * 价格重绘
     */
    private void recalculateTotal() {
        // Reset first so the sum never carries over from an earlier toggle.
        totalPrice = 0;
        if (null != packageItemsMap && !packageItemsMap.isEmpty()) {
            for (Map.Entry<Tr_stdmn_class, List<Tr_stddetail>> entry : packageItemsMap
                    .entrySet()) {
                Tr_stdmn_class stdClass = entry.getKey();
                List<Tr_stddetail> list = entry.getValue();
                if(list == null || list.size() <= 0){
                    continue;
                }

                for (int i = 0; i < list.size(); i++) {
                    Tr_stddetail item = list.get(i);
                    // Only selected items with a positive f_price add to the sum. Example: a base
                    // of 30 with selected surcharges 5 and 2.5 shows 37.5.
                    if(item.isSelected && DataUtils.safeParseDouble(item.f_price) > 0){
                        totalPrice = totalPrice + DataUtils.safeParseDouble(item.f_price);
                    }

                }
            }
        }
        updatePriceText(totalPrice + DataUtils.safeParseDouble(cata.f_price));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_package_submit:
                submitSelection();
                break;
        }
    }

    private void submitSelection() {
        LinkedList<Tr_stddetail> list = new LinkedList<Tr_stddetail>();

        // Does nothing if the map is missing or empty.
        if (packageItemsMap == null || packageItemsMap.isEmpty()){
            return;
        }

        for (Map.Entry<Tr_stdmn_class, List<Tr_stddetail>> entry : packageItemsMap
                .entrySet()) {
            Tr_stdmn_class stdClass = entry.getKey();
            List<Tr_stddetail> temp = entry.getValue();
            int n = DataUtils.safeParseInt(stdClass.i_n);
            int count=0;
            String className = stdClass.c_class;
            if(null == temp || temp.isEmpty()){
                continue;
            }
            for(Tr_stddetail stdDetail : temp){
                if (stdDetail.isSelected) {
                    list.add(stdDetail);
                    count ++;//勾选的
                }
            }
            // Each non-empty class must have exactly i_n selected. The first class that differs
            // stops the submit, names itself in the toast and leaves the bill untouched.
            if(n == count){
                continue;
            }else{
                showToast("请确认勾选套餐 " + className + " 分类子商品!");
                return;
            }
        }
        // Even when every class passes, the submit still fails if no item at all is selected.
        if(list.isEmpty()){
            showToast("请勾选套餐子商品!");
            return;
        }
        // Hands the table code, the package and the selected details, in class order, to
        // BillDetailModel. A false result keeps the screen open.
        boolean b = BillDetailModel.getInstance().addPackageItemsChecked(tableCode, cata, list, "1", true);
        if (!b) {
            showToast("加入失败!");
            return;
        }
        // Event 329 is posted only after a successful add; then the screen closes.
        EventBus.getDefault().post(new EventMessage(329));
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared map only if it is still the one this instance built, so a newer
        // instance's map is left alone.
        if (packageItemsMap != null && packageItemsMap == ownItemsMap) {
            packageItemsMap.clear();
            packageItemsMap = null;
        }
        if (currentClass != null) {
            currentClass = null;
        }
    }
}
