/*
 * Runs an order panel for one table inside FastOrderActivity. It lists the table's bill-detail
 * rows through an OrderItemAdapter in a SwipeListView, and lets the user edit, merge or delete
 * rows, view per-class totals, and move rows between the bill-detail store and a second per-table
 * store (DaoTrBillDetail2). initViews must run first: it binds every view and leaves the panel
 * hidden. reload, or refresh followed by show2, then loads a table and makes it visible. Row
 * actions arrive through the OnItemActionListener callbacks, which write through the DAOs,
 * re-query the table and post numbered EventBus messages; hide also notifies an optional
 * OnCloseListener.
 */
package com.zalrilio.hotel.activity.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.activity.menu.dialog.ClassSumDialog;
import com.zalrilio.hotel.activity.menu.dialog.OrderItemAdapter;
import com.zalrilio.hotel.activity.menu.model.StringTriple;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail2;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_billdetail2;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.NormalDialog;
import com.zalrilio.hotel.view.SideDishesDialog;
import com.zalrilio.hotel.view.SwipeListView;
import com.zalrilio.hotel.view.SwitchTableDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class TableOrderPopup implements OrderItemAdapter.OnItemActionListener {


    /**
     * Used for toasts and string lookups. setActivity can replace it after construction.
     */
    private FastOrderActivity activity;
    /**
     * Used to build intents and dialogs. onItemClick casts it to FastOrderActivity for
     * startActivityForResult, so it must be that activity instance.
     */
    private Context context;
    private TextView tableNumText;
    private TextView classText;
    private TextView orderNumText;
    private TextView sideDishesText;
    private TextView clearText;
    private TextView valueText;
    private ImageView closeImage;
    private TextView sideDishesNumText;
    private TextView cmtHeadText;
    private TextView tablePriceText;
    private View layout;
    private View emptyLayout;
    private SwipeListView orderListView;
    /**
     * Rows currently backing the list. It is replaced by reload, updateList and each successful
     * merge or delete re-query, and it is read by showSummary.
     */
    private List<Tr_billdetail> billDetails;

    private OnCloseListener closeListener;

    /**
     * Overwritten by each updateTotalCount call, so the value passed to reload is replaced at once
     * by refresh. showSummary shows whatever value it holds.
     */
    private double totalCount;
    /**
     * Set only through reload and shown in the showSummary footer.
     */
    private double totalPrice;

    /**
     * Key for every DAO query and intent extra here. reload may switch it to another table.
     */
    private String tableNo;

    /**
     * Taken from the table's first Tr_bill in refresh or set through setCmtHead. It stays null
     * until one of those runs, and ChooseKindsActivity then receives a null extra.
     */
    private String  cmtHead;

    public void setActivity(FastOrderActivity activity) {
        this.activity = activity;
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Builds no views. initViews must be called before refresh, show2 or hide, or their view
     * fields are still null.
     */
    public TableOrderPopup(FastOrderActivity activity, Context context, String tableNo) {
        this.activity = activity;
        this.context = context;
        this.tableNo = tableNo;
    }

    /**
     * Rebuilt on every refresh, so each reload starts with a fresh adapter bound to this popup as
     * its listener.
     */
    private OrderItemAdapter orderAdapter;

    public void initViews(View rootView) {
        layout = rootView.findViewById(R.id.pop_ordered_layout);

        tableNumText = (TextView) rootView.findViewById(R.id.tv_tableNum);
        orderNumText = (TextView) rootView.findViewById(R.id.tv_OrderNum);
        cmtHeadText = (TextView) rootView.findViewById(R.id.tv_cmthead);
        tablePriceText = (TextView) rootView.findViewById(R.id.tv_tablePrice);
        classText = (TextView) rootView.findViewById(R.id.tv_class);

        closeImage = (ImageView) rootView.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and the empty background both hide only when the panel is
                // visible, so hide, and with it the close listener, never runs for an already
                // hidden panel.
                if (isShowing()) {
                    hide();
                }
            }
        });

        sideDishesText = (TextView) rootView.findViewById(R.id.tv_peicai);
        sideDishesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSideDishes();
            }
        });

        sideDishesNumText = (TextView) rootView.findViewById(R.id.tv_peicai_num);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUnordered();
            }
        });

        valueText = (TextView) rootView.findViewById(R.id.tv_value);
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the table and current cmtHead to ChooseKindsActivity. The popup stays in
                // whatever state it was.
                Intent intentCombination = new Intent(context, ChooseKindsActivity.class);
                intentCombination.putExtra("c_table", tableNo);
                intentCombination.putExtra("c_cmthead", cmtHead);
                context.startActivity(intentCombination);
            }
        });

        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSummary();
            }
        });


        emptyLayout = rootView.findViewById(R.id.bg_empty_layout);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                }
            }
        });

        orderListView = (SwipeListView) rootView.findViewById(R.id.swipeListView);

        initHeaderTexts(rootView);

        // The panel starts hidden; only show2, which reload calls, makes it visible.
        layout.setVisibility(View.GONE);
    }


    /**
     * Builds one line per dish class with the summed quantity and amount of the current rows, then
     * shows them in a ClassSumDialog. With no rows it shows a toast and opens nothing.
     */
    private void showSummary() {
        if (billDetails == null || billDetails.isEmpty()) {
            activity.showToast("查单数据为空");
            return;
        }
        // Each row does its own catalogue lookup by c_id through one DaoTrCata.
        DaoTrCata daoTrCata = new DaoTrCata();
        List<StringTriple> list = new ArrayList<>();
        for (Tr_billdetail billdetail : billDetails) {
            // Rows without a catalogue entry (off-menu dishes) or whose entry has no class are
            // skipped.
            Tr_cata cata = daoTrCata.queryByCata(billdetail.c_id);
            if (cata == null || TextUtils.isEmpty(cata.c_class))
                continue;
            // Rows with packageType "2" add nothing. Rows with "1" use f_price × f_num alone. Any
            // other value also adds f_priceadd, e.g. price 12, add 3, num 2 gives (12+3)×2 = 30.
            if ("2".equals(billdetail.packageType)) {
                continue;
            } else if("1".equals(billdetail.packageType)) {
                list.add(new StringTriple(cata.c_class, billdetail.f_num,
                        DataUtils.trimTrailingZeros(DataUtils.safeParseDouble(billdetail.f_price) * DataUtils.safeParseDouble(billdetail.f_num) + "")));
            }else {
                list.add(new StringTriple(cata.c_class, billdetail.f_num,
                        DataUtils.trimTrailingZeros((DataUtils.safeParseDouble(billdetail.f_price)+DataUtils.safeParseDouble(billdetail.f_priceadd)) * DataUtils.safeParseDouble(billdetail.f_num) + "")));
            }
        }

        // Merges lines that share a class into the earlier one. j walks down from the end, so
        // removing index j never shifts an index still to be checked. For example, [A,2,10],
        // [B,1,5], [A,1,4] becomes A with a count of 3 and an amount of 14, plus B with 1 and 5.
        // Counts are formatted to one decimal and amounts to two.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).first.equals(list.get(i).first)) {
                    list.get(i).first = list.get(j).first;
                    list.get(i).second = DataUtils.formatOneDecimal((DataUtils.safeParseDouble(list.get(i).second) + DataUtils.safeParseDouble(list.get(j).second)) + "");
                    list.get(i).third = DataUtils.formatTwoDecimals((DataUtils.safeParseDouble(list.get(i).third) + DataUtils.safeParseDouble(list.get(j).third)));
                    list.remove(j);
                }
            }
        }
        // The footer totals come from the totalCount and totalPrice fields, not from the lines
        // summed above.
        ClassSumDialog sumDialog = new ClassSumDialog(context, list,activity.getString(R.string.str_sum_data,
                DataUtils.trimTrailingZeros(DataUtils.formatTwoDecimals(totalCount)),
                NumberFormatUtils.formatAmount(DataUtils.trimTrailingZeros(totalPrice+""))));
        sumDialog.show();
    }

    /**
     * Fills the fixed column header labels. It runs once from initViews.
     */
    private void initHeaderTexts(View rootView) {
        TextView nameText = (TextView) rootView.findViewById(R.id.tv_order_item_name);
        TextView priceText = (TextView) rootView.findViewById(R.id.tv_order_item_price);
        TextView taggingText = (TextView) rootView.findViewById(R.id.tv_order_item_tagging);
        TextView orderText = (TextView) rootView.findViewById(R.id.tv_order_item_order);
        nameText.setText(R.string.order_item_name);
        priceText.setText(R.string.order_item_price);
        taggingText.setText(R.string.order_item_num);
        orderText.setText(R.string.order_item_update);
    }

    /**
     * 刷新组合数据
     */
    public void refresh() {
        // Must run after initViews. It rebuilds the adapter, reapplies the current billDetails,
        // reloads cmtHead and recounts the second store.
        tableNumText.setText(context.getString(R.string.new_table_num, tableNo));
        orderAdapter = new OrderItemAdapter(context);
        // Column width and swipe right-view width both use the same 144dp so the adapter's action
        // columns fit the area revealed by a swipe.
        orderAdapter.setColumnWidth(DensityUtils.dpToPx(context, 144.0F));
        orderListView.setRightViewWidth(DensityUtils.dpToPx(context, 144.0F));
        orderListView.setAdapter(orderAdapter);
        orderAdapter.setListener(this);
        updateList(billDetails);

        // Only the first bill for the table supplies cmtHead. If the query returns null or
        // nothing, the previous cmtHead and its text are kept.
        List<Tr_bill> billList =  new DaoTrBill().queryByc_table(tableNo);
        if (billList != null && !billList.isEmpty()) {
            cmtHead = billList.get(0).c_cmthead;
            cmtHeadText.setText(cmtHead);
        }

        updateTotalCount();

    }


    public void setCmtHead(String cmtHead) {
        this.cmtHead = cmtHead;
        cmtHeadText.setText(cmtHead);
    }

    /**
     * A null or empty list is stored but not pushed to the adapter, so the adapter keeps its
     * current items. The merge and delete paths hide the panel in that case instead.
     */
    public void updateList(List<Tr_billdetail> billDetails) {
        this.billDetails = billDetails;
        if (billDetails != null && !billDetails.isEmpty()) {
            orderAdapter.setItems(billDetails);
        }
    }

    /**
     * Counts the table's rows in the second store and shows the count in sideDishesNumText.
     */
    public void updateTotalCount() {
        List<Tr_billdetail2> list = new DaoTrBillDetail2().queryByTable(tableNo);
        totalCount = 0;
        if (list != null && !list.isEmpty())
            for (Tr_billdetail2 billdetail2 : list) {
                // Rows with packageType "1" are not counted, and every other row adds one. For
                // example, types "1", "2" and "" give 2.
                if ("1".equals(billdetail2.packageType)){
                    continue;
                }
                if ("2".equals(billdetail2.packageType)) {
                    totalCount++;
                    continue;
                }
                totalCount++;
            }
        sideDishesNumText.setText(context.getString(R.string.str_total_num_unit_tiao,
                DataUtils.trimTrailingZeros("" + totalCount)));
    }


    /**
     * Synchronized so two reloads cannot interleave their field writes. It stores the new table
     * and rows, then refreshes and shows the panel, in that order, because show2 only changes
     * visibility.
     */
    public synchronized void reload(String c_table, List<Tr_billdetail> billDetails, double totalCount, double totalPrice) {
        this.tableNo = c_table;
        this.billDetails = billDetails;
        this.totalCount = totalCount;
        this.totalPrice = totalPrice;
        // Recomputes totalCount from the second store, replacing the totalCount argument just
        // stored.
        refresh();
        show2();
    }


    @Override
    public void onItemClick(final Tr_billdetail billdetail, final Tr_cata cata) {
        // A bill row with i_std "3" is edited in TempAddFoodActivity with its own fields as extras
        // and request code 4, and the catalogue entry is not consulted.
        if ("3".equals(billdetail.i_std)) {
            Intent intentTemp = new Intent(context, TempAddFoodActivity.class);
            intentTemp.putExtra("c_table", "");
            intentTemp.putExtra("intent_styleInDialog", true);

            intentTemp.putExtra("c_desc", billdetail.c_desc);
            intentTemp.putExtra("c_unit", billdetail.c_unit);
            intentTemp.putExtra("c_class", billdetail.c_class);
            intentTemp.putExtra("i_kitchen", billdetail.i_kitchen);
            intentTemp.putExtra("f_price", billdetail.f_price);
            intentTemp.putExtra("f_quant", billdetail.f_quant);
            intentTemp.putExtra("c_comment", billdetail.c_comment);
            intentTemp.putExtra("i_num", billdetail.i_num);
            intentTemp.putExtra("i_no", billdetail.i_no);
            ((FastOrderActivity) context).startActivityForResult(intentTemp, 4);
            return;
        }

        // The catalogue's i_std and i_ptype pick the editor. safeParseInt is used so non-numeric
        // text is handled by that helper rather than by Integer.parseInt.
        int i_std = DataUtils.safeParseInt(cata.i_std);
        int i_ptype = DataUtils.safeParseInt(cata.i_ptype);

        // i_std 0, i_std 2, and i_std 1 with i_ptype 0 all open FoodTasteActivity for a single
        // row. The taste type extra is "1" only for packageType "2" rows. Any i_std outside 0 to 2
        // opens nothing.
        if (i_std == 0) {
            Intent intent = new Intent(context, FoodTasteActivity.class);
            intent.putExtra("SINGLE_MODIFY_C_CATA", cata);
            intent.putExtra("INTEN_SINGLE_MODIFY_BILLDETAIL", billdetail);
            intent.putExtra("INTENT_TYPE_TO_FOOD_TASTE", "2".equals(billdetail.packageType) ? "1" : "");
            context.startActivity(intent);

        } else if (i_std == 1 && i_ptype == 0) {
            Intent intent = new Intent(context, FoodTasteActivity.class);
            intent.putExtra("SINGLE_MODIFY_C_CATA", cata);
            intent.putExtra("INTEN_SINGLE_MODIFY_BILLDETAIL", billdetail);
            intent.putExtra("INTENT_TYPE_TO_FOOD_TASTE", "2".equals(billdetail.packageType) ? "1" : "");
            context.startActivity(intent);

        } else if (i_std == 1 && i_ptype > 0) {
            Intent intent = new Intent(context, MultiModifyActivity.class);
            intent.putExtra("c_table", tableNo);
            intent.putExtra("MUL_MODIFY_C_CATA", cata);
            context.startActivity(intent);

        } else if (i_std == 2) {
            Intent intent = new Intent(context, FoodTasteActivity.class);
            intent.putExtra("SINGLE_MODIFY_C_CATA", cata);
            intent.putExtra("INTEN_SINGLE_MODIFY_BILLDETAIL", billdetail);
            intent.putExtra("INTENT_TYPE_TO_FOOD_TASTE", "2".equals(billdetail.packageType) ? "1" : "");
            context.startActivity(intent);
        }
    }


    @Override
    public void onMergeRequested(Tr_billdetail billdetail) {
        DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
        // updateByi_Num returns -1 on failure, and only then is the list left as it was.
        if (daoTrBillDetail.updateByi_Num(billdetail.i_num) != -1) {
            billDetails = daoTrBillDetail.queryByTable(billdetail.c_table);
            if (billDetails == null || billDetails.isEmpty()) {
                // When the table has no rows left, event 279 is posted and the panel hides;
                // otherwise event 329 is posted and the list is refreshed.
                EventBus.getDefault().post(new EventMessage(279));
                if (this.isShowing()) {
                    this.hide();
                }
            } else {
                EventBus.getDefault().post(new EventMessage(329));
                this.updateList(billDetails);
            }
            // Closes any swiped-open action area after the list changes.
            orderListView.hideRightViews();
        }
        activity.showToast("归套餐操作成功");
    }

    @Override
    public void onDeleteRequested(final List<Tr_billdetail> billdetails, final int position, final Tr_billdetail billdetail) {
        final DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
        // Rows with packageType "1" need confirmation and remove their whole package. Other rows
        // are deleted at once by i_num.
        if ("1".equals(billdetail.packageType)) {
            final NormalDialog dialog = new NormalDialog(activity);
            dialog.setListener(new NormalDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    List<Tr_billdetail> children = new ArrayList<>();
                    for (int i = position + 1; i < billdetails.size(); i++) {
                        if ("1".equals(billdetails.get(i).i_std)) {
                            break;
                        }
                        if (!TextUtils.isEmpty(billdetails.get(i).packageId) && billdetails.get(i).packageId.equals(billdetail.packageId)
                                || !"2".equals(billdetails.get(i).i_std) || !"2".equals(billdetails.get(i).packageType)) {
                            continue;
                        }
                        children.add(billdetails.get(i));
                    }
                    // Deletes every row of this table with the same packageId. uid decides below
                    // whether the list is re-queried.
                    int uid = daoTrBillDetail.deleteByTablePackage(billdetail.c_table, billdetail.packageId);
                    if (!children.isEmpty()) {
                        for (int i = 0; i < children.size(); i++) {
                            daoTrBillDetail.deleteByi_Num(children.get(i).i_num);
                        }
                    }
                    // The re-query, events and hide follow the same pattern as the merge path, and
                    // run only when the package delete did not return -1.
                    if (uid != -1) {
                        billDetails = daoTrBillDetail.queryByTable(billdetail.c_table);
                        if (billDetails == null || billDetails.isEmpty()) {
                            EventBus.getDefault().post(new EventMessage(279));
                            if (TableOrderPopup.this.isShowing()) {
                                TableOrderPopup.this.hide();
                            }
                        } else {
                            EventBus.getDefault().post(new EventMessage(329));
                            TableOrderPopup.this.updateList(billDetails);
                        }
                        orderListView.hideRightViews();

                    }
                    activity.showToast("删除成功");

                }
            });
            dialog.setMessage("确定要删除套餐吗？");
        } else {
            // A single-row delete. Success re-queries the table, and an empty result posts 279 and
            // hides the panel.
            if (daoTrBillDetail.deleteByi_Num(billdetail.i_num) != -1) {
                billDetails = daoTrBillDetail.queryByTable(billdetail.c_table);
                if (billDetails == null || billDetails.isEmpty()) {
                    EventBus.getDefault().post(new EventMessage(279));
                    if (this.isShowing()) {
                        this.hide();
                    }
                } else {
                    EventBus.getDefault().post(new EventMessage(329));
                    this.updateList(billDetails);
                }
                orderListView.hideRightViews();
            }
            activity.showToast("删除成功");
        }
    }


    /**
     * 清空未下单菜品
     */
    private void clearUnordered() {

        // Only shows the confirmation message with code 1; any clearing happens inside
        // SwitchTableDialog.
        SwitchTableDialog confirmDialog = new SwitchTableDialog(context);
        confirmDialog.showMergeMessage("是否确定清空未下单菜品？", 1);

    }


    /**
     * 跳转到SideDishesDialog,赋值传进来的数据
     */
    private void openSideDishes() {

        // Opens the side-dish menu for this table. Each choice moves or clears rows between the
        // bill-detail store and the second store.
        SideDishesDialog sideDishesDialog = new SideDishesDialog(context, tableNo);
        sideDishesDialog.setListener(new SideDishesDialog.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(SideDishesDialog.EnumSideDishesType type) {
                final DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
                // Both stores are read once, when a type is picked. A later confirmation acts on
                // these lists, not on rows added while its dialog was open.
                final List<Tr_billdetail> billdetails = daoTrBillDetail.queryByTable(tableNo);
                final DaoTrBillDetail2 daoTrBillDetail2 = new DaoTrBillDetail2();
                final List<Tr_billdetail2> billdetail2s = daoTrBillDetail2.queryByTable(tableNo);
                // Save-only passes the bill rows to the second store, then deletes the table's
                // bill rows. If the second store already has rows, the user must confirm, and
                // those rows are deleted first so the saved set replaces them.
                if (type.getType() == SideDishesDialog.EnumSideDishesType.CODE_ONLY_SAVE.getType()) { // 单保存配菜
                    if (billdetail2s != null && !billdetail2s.isEmpty()) {
                        final NormalDialog dialog = new NormalDialog(context);
                        dialog.setListener(new NormalDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }
                            @Override
                            public void onRightClick() {
                                dialog.dismiss();
                                // The old rows are deleted before the new ones are written;
                                // reversing the order would delete the rows just saved.
                                daoTrBillDetail2.deleteByTableNum(tableNo);
                                daoTrBillDetail2.updateBillTableToTable(billdetails);
                                daoTrBillDetail.deleteByTableNum(tableNo);
                                sideDishesDialog.dismiss();
                                EventBus.getDefault().post(new EventMessage(329));
                                EventBus.getDefault().post(new EventMessage(370));
                            }
                        });
                        dialog.setButtonsVisible("配菜单有内容，确定要覆盖？", true, true);
                    }else{
                        // With an empty second store no dialog is needed, and the same write,
                        // delete and events run at once.
                        daoTrBillDetail2.updateBillTableToTable(billdetails);
                        daoTrBillDetail.deleteByTableNum(tableNo);
                        sideDishesDialog.dismiss();
                        EventBus.getDefault().post(new EventMessage(329));
                        EventBus.getDefault().post(new EventMessage(370));
                    }
                } else if (type.getType() == SideDishesDialog.EnumSideDishesType.CODE_READ.getType()) { // 同菜单读取
                    // Read is the reverse move: rows from the second store go into bill details
                    // and the second store is emptied. A non-empty bill list must be confirmed
                    // first.
                    if (billdetails != null && !billdetails.isEmpty()) { // 点餐单有内容
                        final NormalDialog dialog = new NormalDialog(context);
                        dialog.setListener(new NormalDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                // The current bill rows are deleted before the saved rows are
                                // written back, so the cart ends up holding only the saved set.
                                daoTrBillDetail.deleteByTableNum(tableNo);
                                daoTrBillDetail.updateBillTableToTable(billdetail2s);
                                daoTrBillDetail2.deleteByTableNum(tableNo);
                                sideDishesDialog.dismiss();
                                EventBus.getDefault().post(new EventMessage(329));
                                dialog.dismiss();
                                EventBus.getDefault().post(new EventMessage(370));
                            }
                        });
                        dialog.setButtonsVisible("购物车有内容，确定要覆盖？", true, true);
                    }else{
                        // With an empty cart the saved rows are restored without asking. If the
                        // second store is also empty, an empty list is passed.
                        daoTrBillDetail.updateBillTableToTable(billdetail2s);
                        daoTrBillDetail2.deleteByTableNum(tableNo);
                        sideDishesDialog.dismiss();
                        EventBus.getDefault().post(new EventMessage(329));
                        EventBus.getDefault().post(new EventMessage(370));
                    }
                } else if (type.getType() == SideDishesDialog.EnumSideDishesType.CODE_SAVE_AND_PRINT.getType()) { // 保存并打印
                    if (billdetail2s != null && !billdetail2s.isEmpty()) { // 配菜单有内容
                        final NormalDialog dialog = new NormalDialog(context);
                        dialog.setListener(new NormalDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }
                            @Override
                            public void onRightClick() {
                                dialog.dismiss();
                                // As in the save-only case, the side-dish rows are cleared before
                                // copying. It also posts 369 in addition to
                                // 329 and 370.
                                daoTrBillDetail2.deleteByTableNum(tableNo);
                                daoTrBillDetail2.updateBillTableToTable(billdetails);
                                daoTrBillDetail.deleteByTableNum(tableNo);
                                sideDishesDialog.dismiss();
                                EventBus.getDefault().post(new EventMessage(329));
                                EventBus.getDefault().post(new EventMessage(369));
                                EventBus.getDefault().post(new EventMessage(370));
                            }
                        });
                        dialog.setButtonsVisible("配菜单有内容，确定要覆盖？", true, true);
                    } else {
                        daoTrBillDetail2.updateBillTableToTable(billdetails);
                        daoTrBillDetail.deleteByTableNum(tableNo);
                        sideDishesDialog.dismiss();
                        EventBus.getDefault().post(new EventMessage(329));
                        EventBus.getDefault().post(new EventMessage(369));
                        EventBus.getDefault().post(new EventMessage(370));
                    }

                } else if (type.getType() == SideDishesDialog.EnumSideDishesType.CODE_DELETE.getType()) { // 删除配菜表
                    // Delete acts only when the second store has rows; otherwise nothing happens
                    // and the side-dish menu stays open.
                    if (billdetail2s != null && !billdetail2s.isEmpty()) { // 配菜单有内容
                        final NormalDialog dialog = new NormalDialog(context);
                        dialog.setListener(new NormalDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                dialog.dismiss();
                                daoTrBillDetail2.deleteByTableNum(tableNo);
                                sideDishesDialog.dismiss();
                                EventBus.getDefault().post(new EventMessage(329));
                                EventBus.getDefault().post(new EventMessage(370));
                            }
                        });
                        dialog.setButtonsVisible("确定要删除配菜单内容？", true, true);
                    }
                } else if (type.getType() == SideDishesDialog.EnumSideDishesType.CODE_PRINT.getType()) { // 直接打印
                    // Print-only changes no rows and just closes the menu and posts 369 then 370.
                    sideDishesDialog.dismiss();
                    EventBus.getDefault().post(new EventMessage(369));
                    EventBus.getDefault().post(new EventMessage(370));
                }
            }
        });
        sideDishesDialog.show();
    }


    /**
     * dialog show and hide
     */
    public void show2() {
        // Only changes visibility; unlike hide, it notifies no listener.
        layout.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the panel, then calls the close listener if one is set, and does so each time it is
     * called.
     */
    public void hide() {
        layout.setVisibility(View.GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * One listener at a time; passing null stops the close notification.
     */
    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

}
