/*
 * Confirmation dialog for moving one table to another or for merging tables. It reports the user's
 * choice over EventBus. showSwitchTable stores both table names, and the right button then posts
 * event 277 with the target name. showMergeMessage clears the names, and the right button then
 * posts event 278 only when mergeMode is 1. Both buttons dismiss the dialog. When both names are
 * set, both buttons also clear the saved "sp_switch_table_name" preference.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 转台 并台Dialog
 */
public class SwitchTableDialog extends Dialog implements View.OnClickListener{

    private TextView titleView;
    //转台
    private String fromTable;
    private String toTable;
    //为1时点击确定发送并台事件
    private int mergeMode;

    public SwitchTableDialog(Context context) {
        // The title view is looked up in onCreate, which runs on the first show(). The show
        // methods below therefore call show() before setting the title.
        super(context, R.style.dialog_order_merge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_switch_table_layout);
        titleView = (TextView) findViewById(R.id.tv_cdialog_title);
        Button leftButton = (Button) findViewById(R.id.btn_cdialog_left);
        Button rightButton =  (Button) findViewById(R.id.btn_cdialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cdialog_left:
                //将保存的转台信息清除
                if (TextUtils.isEmpty(fromTable) || TextUtils.isEmpty(toTable)){
                }else {
                    TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
                }
                break;
            case R.id.btn_cdialog_right:
                //关闭对话框，进行转台
                if (TextUtils.isEmpty(fromTable) || TextUtils.isEmpty(toTable)){
                    // mergeMode is never reset by showSwitchTable. If a switch is shown with an
                    // empty name after a merge with mode 1, this branch still posts the merge
                    // event.
                    if (mergeMode == 1){
                        //并台
                        EventBus.getDefault().post(new EventMessage(278));
                    }
                }else {
                    EventBus.getDefault().post(new EventMessage(277, toTable));
                    TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
                }
                break;
        }
        // Reached for every click, including ids that match neither case, so any click closes the
        // dialog.
        this.dismiss();
    }

    /**
     * 转台
     * @param fromName
     * @param toName
     */
    public void showSwitchTable(String fromName,String toName){
        this.show();
        titleView.setText("确定"+fromName+"转入"+toName+"？");
        // Both names must be non-empty for the right button to post the switch event. They are
        // cleared by showMergeMessage, so a later merge on the same instance takes the merge
        // branch.
        this.fromTable = fromName;
        this.toTable = toName;
    }

    /**
     * 并台
     * @param contentString
     * @param mergeMode
     */
    public void showMergeMessage(String contentString,int mergeMode){
        this.show();
        this.mergeMode = mergeMode;
        this.fromTable = null;
        this.toTable = null;
        titleView.setText(contentString);
    }
}
