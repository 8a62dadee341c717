/*
 * Shows which device type the terminal is set to use for three functions (union pay, printing and
 * card reading) and lets the user change it. The chosen type is stored under the
 * "sp_save_equipment_type" preference. On start and after each pick in the selection dialog,
 * refreshDeviceTypeTexts reads that preference back and repaints all three rows from it. Every row
 * opens the same dialog instance, so a pick from any row replaces the single stored type rather
 * than setting that row alone.
 */
package com.zalrilio.hotel.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.PosTypeDialog;

/**
 * SDK类型选择
 */
public class SDKTypeActivity extends TaiUActivity implements View.OnClickListener {

    /**
     * Created in initViews with its listener attached, then reused by every row click in onClick.
     */
    private PosTypeDialog deviceTypeDialog; //设备类型选择弹窗

    /**
     * These three fields are filled only through setDeviceTypeText, so their colour always follows
     * the type they show.
     */
    private TextView unionPayTypeText; // 银联设备类型
    private TextView printTypeText; // 打印设备类型
    private TextView cardTypeText; // 读卡设备类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_type_layout);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.str_pos_type);
        titleText.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        unionPayTypeText = findViewById(R.id.tv_sdk_union_pay_type);
        printTypeText = findViewById(R.id.tv_sdk_print_type);
        cardTypeText = findViewById(R.id.tv_sdk_card_type);
        findViewById(R.id.ll_sdk_union_pay_type).setOnClickListener(this);
        findViewById(R.id.ll_sdk_print_type).setOnClickListener(this);
        findViewById(R.id.ll_sdk_card_type).setOnClickListener(this);
        // Runs before the dialog exists, so the rows reflect the stored type as soon as the screen
        // opens.
        refreshDeviceTypeTexts();
        // Despite its name, this only builds the dialog and attaches the listener; it is shown
        // later from onClick.
        showDeviceTypeDialog();
    }

    // 根据设备类型设置文本颜色和文字
    private void setDeviceTypeText(TextView targetText, DeviceUtils.DeviceType type) {
        targetText.setText(type.getType());
        if (type == DeviceUtils.DeviceType.OTHER) {
            targetText.setTextColor(ContextCompat.getColor(this, R.color.color_gray_999999));
        } else {
            targetText.setTextColor(ContextCompat.getColor(this, R.color.color_12b7f5));
        }
    }

    /**
     * 设备类型选择弹窗初始化
     */
    private void showDeviceTypeDialog() {
        // Built once here with -1; onClick later passes the row's own value to showWithType.
        deviceTypeDialog = new PosTypeDialog(this, -1);
        deviceTypeDialog.setListener(new PosTypeDialog.PosTypeListener() {
            @Override
            public void onPosTypeSelected(DeviceUtils.DeviceType type) {
                //更新本地存储的设备类型
                TaiUSP.getInstance().putPreferencesVal("sp_save_equipment_type", type.getType());
                refreshDeviceTypeTexts();
            }
        });
    }

    private void refreshDeviceTypeTexts() {
        // A value that matches none of the branches below ends in the last one, which shows OTHER
        // on all three rows.
        String preferencesVal = TaiUSP.getInstance().getPreferencesVal("sp_save_equipment_type", "");
        if (DeviceUtils.DeviceType.LKL.getType().equals(preferencesVal)) {
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.LKL);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.LKL);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.LKL);
        } else if (DeviceUtils.DeviceType.LCSW.getType().equals(preferencesVal)) {
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.LCSW);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.LCSW);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.LCSW);
        } else if (DeviceUtils.DeviceType.JICAI.getType().equals(preferencesVal)) {
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.OTHER);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.JICAI);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.OTHER);
        } else if (DeviceUtils.DeviceType.LIANDI_A8.getType().equals(preferencesVal)) { // 当前设备类型是否为-联迪A8
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.LIANDI_A8);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.LIANDI_A8);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.LIANDI_A8);
        } else if (DeviceUtils.DeviceType.XDL.getType().equals(preferencesVal)) {
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.XDL);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.XDL);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.XDL);
        } else if (DeviceUtils.DeviceType.SUNMI.getType().equals(preferencesVal)) { // 当前设备类型是否为-商米
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.OTHER);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.SUNMI);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.OTHER);
        } else {
            setDeviceTypeText(unionPayTypeText, DeviceUtils.DeviceType.OTHER);
            setDeviceTypeText(printTypeText, DeviceUtils.DeviceType.OTHER);
            setDeviceTypeText(cardTypeText, DeviceUtils.DeviceType.OTHER);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each row shows the shared dialog with its own value: 1 for union pay, 2 for print, 3 for
        // card.
        switch (v.getId()) {
            case R.id.ll_sdk_card_type:
                if (deviceTypeDialog == null) {
                    deviceTypeDialog = new PosTypeDialog(this, 3);
                }
                deviceTypeDialog.showWithType(3);
                break;
            case R.id.ll_sdk_print_type:
                if (deviceTypeDialog == null) {
                    deviceTypeDialog = new PosTypeDialog(this, 2);
                }
                deviceTypeDialog.showWithType(2);
                break;
            case R.id.ll_sdk_union_pay_type:
                if (deviceTypeDialog == null) {
                    deviceTypeDialog = new PosTypeDialog(this, 1);
                }
                deviceTypeDialog.showWithType(1);
                break;
        }
    }
}
