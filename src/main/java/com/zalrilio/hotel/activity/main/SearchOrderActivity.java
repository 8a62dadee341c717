/*
 * Shows the bill for one table named in the launching intent, and lets the user refresh it, sum it
 * by category, print, send reminders, return dishes, or go to ordering or payment. loadBill sends
 * a VIEWBILL request, and onTaskResult handles the reply in two stages: it first reads an SSID and
 * polls with it, then parses the polled table into OrderItem rows through refreshOrderList.
 * refreshOrderList also adds each row onto totalQuantity and totalPrice. The task fields are
 * shared retry state: each action stores its task, cancelTasks clears them, and onRetry repeats
 * the first one still set. Events from elsewhere reload the bill, clear finished tasks or close
 * the screen.
 */
package com.zalrilio.hotel.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.adapter.OrderAdapter;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.activity.menu.dialog.ClassSumDialog;
import com.zalrilio.hotel.activity.menu.model.StringTriple;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.AddTempFoodTask;
import com.zalrilio.hotel.task.OrderTask;
import com.zalrilio.hotel.task.PosPrintTask;
import com.zalrilio.hotel.task.PrintTask;
import com.zalrilio.hotel.task.ReminderTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.RetreatDialog;
import com.zalrilio.hotel.view.SearchMoreDialog;
import com.zalrilio.hotel.view.SwipeListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查单
 */
public class SearchOrderActivity extends TaiUActivity implements View.OnClickListener,
        OrderAdapter.OnOrderActionListener, RetreatDialog.RetreatListener,
        SearchMoreDialog.SearchMoreListener {

    private OrderAdapter adapter;//adapter
    private List<OrderItem> orderItems;//数据源
    private String tableName;//桌台名,显示在标题栏
    private String orderNo;//订单单号,在查单的时候需要传递给点单
    private TextView moreView;//更多
    private TextView orderView;//点单
    private TextView payView;//结账
    private TextView totalPriceView;//全部金额
    private TextView totalNumView;//共多少项
    private SwipeListView listView;
    private RetreatDialog popupMenu;
    /**
     * Running totals that refreshOrderList adds onto; loadBill and the refresh button set them to
     * 0 first, or a reload would count every row twice.
     */
    private double totalPrice = 0;
    private double totalQuantity = 0;//总数量
    private String quantity;//退菜数量
    private String ssid;
    /**
     * Row index of the item whose return dialog was opened last; onConfirm scans the rows after it
     * for combo sub-items. It stays -1 until onRetreat first runs.
     */
    private int selectedPosition = -1;
    /**
     * Each action stores its task in one of these fields so onRetry can repeat it; cancelTasks and
     * some events set them back to null.
     */
    private PrintTask receiptPrintTask;//底联打印
    private PosPrintTask ticketPrintTask;//小票打印
    private ReminderTask billTask;
    private SearchMoreDialog menuDialog;//更多
    private OrderTask submitTask;
    private AddTempFoodTask queryTask;
    /**
     * Read once in onCreate from the preference sp_device_type; loadBill sends PRN=1 only when it
     * equals 1.
     */
    private int deviceType;//设备类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_order_layout);
        deviceType = TaiUSP.getInstance().getPreferencesVal("sp_device_type", 0);
        initTitleBar();
        // Must run after setContentView and initTitleBar, because it looks up and moves the
        // content and title bar views; it changes nothing unless the intent flag
        // from_order_to_search is set.
        SearchOrderPopup.apply(this);
        popupMenu = new RetreatDialog(this);
        popupMenu.setListener(this);
        menuDialog = new SearchMoreDialog(this);
        menuDialog.setListener(this);
        initViews();
        loadBill();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // The table name comes from the intent and is the key for every request, print and
        // reminder on this screen; the order number is only passed on to the order screen.
        tableName = getIntent().getStringExtra("c_table");
        orderNo = getIntent().getStringExtra("i_no");
        titleView.setText(tableName);

        TextView rightTwoView = (TextView) findViewById(R.id.tv_right);
        rightTwoView.setText("查单");
        rightTwoView.setVisibility(View.VISIBLE);
        rightTwoView.setTextColor(getResources().getColor(R.color.color_12b7f5));
        rightTwoView.setOnClickListener(this);
        TextView rightOneView = (TextView) findViewById(R.id.tv_right_second);
        rightOneView.setText("类别汇总");
        rightOneView.setVisibility(View.VISIBLE);
        rightOneView.setTextColor(getResources().getColor(R.color.color_12b7f5));
        rightOneView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        onPreLoad();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onPostLoad();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // Event ids: 306 and 336 clear the submit and query tasks and reload the bill; 294 and 297
        // clear the receipt print task and the reminder task so onRetry stops targeting them; 309
        // closes the screen.
        switch (event.id) {
            case 306:
            case 336://刷新查单界面
                submitTask = null;
                queryTask = null;
                loadBill();
                break;
            case 294:
                receiptPrintTask = null;
                break;
            case 297:
                billTask = null;
                break;
            case 309://关闭当前页面
                finish();
                break;
        }
    }

    private void initViews() {
        moreView = (TextView) findViewById(R.id.tv_more);
        moreView.setOnClickListener(this);
        orderView = (TextView) findViewById(R.id.tv_order);
        orderView.setOnClickListener(this);
        payView = (TextView) findViewById(R.id.tv_pay);
        payView.setOnClickListener(this);
        totalNumView = (TextView) findViewById(R.id.tv_total_num);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        listView = (SwipeListView) findViewById(R.id.swipeListView);
        adapter = new OrderAdapter(this);
        adapter.setListener(this);
        //item右侧菜单的宽度
        adapter.setItemWidth(DensityUtils.dpToPx(this,216));
        listView.setRightViewWidth(DensityUtils.dpToPx(this,216));
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:
                if (menuDialog == null) {
                    menuDialog = new SearchMoreDialog(this);
                }
                menuDialog.show();
                break;
            case R.id.tv_order:
                // With the flag from_order_to_search set, this screen closes instead of starting
                // FastOrderActivity; otherwise FastOrderActivity gets the table, the order number
                // and the flag from_search_to_order.
                if (getIntent().getBooleanExtra("from_order_to_search", false)) {
                    finish();
                } else {
                    Intent intent = new Intent(this, FastOrderActivity.class);
                    intent.putExtra("c_table", tableName);
                    intent.putExtra("i_no", orderNo);
                    intent.putExtra("from_search_to_order", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_pay:
                openPayBill();
                break;
            case R.id.tv_right://查单
                // Clearing the rows, zeroing the totals and passing null shows an empty list with
                // 0 totals while the new request runs; refreshOrderList then sets orderItems to
                // null.
                if (orderItems != null) {
                    orderItems.clear();
                }
                totalQuantity = 0;
                totalPrice = 0;
                //传入null,清空当前列表和合计
                refreshOrderList(null);
                loadBill();
                break;
            case R.id.tv_right_second:
                showSummaryDialog();
                break;
        }
    }

    /**
     * 数据按类别合并,按类别显示
     */
    private void showSummaryDialog() {
        if (orderItems == null || orderItems.isEmpty()) {
            showToast("查单数据为空");
        } else {
            List<StringTriple> comboList = new ArrayList<>();
            for (OrderItem orderItem : orderItems) {
                StringTriple item;
                //类别为空,或者为套餐子项,不统计
                if (TextUtils.isEmpty(orderItem.category) || "2".equals(orderItem.std)) {
                    continue;
                } else if ("1".equals(orderItem.std)) {//套餐主项
                    item = new StringTriple(orderItem.category, orderItem.quantity, orderItem.amount);
                    comboList.add(item);
                } else {//普通菜肴
                    item = new StringTriple(orderItem.category, orderItem.quantity, orderItem.amount);
                    comboList.add(item);
                }
            }
            //重复项,合并数量和总金额
            for (int i = 0; i < comboList.size() - 1; i++) {
                for (int j = comboList.size() - 1; j > i; j--) {
                    if (comboList.get(j).first.equals(comboList.get(i).first)) {
                        comboList.get(i).first = comboList.get(j).first;
                        double quantity = DataUtils.safeParseDouble(comboList.get(i).second) + DataUtils.safeParseDouble(comboList.get(j).second);
                        comboList.get(i).second = DataUtils.formatOneDecimal("" + quantity);
                        double price = DataUtils.safeParseDouble(comboList.get(i).third) + DataUtils.safeParseDouble(comboList.get(j).third);
                        comboList.get(i).third = DataUtils.formatTwoDecimals(price);
                        comboList.remove(j);
                    }
                }
            }//不重复项保留

            //显示弹框
            ClassSumDialog dialog = new ClassSumDialog(this, comboList,
                    getString(R.string.str_sum_data, DataUtils.trimTrailingZeros(DataUtils.formatTwoDecimals(totalQuantity)),
                            NumberFormatUtils.formatAmount(DataUtils.trimTrailingZeros("" + totalPrice))));
            // The footer uses the screen's overall totals, which also include skipped sub-items
            // and rows without a category, so it need not equal the sum of the listed categories.
            dialog.show();
        }
    }

    /**
     * 打印
     */
    @Override
    public void onPrinter() {
        // sp_print_type 1 selects the ticket printer; any other value, including the default 0,
        // prints the receipt copy. Both branches call cancelTasks first so onRetry sees only the
        // new task.
        int type = TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0);
        if (type == 1) {//小票打印
            cancelTasks();
            ticketPrintTask = new PosPrintTask(this);
            ticketPrintTask.setTradeBatch(tableName);
            ticketPrintTask.startPrint();
        } else {//底联打印,默认走此逻辑
            cancelTasks();
            receiptPrintTask = new PrintTask(this);
            receiptPrintTask.setTableNo(tableName);
            receiptPrintTask.startPrint();
        }
    }

    /**
     * 催菜
     */
    @Override
    public void onReminder() {
        // Sends the reminder with an empty description, where onRemind sends one row's
        // description.
        cancelTasks();
        billTask = new ReminderTask(this);
        billTask.setTableAndDesc(tableName, "");
        billTask.startReminder();
    }

    private void openPayBill() {
        // The payment screen receives only the table name.
        Intent intent = new Intent(this, PayBillActivity.class);
        intent.putExtra("c_table", tableName);
        startActivity(intent);
    }

    /**
     * 刷新查单列表和合计;传入为空时清空列表
     * @param linkedHashMap
     */
    private void refreshOrderList(LinkedHashMap<String, List<String>> linkedHashMap) {
        // list stays null for null or empty input, so orderItems and the adapter both end up
        // cleared. Each map value holds one row's fields and becomes one OrderItem.
        List<OrderItem> list = null;
        if (linkedHashMap != null && !linkedHashMap.isEmpty()) {
            list = new ArrayList<>();
            String temp = "0";
            for (Map.Entry<String, List<String>> entry : linkedHashMap.entrySet()) {
                List<String> entryValue = entry.getValue();
                OrderItem item = new OrderItem(entryValue);
                list.add(item);
                //累加数量
                totalQuantity += DataUtils.safeParseDouble(item.quantity);
                //累加金额,用BigDecimal避免精度误差
                temp = addDecimal(temp, item.amount);
            }
            //合计金额保留两位小数,四舍五入
            totalPrice = new BigDecimal(temp).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        // The totals are not reset here; with null input, updateTotals shows whatever the fields
        // hold, which the callers set to 0 beforehand.
        orderItems = list;
        updateTotals(totalQuantity, totalPrice);
        adapter.setItems(list);
    }

    /**
     * addDecimal:使用BigDecimal相加. <br/>
     *
     * @param first  第一个加数
     * @param second 第二个加数
     * @return string sum
     */
    public static String addDecimal(String first, String second) {
        // Each string is parsed to a double and then converted exactly into a BigDecimal, so any
        // binary error in the double is kept. For example, 3.35 becomes
        // 3.350000000000000088817..., and adding 12.5 gives 15.850000000000000088817...; the
        // two-decimal HALF_UP rounding in refreshOrderList then yields 15.85.
        BigDecimal a = new BigDecimal(DataUtils.safeParseDouble(first));
        BigDecimal b = new BigDecimal(DataUtils.safeParseDouble(second));
        return a.add(b).toPlainString();
    }

    private void updateTotals(double totalQuantity, double totalPrice) {
        // The parameters shadow the fields of the same names. Price and quantity go through
        // different formatting chains before display.
        totalPriceView.setText(NumberFormatUtils.formatAmount(DataUtils.trimTrailingZeros("" + totalPrice)));
        totalNumView.setText(getString(R.string.str_total_num_unit_dao,
                DataUtils.trimTrailingZeros(DataUtils.formatTwoDecimals(totalQuantity))));
    }

    private void loadBill() {
        // Totals are zeroed because refreshOrderList adds onto them when the reply arrives.
        // cancelTasks leaves no task set, so onRetry falls back to retryCurrentTask for this
        // request.
        totalQuantity = 0;
        totalPrice = 0;
        cancelTasks();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("TB", tableName);
        paramMap.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        paramMap.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        // Device type 1 sends PRN=1; any other type sends PRN as an empty string.
        if (deviceType == 1) {//设备类型为1时带PRN=1
            paramMap.put("PRN", "1");
        } else {
            paramMap.put("PRN", "");
        }
        paramMap.put("UID", DeviceUtils.getUid());
        paramMap.put("IMEI", DeviceUtils.getImei(this));
        paramMap.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        paramMap.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        sendOrderRequest("VIEWBILL", paramMap);
    }

    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse netResponse) {
        // The task priority tells the two stages apart: 1 is the reply to the first request, 2 is
        // the polled bill.
        int id = task.getPriority();
        switch (id) {
            //请求返回SSID
            case 1:
                if (netResponse.isSuccess()) {
                    String response = (String) netResponse.getData();
                    // Only a reply containing RT=1 goes on to polling; a successful reply without
                    // it ends here with no message.
                    if (!TextUtils.isEmpty(response) && response.contains("RT=1")) {//请求成功
                        Map<String, String> params = DataUtils.parseParams(response);
                        ssid = params.get("SSID");
                        //按SSID轮询结果
                        pollResponse(ssid);
                    }
                } else {//失败
                    showErrorMessage((String) netResponse.getData());
                }
                break;
            //查单结果
            case 2:
                if (netResponse.isSuccess()) {
                    dismissLoading();
                    String data = (String) netResponse.getData();
                    String errorCode = DataUtils.parseErrorCode(data);
                    // The error code is only shown; the list is still refreshed from the same
                    // data.
                    if (!TextUtils.isEmpty(errorCode)) {//有错误码,提示
                        showToast(errorCode);
                    }
                    resetRequestCount();
                    //请求成功,刷新列表
                    LinkedHashMap<String, List<String>> linkedHashMap = DataUtils.parseTable(data);
                    refreshOrderList(linkedHashMap);
                } else {//失败
                    // Only when the request count equals exactly 24 (24 × 300 = 7200) does this
                    // branch hide loading, reset the count and show an empty progress message; any
                    // other failure is handled below.
                    if (getRequestCount() * 300 == 7200) {
                        dismissLoading();
                        resetRequestCount();
                        showProgressMessage("");
                    } else {//RT为空则直接提示返回内容,否则提示错误码
                        String data = (String) netResponse.getData();
                        if (!TextUtils.isEmpty(data)) {
                            Map<String, String> params = DataUtils.parseParams(data);
                            String result = params.get("RT");
                            // Data with no RT value is shown as raw text and resets the count.
                            // Data with RT shows a parsed error code and resets the count only if
                            // a code is found; otherwise the count is left as is.
                            if (TextUtils.isEmpty(result)) {//返回的是字符串
                                dismissLoading();
                                showToast(data);
                                resetRequestCount();
                            } else {//提示错误码
                                dismissLoading();
                                String errorCode = DataUtils.parseErrorCode(data);
                                if (!TextUtils.isEmpty(errorCode)) {//有错误码,提示
                                    showToast(errorCode);
                                    resetRequestCount();
                                }
                            }
                        } else {
                            // Empty failure data only hides loading.
                            dismissLoading();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void resetRequestCount() {
        super.resetRequestCount();
    }

    @Override
    public void showErrorMessage(String error) {
        super.showErrorMessage(error);
    }

    @Override
    public void sendOrderRequest(String method, Map<String, String> params) {
        super.sendOrderRequest(method, params);
    }

    @Override
    public void pollResponse(String ssid) {
        super.pollResponse(ssid);
    }

    @Override
    public void onRetreat(int position, OrderItem item) {//退菜,弹出输入数量的对话框
        // Open swipe menus are closed before the return dialog appears.
        listView.closeOpenedItems();//关闭所有的菜单Item
        // onConfirm uses this position to look at the rows right after it for combo sub-items.
        selectedPosition = position;
        if (popupMenu == null) {
            popupMenu = new RetreatDialog(this);
        }
        popupMenu.showWithItem("退菜", item);
    }

    @Override
    public void onRemind(int position, OrderItem item) {//催菜
        listView.closeOpenedItems();//关闭所有的菜单Item
        // Other tasks are cleared so that onRetry repeats this reminder.
        cancelTasks();
        billTask = new ReminderTask(this);
        billTask.setTableAndDesc(tableName, item.desc);
        billTask.startReminder();
    }

    private void cancelTasks() {
        // Only drops the references, so onRetry no longer picks an earlier task.
        receiptPrintTask = null;
        ticketPrintTask = null;
        billTask = null;
        submitTask = null;
        queryTask = null;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Retries the first task still set, checked in this fixed order; when none is set, the
        // base class's retryCurrentTask runs.
        if (receiptPrintTask != null) {
            receiptPrintTask.retryLast();
        } else if (ticketPrintTask != null) {
            ticketPrintTask.retryLastRequest();
        } else if (billTask != null) {
            billTask.retryLast();
        } else if (submitTask != null) {
            submitTask.retryRequest();
        } else if (queryTask != null) {
            queryTask.retry();
        } else {
            retryCurrentTask();
        }
    }

    /**
     * 确认退菜;套餐主项连同其后的子项一起退
     */
    @Override
    public void onConfirm(String quantity, String c_comment, OrderItem item) {
        // !(d > 0) rejects NaN as well as zero and negative values.
        double d = DataUtils.safeParseDouble(quantity);
        if (!(d > 0)) {
            showToast("输入的数量必须大于0");
            return;
        }

        List<Tr_billdetail> billDetailList = new ArrayList<>();
        Tr_billdetail billdetail = new Tr_billdetail();
        billdetail.c_id = item.id;//菜品ID
        billdetail.c_desc = item.desc;
        // The entered text is sent as-is with a minus sign, e.g. "2" becomes "-2". Only values
        // above zero pass the check above.
        billdetail.f_quant = "-" + quantity;//退菜数量为负值
        billdetail.f_price = item.price;//单价
        billdetail.c_table = tableName;
        billdetail.i_std = item.std;//与点菜同,1-主项，2-子项
        billdetail.c_comment = c_comment;//退菜原因
        billdetail.i_num = DataUtils.safeParseInt(item.num);
        billDetailList.add(billdetail);
        //套餐主项需要连同子项一起退
        if ("1".equals(item.std) && orderItems != null && orderItems.size() > selectedPosition) {
            for (int i = selectedPosition + 1; i < orderItems.size(); i++) {
                if ("2".equals(orderItems.get(i).std)) {
                    Tr_billdetail billdetail1 = new Tr_billdetail();
                    billdetail1.c_id = orderItems.get(i).id;//菜品ID
                    billdetail1.f_quant = "-" + orderItems.get(i).quantity;//退菜数量为负值
                    billdetail1.f_price = orderItems.get(i).price;//单价
                    billdetail1.c_table = tableName;
                    billdetail1.i_std = orderItems.get(i).std;//与点菜同,1-主项，2-子项
                    billdetail1.i_num = DataUtils.safeParseInt(orderItems.get(i).num);
                    billDetailList.add(billdetail1);
                } else {
                    break;
                }
            }
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("TB", tableName);
        paramMap.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        paramMap.put("DESC", item.desc);//菜品名
        // SNO is the current time in milliseconds.
        paramMap.put("SNO", ""+System.currentTimeMillis());
        // Every detail row, main item and sub-items, goes into one DCDATA text.
        paramMap.put("DCDATA", DataUtils.buildBillDetailsWithNumText(billDetailList));
        paramMap.put("UID", DeviceUtils.getUid());
        paramMap.put("IMEI", DeviceUtils.getImei(this));
        paramMap.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        paramMap.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        // The entered quantity is kept in a field and is also handed to the task together with the
        // item.
        this.quantity = quantity;
        submitTask = new OrderTask(this);
        submitTask.setDetails(paramMap);
        submitTask.setOrder(item,quantity);
        submitTask.submit();
    }
}
