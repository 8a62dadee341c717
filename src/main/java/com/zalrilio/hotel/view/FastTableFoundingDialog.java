/*
 * Shows a quick table-opening dialog that collects a table number, guest count, note and
 * dine-in/takeaway type, then starts FastOrderActivity. Callers use open(), which shows the dialog
 * before filling the table field because the views are only found in onCreate on first show. Every
 * click rereads the table number from the input, so typed text replaces the value given to open().
 * Fast order checks the bill tables for that table: with no bill or no detail rows it starts the
 * order with add type 0, otherwise FastOrderedDialog asks whether to add (1) or overwrite (2)
 * before the order is started.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.activity.main.ChooseKindsActivity;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.List;

/**
 * 快速开台弹窗
 */
public class FastTableFoundingDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for toasts, the input method service and starting activities; openChooseKinds also
     * casts it to TaiUFragmentActivity.
     */
    private Context context;
    /**
     * orderNo is only forwarded to FastOrderActivity as i_no, while tableNo is refreshed from
     * inputTable on every click.
     */
    private String tableNo, orderNo; //台号
    private EditText inputTable, inputNum, inputNote;
    private TextView chooseView, tsView, wmView;
    private View fastOrderLayout, cancelLayout;

    /**
     * "T" for the tv_order_ts choice and "O" for tv_order_wm, set only by setOrderType and sent as
     * c_fasttype.
     */
    private String orderType;

    public FastTableFoundingDialog(Context context) {
        super(context, R.style.dialog_custom);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fast_table_founding);
        initViews();
        // Widens the dialog to 88% of the display width, e.g. a 1080 px wide display gives (int)
        // 950.4 = 950 px.
        if (getWindow() != null) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            Point point = new Point();
            display.getSize(point);
            params.width = (int) (point.x * 0.88);
            getWindow().setAttributes(params);
        }
    }

    public void initViews() {
        inputTable = findViewById(R.id.et_input_table);
        inputNum = findViewById(R.id.et_input_num);
        inputNote = findViewById(R.id.et_input_note);
        chooseView = findViewById(R.id.tv_input_choose);
        tsView = findViewById(R.id.tv_order_ts);
        wmView = findViewById(R.id.tv_order_wm);
        fastOrderLayout = findViewById(R.id.ll_fast_order);
        cancelLayout = findViewById(R.id.ll_cancel);

        chooseView.setOnClickListener(this);
        tsView.setOnClickListener(this);
        wmView.setOnClickListener(this);
        fastOrderLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Dine-in ("T") is selected each time the views are built, so a new dialog always starts
        // there.
        setOrderType(true);
    }

    public void open(String tableNo, String orderNo) {
        // show() must come first: on the first call it runs onCreate, where inputTable is found,
        // so updateInputState would otherwise meet a null field.
        this.show();
        this.tableNo = tableNo;
        this.orderNo = orderNo;
        updateInputState();
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so every action uses the text currently in the field, even when
        // open() supplied a table number.
        tableNo = inputTable.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_input_choose: //选择菜系
                openChooseKinds();
                break;
            case R.id.tv_order_ts: //堂食
                setOrderType(true);
                break;
            case R.id.tv_order_wm: //外卖
                setOrderType(false);
                break;
            case R.id.ll_fast_order: //快速点餐
                queryTableTotal();
                // Runs after the query whatever it did, so the dialog also closes after the
                // empty-table toast.
                dismiss();
                break;
            case R.id.ll_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty table number is shown and locked, while an empty or null one clears the field
     * for typing; both paths hide the keyboard, the locked one with no flags.
     */
    private void updateInputState() {
        if (!TextUtils.isEmpty(tableNo)) {
            inputTable.setText(tableNo);
            inputTable.setEnabled(false);
            FastTableFoundingDialog.hideSoftInputNow(context, inputTable);
        } else {
            inputTable.setText("");
            inputTable.setEnabled(true);
            FastTableFoundingDialog.hideSoftInput(context, inputTable);
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
     */
    public static void hideSoftInput(Context context, View v) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Same call as hideSoftInput but with no flags, used when the table field has just been
     * locked.
     */
    public static void hideSoftInputNow(Context context, View v) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Needs a table number; the note goes out as c_cmthead, and only a returned intent carrying
     * c_cmthead replaces the note text, so any other result leaves it unchanged.
     */
    private void openChooseKinds() {
        if (TextUtils.isEmpty(tableNo)) {
            Toast.makeText(context, "请填写桌号", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, ChooseKindsActivity.class);
        intent.putExtra("c_table", tableNo);
        intent.putExtra("c_cmthead", inputNote.getText().toString().trim());
        intent.putExtra("INTENT_FROM_FAST_FOOD_KIND", true);
        // The cast throws ClassCastException unless the dialog was built with a
        // TaiUFragmentActivity.
        com.lib.activityutils.ActivityResultLauncher launcher = new com.lib.activityutils.ActivityResultLauncher((TaiUFragmentActivity) context);
        launcher.startForResult(intent, new com.lib.activityutils.ActivityResults.Callback() {
            @Override
            public void onResult(int i, Intent intent) {
                if (intent != null) {
                    String result = intent.getStringExtra("c_cmthead");
                    if (result != null) {
                        inputNote.setText(result);
                    }
                }
            }
        });
    }

    private void setOrderType(boolean isTs) {
        if (isTs) {
            tsView.setSelected(true);
            wmView.setSelected(false);
            orderType = "T";
        } else {
            tsView.setSelected(false);
            wmView.setSelected(true);
            orderType = "O";
        }
    }

    /**
     * Trace: with a bill on the table and detail rows of quantity 2, 1.5, and 3 with packageType
     * "1", num is 2 + 1.5 = 3.5 and the prompt is shown instead of starting directly.
     */
    private void queryTableTotal() {
        if (TextUtils.isEmpty(tableNo)) {
            Toast.makeText(context, "请填写桌号", Toast.LENGTH_SHORT).show();
            return;
        }
        DaoTrBill daoTrBill = new DaoTrBill();
        List<Tr_bill> list = daoTrBill.queryByc_table(tableNo);
        if (list == null || list.isEmpty()) { //原桌没有点过菜
            startFastOrder(0);
        } else {//桌有点过菜的，手动判断数量
            DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
            List<Tr_billdetail> queryList = daoTrBillDetail.queryByTable(tableNo);
            if (queryList == null || queryList.isEmpty()) {
                startFastOrder(0);
            } else {
                double num = 0; //已点的总数
                for (Tr_billdetail detail : queryList) {
                    // Rows whose packageType is "1" are left out of the ordered count.
                    if (!"1".equals(detail.packageType)) {
                        num += DataUtils.safeParseDouble(detail.f_quant);
                    }
                }
                // The sum's string form, such as "3.5" or "3.0", goes through
                // DataUtils.trimTrailingZeros before being shown.
                promptOrderAction(DataUtils.trimTrailingZeros("" + num));
            }
        }
    }

    /**
     * addType is 0 when nothing was ordered, otherwise the value chosen in FastOrderedDialog; the
     * guest count and note are sent as trimmed text, possibly empty.
     */
    private void startFastOrder(int addType) {
        Intent intent = new Intent(context, FastOrderActivity.class);
        intent.putExtra("c_table", tableNo);
        intent.putExtra("c_fast_order_num", inputNum.getText().toString().trim());
        intent.putExtra("c_fast_ordered_add_type", addType);
        intent.putExtra("c_fast_ordered_cmread", inputNote.getText().toString().trim());
        intent.putExtra("i_no", orderNo);
        intent.putExtra("c_fast_order", true);
        intent.putExtra("c_fasttype", orderType);
        context.startActivity(intent);
    }

    private void promptOrderAction(String tip) {
        FastOrderedDialog orderedDialog = new FastOrderedDialog(context);
        orderedDialog.setListener(new FastOrderedDialog.OnFastOrderActionListener() {
            @Override
            public void onAction(int addType) {
                // Only 1 and 2 start an order; any other value does nothing. For 2 the table's
                // detail rows are deleted first, so the new order starts from nothing.
                if (addType == 1) {
                    startFastOrder(addType);
                } else if (addType == 2) {//覆盖
                    DaoTrBillDetail daoTrBillDetail = new DaoTrBillDetail();
                    daoTrBillDetail.deleteByTableNum(tableNo);
                    startFastOrder(addType);
                }
            }
        });
        // The tip is the ordered total built in queryTableTotal.
        orderedDialog.showOrderedTable(tableNo, tip);
    }
}
