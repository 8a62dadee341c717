/*
 * Shows the kitchen's out-of-stock list and refreshes it from the server on demand. On creation it
 * builds the list from locally stored Tr_cataend rows. Each row is matched by description to a
 * Tr_cata catalog row, which supplies the id and unit. Tapping the refresh title button sends a
 * CATAEND request. The reply handler takes a session id from the first answer and polls with it
 * until a table comes back, which saveList then writes over the stored rows and the on-screen
 * list. The DAO field is set in loadData and reused by saveList, so loading must happen first.
 */
package com.zalrilio.hotel.activity.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.activity.menu.adapter.OutOfStockAdapter;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.NetErrDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 厨房沽清列表界面
 */
public class ListOutOfStockActivity extends TaiUActivity implements View.OnClickListener {

    private ListView listView;
    private TextView countText;
    private OutOfStockAdapter adapter;
    /**
     * Session id taken from the SSID key of the first reply; every later poll in the same exchange
     * reuses it.
     */
    private String ssid;
    /**
     * Created in loadData and reused by saveList, so saveList depends on onCreate having run
     * loadData first.
     */
    DaoTrcataend daoTrCataEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outof_stock_layout);

        initTitleBar();
        loadData();
    }

    /**
     * Wires the back arrow and turns the right-hand title text into a refresh button; both clicks
     * go to onClick.
     */
    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("沽清列表");

        TextView tv_refresh = findViewById(R.id.tv_right);
        tv_refresh.setText("刷新沽清");
        tv_refresh.setVisibility(View.VISIBLE);
        tv_refresh.setTextColor(getResources().getColor(R.color.color_12b7f5));
        tv_refresh.setOnClickListener(this);
    }

    /**
     * Builds the initial list from the local cache only, without any network call.
     */
    private void loadData() {
        countText = findViewById(R.id.tv_count_num);
        listView = findViewById(R.id.listView);
        // 数据适配器
        adapter = new OutOfStockAdapter(this);
        listView.setAdapter(adapter);

        daoTrCataEnd=new DaoTrcataend();
        DaoTrCata auxCata = new DaoTrCata();
        List<Tr_cataend> listtr= daoTrCataEnd.queryAll();
        List<OrderItem> listOutOfStocks=new ArrayList<>() ;
        // With no stored rows the adapter stays empty and the count text keeps whatever the layout
        // gives it.
        if(listtr!=null&&!listtr.isEmpty()) {
            for (Tr_cataend outOfStock :listtr) {
                // Joins each out-of-stock row to the catalog by description; a row with no catalog
                // match is dropped, so 5 stored rows with 2 unmatched show 3 items.
                Tr_cata cata=auxCata.listByc_desc(outOfStock.c_desc);
                if(cata!=null) {
                    OrderItem orderItem = new OrderItem();
                    orderItem.id = cata.c_id;
                    orderItem.desc = outOfStock.c_desc;
                    orderItem.unit = cata.c_unit;
                    orderItem.quantity = outOfStock.f_quant;
                    listOutOfStocks.add(orderItem);
                }
            }
            adapter.setItems(listOutOfStocks);
            // The count uses the number of items built above.
            countText.setText(getString(R.string.str_order_num, listOutOfStocks.size() + ""));
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        // Starts a server refresh; the answer arrives later in onTaskResult.
        if (id == R.id.tv_right) {
            requestCataEnd();
        }

    }

    /**
     * Replaces the cached out-of-stock table with the server's table and redraws the list. The
     * delete runs before the emptiness check, so a null or empty table clears both the stored rows
     * and the view and shows a count of 0. Each row needs at least four columns: columns 1 and 3
     * are stored, and the whole row builds the displayed OrderItem.
     */
    private void saveList(LinkedHashMap<String, List<String>> list) {
        List<OrderItem> listOutOfStocks = null;
        daoTrCataEnd.delete();
        if (list != null && !list.isEmpty()) {
            listOutOfStocks = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : list.entrySet()) {
                List<String> item = entry.getValue();
                Tr_cataend auxEnd = new Tr_cataend(item.get(1) , item.get(3));
                daoTrCataEnd.insert(auxEnd);
                listOutOfStocks.add(new OrderItem(item));
            }
        }
        if (listOutOfStocks != null && !listOutOfStocks.isEmpty()) {
            countText.setText(getString(R.string.str_order_num, listOutOfStocks.size() + ""));
            adapter.setItems(listOutOfStocks);
        } else {
            countText.setText(getString(R.string.str_order_num, "0"));
            adapter.clear();
        }
    }

    /**
     * Sends a CATAEND request carrying the saved login name and POS (empty string if never saved),
     * the device ids and the app version, with TB left empty.
     */
    private void requestCataEnd() {
        Map<String, String> params = new HashMap<>();
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        params.put("TB", "");
        params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        sendOrderRequest("CATAEND", params);
    }

    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse response) {
        // Priority 1 handles the reply that opens the exchange and leads into polling; priority 2
        // handles each poll reply and repeats polling until data or a status arrives.
        int type = task.getPriority();
        switch (type) {
            case 1:
                if (response.isSuccess()) {
                    String res = (String) response.getData();
                    // Only a successful reply containing RT=1 yields the SSID and starts polling.
                    if (!TextUtils.isEmpty(res) && res.contains("RT=1")) {
                        Map<String, String> map = DataUtils.parseParams(res);
                        ssid = map.get("SSID");
                        pollResponse(ssid);
                    }
                } else {
                    // On failure the dialog shows the text parsed from the error code, or an empty
                    // message when the reply or its parse is empty.
                    String msg = (String) response.getData();
                    if (!TextUtils.isEmpty(msg)) {
                        final String str = DataUtils.parseErrorCode(msg);
                        if (!TextUtils.isEmpty(str)) {
                            new NetErrDialog(this).setMessage(str);
                        } else {
                            new NetErrDialog(this).setMessage("");
                        }
                    } else {
                        new NetErrDialog(this).setMessage("");
                    }
                    dismissLoading();
                }
                break;
            case 2:
                if (response.isSuccess()) {
                    dismissLoading();
                    // A successful poll can still carry an error text, which is toasted before the
                    // table is parsed and saved.
                    final String str = DataUtils.parseErrorCode((String) response.getData());
                    if (!TextUtils.isEmpty(str)) {
                        showToast(str);
                    }
                    resetRequestCount();
                    LinkedHashMap<String, List<String>> map = DataUtils.parseTable((String) response.getData());
                    saveList(map);
                } else {
                    // Polling stops once the attempt count is exactly 24, since 24 × 300 = 7200.
                    if (getRequestCount() * 300 == 7200) {// 超过最大重连次数
                        dismissLoading();
                        resetRequestCount();
                        return;
                    }
                    String res = (String) response.getData();
                    if (!TextUtils.isEmpty(res)) {
                        Map<String, String> map = DataUtils.parseParams(res);
                        // No RT key means the result is not ready yet, so it polls again with the
                        // same SSID; an RT value ends polling with a status.
                        if (TextUtils.isEmpty(map.get("RT"))) {
                            pollResponse(ssid);// 轮询等待查询结果
                        } else {
                            dismissLoading();
                            final String detail = DataUtils.parseErrorCode(res);
                            // The attempt count is reset here only when an error text could be
                            // parsed.
                            if (!TextUtils.isEmpty(detail)) {
                                showToast(detail);
                                resetRequestCount();
                            }
                        }
                    } else {
                        dismissLoading();
                    }
                }
                break;
        }
    }

    /**
     * These three overrides add no behaviour of their own and defer entirely to TaiUActivity.
     */
    @Override
    public void sendOrderRequest(String type, Map<String, String> params) {
        super.sendOrderRequest(type, params);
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
