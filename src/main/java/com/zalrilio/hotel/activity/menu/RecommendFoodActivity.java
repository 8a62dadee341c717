/*
 * Lists recommended dishes in a RecyclerView, first from locally stored Tr_cataprom rows and then,
 * on demand, from the server. The search title button sends a CATAPROM request. The reply handler
 * reads a session id from the first answer and polls with it until a table arrives. saveList then
 * writes that table to the local store and hands it to the adapter. loadData creates the DAO that
 * saveList later clears and fills, so loading must come before any search.
 */
package com.zalrilio.hotel.activity.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.menu.adapter.DividerItemDecoration;
import com.zalrilio.hotel.activity.menu.adapter.RecommendFoodAdapter;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrCataprom;
import com.zalrilio.hotel.db.model.Tr_cataprom;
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
 * 推荐菜查询界面
 */
public class RecommendFoodActivity extends TaiUActivity implements View.OnClickListener, RecommendFoodAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private TextView countText;
    private RecommendFoodAdapter adapter;
    /**
     * Session id from the SSID key of the first reply; each following poll in the exchange sends
     * it back.
     */
    private String ssid;
    /**
     * Created in loadData; saveList reuses it to clear and refill the stored recommendations.
     */
    DaoTrCataprom daoTrCataProm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_food_layout);

        initTitleBar();
        loadData();
    }

    /**
     * Wires the back arrow and turns the right-hand title text into a search button; both clicks
     * go to onClick.
     */
    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("推荐菜查询");

        TextView tv_search = findViewById(R.id.tv_right);
        tv_search.setText("查询");
        tv_search.setVisibility(View.VISIBLE);
        tv_search.setTextColor(getResources().getColor(R.color.color_12b7f5));
        tv_search.setOnClickListener(this);
    }

    /**
     * Reads the cached list without a network call; the count is set only when rows exist, but the
     * list is passed to the recycler view even when null or empty.
     */
    private void loadData() {
        countText = findViewById(R.id.tv_count_num);
        daoTrCataProm = new DaoTrCataprom();
        List<Tr_cataprom> listTrCataProm = daoTrCataProm.queryAll();
        if(listTrCataProm!=null&&!listTrCataProm.isEmpty()){
            countText.setText(getString(R.string.str_order_num, listTrCataProm.size() + ""));
        }
        initRecyclerView(listTrCataProm);
    }

    /**
     * Lays the items out vertically with a divider decoration and registers this activity as the
     * adapter's item-click listener.
     */
    private void initRecyclerView(List<Tr_cataprom> protrcataprom) {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecommendFoodAdapter(this, protrcataprom);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 1,
                ContextCompat.getColor(this, R.color.pub_color_six)));
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            // Starts a server query; the answer arrives later in onTaskResult.
            requestCataProm();
        }
    }

    /**
     * 保存推荐查询列表数据
     */
    private void saveList(LinkedHashMap<String, List<String>> list) {
        // The cache is deleted only inside the non-empty branch, so a null or empty table leaves
        // the stored rows, the list and the count unchanged. Each row needs at least six columns,
        // indices 0 to 5, passed in that order to Tr_cataprom.
        List<Tr_cataprom> tab = null;
        if (list != null && !list.isEmpty()) {
            tab = new ArrayList<>();
            daoTrCataProm.delete();
            for (Map.Entry<String, List<String>> entry : list.entrySet()) {
                List<String> item = entry.getValue();
                Tr_cataprom autxe=new Tr_cataprom(item.get(0), item.get(1), item.get(2), item.get(3), item.get(4), item.get(5));
                daoTrCataProm.insert(autxe);
                // The same object is stored and displayed, so the list shows exactly the rows just
                // saved.
                tab.add(autxe);
            }
        }
        if (tab != null && !tab.isEmpty()) {
            countText.setText(getString(R.string.str_order_num, tab.size() + ""));
            adapter.setItems(tab);
        }
    }

    /**
     * 推荐查询
     */
    private void requestCataProm() {
        // Sends a CATAPROM request with the saved login name and POS (empty string if never
        // saved), the device ids and the app version, with TB left empty.
        Map<String, String> params = new HashMap<>();
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        params.put("TB", "");
        params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        sendOrderRequest("CATAPROM", params);
    }

    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse response) {
        // Priority 1 handles the reply that opens the exchange and starts polling; priority 2
        // handles each poll reply until data or a status ends it.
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

    @Override
    public void onItemClick(int position, Tr_cataprom coupon) {

    }
}
