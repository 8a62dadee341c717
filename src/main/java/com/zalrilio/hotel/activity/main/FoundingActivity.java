package com.zalrilio.hotel.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.CaptureLauncher;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.adapter.DropEditAdapter;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrCustype;
import com.zalrilio.hotel.db.dao.DaoTrServ;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.FixGnumTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.DropEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class FoundingActivity extends TaiUActivity implements View.OnClickListener {

    private final int REQUEST_CODE_SAO = 281;

    private ImageView scanButton;
    private DropEditText peopleNumInput;
    private DropEditText sellerInput, serverInput;
    private EditText customerInput;
    private DropEditText consumerTypeInput;
    private RadioGroup memberTypeGroup;
    private LinearLayout memberLayout;
    private EditText memberCardInput;
    private TextView foundButton;
    private String tableNo;
    private boolean isUpdateMode;
    /**
     * 0-普通会员，1-会员卡会员，2云会员
     */
    private int memberType = 0;
    private String ssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_founding_layout);
        isUpdateMode = getIntent().getBooleanExtra("INTENT_IS_UPDTE_TABLE", false);
        initTitleBar();
        initViews();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        switch (event.id) {
            case 272:
                finish();
                break;
            case REQUEST_CODE_SAO:
                String scanResult = (String) event.data;
                if (scanResult != null) {
                    memberCardInput.setText(scanResult);
                }
                break;
            default:
                break;
        }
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

    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(tableNo = getIntent().getStringExtra("c_table"));
    }

    private void initViews() {
        scanButton = (ImageView) findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        peopleNumInput = (DropEditText) findViewById(R.id.dropEdit_peopleNum);
        if (isUpdateMode) {
            peopleNumInput.setText(getIntent().getStringExtra("c_table_person_num"));
        } else {
            peopleNumInput.setText("2");
        }
        DropEditAdapter peopleAdapter = new DropEditAdapter(this);
        peopleNumInput.setAdapter(peopleAdapter);
        List<String> peopleList = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            peopleList.add(i + "");
        }
        peopleAdapter.setItems(peopleList);
        customerInput = (EditText) findViewById(R.id.et_customer);
        memberCardInput = (EditText) findViewById(R.id.et_member_card);
        foundButton = (TextView) findViewById(R.id.tv_founding);
        foundButton.setOnClickListener(this);
        foundButton.setText(isUpdateMode ? "修改" : "开台");
        // 营销员
        sellerInput = (DropEditText) findViewById(R.id.dropEdit_seller);
        sellerInput.setHint("请选择营销员");
        DropEditAdapter marketerAdapter = new DropEditAdapter(this);
        sellerInput.setAdapter(marketerAdapter);

        DaoTrServ serv = new DaoTrServ();
        List<String> sellerList = serv.queryAllCPosi("营销员");
        if (sellerList != null && !sellerList.isEmpty()) {
            marketerAdapter.setItems(sellerList);
        }
        // 服务员
        serverInput = (DropEditText) findViewById(R.id.dropEdit_server);
        serverInput.setHint("请选择服务员");
        DropEditAdapter serverAdapter = new DropEditAdapter(this);
        serverInput.setAdapter(serverAdapter);

        List<String> serverList = serv.queryAllCPosi("服务员");
        if (serverList != null && !serverList.isEmpty()) {
            serverAdapter.setItems(serverList);
        }
        // 客户类型
        consumerTypeInput = (DropEditText) findViewById(R.id.dropEdit_consumer);
        consumerTypeInput.setHint("请选择客户类型");
        consumerTypeInput.setEditable(false);
        DropEditAdapter consumerAdapter = new DropEditAdapter(this);
        consumerTypeInput.setAdapter(consumerAdapter);
        DaoTrCustype db = new DaoTrCustype();
        List<String> consumerTypeNameList = db.queryAllCId();
        if (consumerTypeNameList != null && !consumerTypeNameList.isEmpty()) {
            consumerAdapter.setItems(consumerTypeNameList);
        }
        memberTypeGroup = (RadioGroup) findViewById(R.id.rg_member_type);
        memberLayout = (LinearLayout) findViewById(R.id.ll_memeber);
        findViewById(R.id.rb_member_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberType == 1) {
                    memberType = 0;
                    memberTypeGroup.clearCheck();
                } else {
                    memberType = 1;
                    memberTypeGroup.check(R.id.rb_member_card);
                }
            }
        });
        findViewById(R.id.rb_cloud_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberType == 2) {
                    memberType = 0;
                    memberTypeGroup.clearCheck();
                } else {
                    memberType = 2;
                    memberTypeGroup.check(R.id.rb_cloud_member);
                }
            }
        });
        memberType = 0;
        memberTypeGroup.clearCheck();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                CaptureLauncher.getInstance(this).startScan(REQUEST_CODE_SAO);
                break;
            case R.id.tv_founding:
                submitFounding();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse result) {
        switch (task.getPriority()) {
            case 1:
                if (result.isSuccess()) {
                    String reponseOut = (String) result.getData();
                    if (!TextUtils.isEmpty(reponseOut) && reponseOut.contains("RT=1")) {
                        Map<String, String> kv = DataUtils.parseParams(reponseOut);
                        ssid = kv.get("SSID");
                        pollResponse(ssid);
                    }
                } else {
                    String responseValue = (String) result.getData();
                    if (!TextUtils.isEmpty(responseValue)) {
                        String frequencyMsg = DataUtils.parseErrorCode(responseValue);
                        showProgressMessage(frequencyMsg);
                    } else {
                        showProgressMessage("");
                    }
                    dismissLoading();
                }
                break;
            case 2:
                if (result.isSuccess()) {
                    dismissLoading();
                    String successResult = (String) result.getData();
                    String frequencyMsg = DataUtils.parseErrorCode(successResult);
                    if (!TextUtils.isEmpty(frequencyMsg)) {
                        showToast(frequencyMsg);
                    }
                    resetRequestCount();
                    Map<String, String> dataMap = DataUtils.parseParams(successResult);
                    String c_table = dataMap.get("OPEN_B:\u0002TB");
                    String ino = dataMap.get("INO");
                    DaoTrTable tableDb = new DaoTrTable();
                    // 修改本地数据 更新台位状态
                    int updateCode = tableDb.updateStatusByIno(c_table, ino, "UNFN");
                    if (updateCode != -1) {
                        EventBus.getDefault().post(new EventMessage(275, ""));
                        Intent orderIntent = new Intent(FoundingActivity.this, FastOrderActivity.class);
                        orderIntent.putExtra("c_table", c_table);
                        orderIntent.putExtra("i_no", ino);
                        startActivity(orderIntent);
                        finish();
                    }
                } else {
                    if (getRequestCount() * 300 == 7200) {
                        dismissLoading();
                        resetRequestCount();
                        showProgressMessage("");
                        return;
                    }
                    String responseValue = (String) result.getData();
                    if (!TextUtils.isEmpty(responseValue)) {
                        Map<String, String> pollKVResponse = DataUtils.parseParams(responseValue);
                        String value = pollKVResponse.get("RT");
                        if (TextUtils.isEmpty(value)) {
                            pollResponse(ssid);
                        } else {
                            dismissLoading();
                            String frequencyMsg = DataUtils.parseErrorCode(responseValue);
                            if (!TextUtils.isEmpty(frequencyMsg)) {
                                showToast(frequencyMsg);
                                resetRequestCount();
                            }
                        }
                    } else {
                        dismissLoading();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitFounding() {

        if (TextUtils.isEmpty(tableNo)) {
            Toast.makeText(this, "台号不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(peopleNumInput.getText().toString())) {
            Toast.makeText(this, "人数不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (memberType != 0 && TextUtils.isEmpty(memberCardInput.getText().toString())) {
            Toast.makeText(this, "会员卡号不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("TB", tableNo);
        if (isUpdateMode) {
            paramsMap.put("GNUM", peopleNumInput.getText().toString());
        } else {
            paramsMap.put("NUM", peopleNumInput.getText().toString());
        }
        paramsMap.put("GNAME", customerInput.getText().toString());
        paramsMap.put("GTYPE", consumerTypeInput.getText().toString());
        paramsMap.put("SAL", sellerInput.getText().toString());
        paramsMap.put("SERV", serverInput.getText().toString());
        paramsMap.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        paramsMap.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        paramsMap.put("UID", DeviceUtils.getUid());
        paramsMap.put("IMEI", DeviceUtils.getImei(this));
        paramsMap.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        paramsMap.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        if (memberType != 0) {
            switch (memberType) {
                case 1:
                    paramsMap.put("CARDTYPE", "C");
                    paramsMap.put("CARDIN", memberCardInput.getText().toString());
                    break;
                case 2:
                    paramsMap.put("CARDTYPE", "V");
                    paramsMap.put("CARDIN", memberCardInput.getText().toString());
                    break;
                default:
                    break;
            }
        }
        if (isUpdateMode) {
            FixGnumTask task = new FixGnumTask(this);
            task.setExtraParams(paramsMap);
            task.submit();
        } else {
            sendOrderRequest("OPEN", paramsMap);
        }
    }

    @Override
    public void sendOrderRequest(String action, Map<String, String> params) {
        super.sendOrderRequest(action, params);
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
    public void onRequestComplete() {
        super.onRequestComplete();
        cancelRequest();
    }
}
