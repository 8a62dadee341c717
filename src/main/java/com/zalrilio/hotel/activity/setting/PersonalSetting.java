/*
 * Shows and edits four ordering preferences held in TaiUSP. Three rows each open a selection
 * dialog, which is built on the first tap and reused afterwards. Each dialog's callback writes the
 * chosen text under its key and copies it into the row's label. The single-modify checkbox writes
 * its state straight to its key on every change. Values are stored as the strings the dialogs
 * return, so the saved text is exactly what the label shows.
 */
package com.zalrilio.hotel.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.view.KeyboardTypeDialog;
import com.zalrilio.hotel.view.OrderDetailSettingDialog;
import com.zalrilio.hotel.view.OrderTypeDialog;

/**
 * 个性设置：点菜键盘、点菜页面、点菜弹窗和单独修改。
 * The keys and defaults are the ones FastOrderActivity and OrderSettings read.
 */
public class PersonalSetting extends TaiUActivity implements View.OnClickListener {

    private TextView keyboardTypeText; // 点菜键盘
    private TextView orderPageTypeText; // 点菜页面
    private TextView orderDialogText; // 点菜弹窗
    private CheckBox singleModifyCheck; // 单独修改

    /**
     * Each dialog is built on first use and kept for the activity's life, so its listener is
     * attached only once.
     */
    private KeyboardTypeDialog keyboardTypeDialog;
    private OrderTypeDialog orderTypeDialog;
    private OrderDetailSettingDialog orderDetailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_layout);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.personal_setting);
    }

    private void initViews() {
        keyboardTypeText = (TextView) findViewById(R.id.tv_keyboard_type);
        orderPageTypeText = (TextView) findViewById(R.id.tv_order_page_type);
        orderDialogText = (TextView) findViewById(R.id.tv_order_is_dialog);
        singleModifyCheck = (CheckBox) findViewById(R.id.cb_single_modify);
        findViewById(R.id.ll_keyboard_type).setOnClickListener(this);
        findViewById(R.id.ll_order_page_type).setOnClickListener(this);
        findViewById(R.id.ll_order_is_dialog).setOnClickListener(this);

        TaiUSP sp = TaiUSP.getInstance();
        // These defaults are only displayed when nothing has been stored yet; nothing is written
        // until the user picks a value.
        keyboardTypeText.setText(sp.getPreferencesVal("personal_setting_for_order_keyboard_type", "智能"));
        orderPageTypeText.setText(sp.getPreferencesVal("personal_setting_for_order_page_type", "默认"));
        orderDialogText.setText(sp.getPreferencesVal("personal_setting_for_order_is_dialog", "默认"));
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it back. The checkbox starts checked when the key is absent.
        singleModifyCheck.setChecked(sp.getPreferencesVal("sp_add_is_single_modify", true));
        singleModifyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TaiUSP.getInstance().putPreferencesVal("sp_add_is_single_modify", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_keyboard_type:
                showKeyboardTypeDialog();
                break;
            case R.id.ll_order_page_type:
                showOrderTypeDialog();
                break;
            case R.id.ll_order_is_dialog:
                showOrderDetailDialog();
                break;
        }
    }

    private void showKeyboardTypeDialog() {
        // The null check keeps a single dialog and listener; the same instance is shown on every
        // later tap.
        if (keyboardTypeDialog == null) {
            keyboardTypeDialog = new KeyboardTypeDialog(this);
            keyboardTypeDialog.setListener(new KeyboardTypeDialog.OnKeyboardTypeSelectedListener() {
                @Override
                public void onKeyboardTypeSelected(String keyboardType) {
                    // The choice is saved first and then shown, so the label matches the stored
                    // value.
                    TaiUSP.getInstance().putPreferencesVal("personal_setting_for_order_keyboard_type", keyboardType);
                    keyboardTypeText.setText(keyboardType);
                }
            });
        }
        keyboardTypeDialog.show();
    }

    private void showOrderTypeDialog() {
        if (orderTypeDialog == null) {
            orderTypeDialog = new OrderTypeDialog(this);
            orderTypeDialog.setListener(new OrderTypeDialog.OnOrderTypeSelectedListener() {
                @Override
                public void onOrderTypeSelected(String orderType) {
                    // Same pattern as the keyboard dialog, under the page-type key.
                    TaiUSP.getInstance().putPreferencesVal("personal_setting_for_order_page_type", orderType);
                    orderPageTypeText.setText(orderType);
                }
            });
        }
        orderTypeDialog.show();
    }

    private void showOrderDetailDialog() {
        if (orderDetailDialog == null) {
            orderDetailDialog = new OrderDetailSettingDialog(this);
            orderDetailDialog.setListener(new OrderDetailSettingDialog.OnOrderDetailSelectedListener() {
                @Override
                public void onOrderDetailSelected(String isDialog) {
                    // Same pattern again, under the dialog-mode key.
                    TaiUSP.getInstance().putPreferencesVal("personal_setting_for_order_is_dialog", isDialog);
                    orderDialogText.setText(isDialog);
                }
            });
        }
        orderDetailDialog.show();
    }
}
