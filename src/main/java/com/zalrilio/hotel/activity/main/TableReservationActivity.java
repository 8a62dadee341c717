package com.zalrilio.hotel.activity.main;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.pickerview.TimePickerView;
import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.adapter.DropEditAdapter;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrServ;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.DropEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableReservationActivity extends TaiUActivity implements View.OnClickListener{
    private TimePickerView timePicker;
    private TextView mealTimeView; // 就餐时间
    private TextView saveView; // 保存

    private EditText guestNameEdit; // 顾客姓名
    private EditText phoneEdit; // 电话
    private DropEditText sellerEdit; // 营销员
    private RadioGroup vipGroup; // vip group

    private String tableName; // 餐台
    private String sessionId; // 订单提交session id
    private int vipType; // vip类型 0不是vip； 1是vip

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_reservation_layout);

        initTitleBar();

        initViews();

        initTimePicker();

        initSellerAndVip();
    }

    private void initTitleBar() {
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_title);
        tableName = getIntent().getStringExtra("c_table");
        titleView.setText(tableName);
    }

    private void initViews() {
        mealTimeView = findViewById(R.id.tv_meal_time);
        mealTimeView.setOnClickListener(this);

        guestNameEdit = findViewById(R.id.et_consumer);
        phoneEdit = findViewById(R.id.ed_telphone);

        saveView = findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
    }

    // 初始化营销员 和 vip
    private void initSellerAndVip() {
        sellerEdit = findViewById(R.id.dropEdit_seller);
        sellerEdit.setHint("请选择营销员");

        DropEditAdapter dropEditAdapter = new DropEditAdapter(this);
        sellerEdit.setAdapter(dropEditAdapter);

        DaoTrServ daoTrServ = new DaoTrServ();
        List<String> sellerList = daoTrServ.queryAllCPosi("营销员");
        if(null != sellerList && !sellerList.isEmpty()) {
            dropEditAdapter.setItems(sellerList);
        }

        vipGroup = findViewById(R.id.rg_vip_type);
        vipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if(id == R.id.rb_is_vip) {
                    vipType = 1;
                } else if(id == R.id.rb_no_vip) {
                    vipType = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.tv_meal_time: {
                DensityUtils.hideSoftInput(this, mealTimeView);
                if(timePicker!=null&&!timePicker.e()){
                    timePicker.d();
                }
            }
            break;
            case R.id.tv_save: {
                submitReservation();
            }
            break;
        }
    }

    // 提交订单
    private void submitReservation() {
        if(TextUtils.isEmpty(guestNameEdit.getText().toString())) {
            Toast.makeText(this, "顾客姓名不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(mealTimeView.getText().toString())) {
            Toast.makeText(this, "就餐时间不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> orderArgs = new HashMap<>();
        orderArgs.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        orderArgs.put("TB", tableName);
        orderArgs.put("GNAME", guestNameEdit.getText().toString());
        orderArgs.put("TEL", phoneEdit.getText().toString());
        orderArgs.put("TM", mealTimeView.getText().toString());
        orderArgs.put("SAL", sellerEdit.getText().toString());
        orderArgs.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        orderArgs.put("VIP", vipType + "");
        orderArgs.put("UID", DeviceUtils.getUid());
        orderArgs.put("IMEI", DeviceUtils.getImei(this));
        orderArgs.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        orderArgs.put("VERNAME", AppInfoUtils.getVersionName(this, false));

        sendOrderRequest("KEEPTB", orderArgs);
    }

    private void initTimePicker() {
        // 选择时间
        timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        timePicker.a(false);
        timePicker.b(true);
        // 时间选择后回调
        timePicker.a(new TimePickerView.a() {
            @Override
            public void a(Date time) {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
                String str = df.format(time);
                mealTimeView.setText(str);
            }
        });
    }

    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse response) {
        switch (task.getPriority()) {
            case 1: {
                if(response.isSuccess()) {
                    String response_data = (String) response.getData();
                    if(!TextUtils.isEmpty(response_data) && response_data.contains("RT=1")) {
                        // 响应内容包含sessionId, 开始查询结果
                        sessionId = (String) DataUtils.parseParams(response_data).get("SSID");
                        pollResponse(sessionId);
                    }
                } else {
                    String erroMsg = (String) response.getData();
                    if(!TextUtils.isEmpty(erroMsg)) {
                        showProgressMessage(DataUtils.parseErrorCode(erroMsg));
                    } else {
                        showProgressMessage("");
                    }
                    dismissLoading();
                }
            }
            break;
            case 2: {
                if(response.isSuccess()) {
                    dismissLoading();

                    String responseMsg = DataUtils.parseErrorCode((String) response.getData());
                    if(!TextUtils.isEmpty(responseMsg)) {
                        showToast(responseMsg);
                    }
                    // 重置查询次数
                    resetRequestCount();

                    Map orderRet = DataUtils.parseParams((String) response.getData());
                    String tableNum = (String) orderRet.get("KEEPTB_B:\u0002TB");

                    DaoTrTable daoTrTable = new DaoTrTable();
                    long rows = daoTrTable.updateStatusByTable(tableNum, "RVFN");
                    if(rows!=-1){
                        EventBus.getDefault().post(new EventMessage(275, ""));
                        finish();
                    }
                } else {
                    // 查询次数达到上限, 结束查询
                    if(getRequestCount() * 300 == 7200) {
                        dismissLoading();
                        resetRequestCount();
                        showProgressMessage("");
                        return;
                    }
                    String response_data = (String) response.getData();
                    if(!TextUtils.isEmpty(response_data)) {
                        if(TextUtils.isEmpty((String) DataUtils.parseParams(response_data).get("RT"))){
                            // 继续轮询
                            pollResponse(sessionId);
                        } else {
                            // 得到最终结果, 结束查询流程
                            dismissLoading();
                            String erroMsg = DataUtils.parseErrorCode(response_data);
                            if(!TextUtils.isEmpty(erroMsg)) {
                                showToast(erroMsg);
                                // 重置查询次数
                                resetRequestCount();
                            }
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
            break;
            case 4: {
                response.isSuccess();
            }
            break;
        }
    }

    @Override
    public void sendOrderRequest(String order, Map<String, String> orderArgs) {
        super.sendOrderRequest(order, orderArgs);
    }

    @Override
    public void resetRequestCount() {
        super.resetRequestCount();
    }

    @Override
    public void pollResponse(String sessionId) {
        super.pollResponse(sessionId);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        retryCurrentTask();
    }
}
