/*
 * Shows a menu of five bill actions for one table, plus a cancel row. When it is created, it
 * queries the two bill-detail tables by table name and enables or greys each action depending on
 * which tables hold records. A click on any row passes the matching EnumSideDishesType to the
 * listener, if one is set, and then closes the dialog. The listener is read only at click time, so
 * setListener works before or after show.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail2;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_billdetail2;

import java.util.List;

public class SideDishesDialog extends Dialog implements View.OnClickListener {
    /**
     * Each clickable row pairs with the text view below that is greyed when the row is disabled;
     * cancelLayout has no text view and is never disabled.
     */
    private LinearLayout readLayout, onlySaveLayout, saveAndPrintLayout, printerLayout, cancelLayout, deleteLayout;
    private TextView readText, onlySaveText, saveAndPrintText, printerText, deleteText;
    private OnTypeSelectedListener listener;
    private Context context;
    /**
     * Table whose bill-detail records decide which actions are enabled.
     */
    private String tableName;
    /**
     * Whether each table's query returned at least one record, set in refreshButtons.
     */
    private boolean hasBillDetail, hasBillDetail2;

    /**
     * Codes 1 to 5 passed to the listener; getType exposes the number, e.g. CODE_PRINT gives 4.
     */
    public enum EnumSideDishesType {
        CODE_READ(1), CODE_ONLY_SAVE(2), CODE_SAVE_AND_PRINT(3), CODE_PRINT(4), CODE_DELETE(5);
        
        private final int type;
        EnumSideDishesType(int type) {
            this.type = type;
        }
        public int getType() {
            return type;
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(EnumSideDishesType type);
    }

    /**
     * Only stores the arguments; views and database queries wait until onCreate, which runs when
     * the dialog is first shown.
     */
    public SideDishesDialog(Context context, String tableName) {
        super(context, R.style.dialog_float_up);
        this.context = context;
        this.tableName = tableName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_side_dishes);

        readLayout = (LinearLayout) findViewById(R.id.ll_tv_read);
        onlySaveLayout = (LinearLayout) findViewById(R.id.ll_tv_only_save);
        saveAndPrintLayout = (LinearLayout) findViewById(R.id.ll_tv_save_and_print);
        printerLayout = (LinearLayout) findViewById(R.id.ll_tv_printer);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_tv_delete);

        readText = (TextView) findViewById(R.id.tv_read);
        onlySaveText = (TextView) findViewById(R.id.tv_only_save);
        saveAndPrintText = (TextView) findViewById(R.id.tv_save_and_print);
        printerText = (TextView) findViewById(R.id.tv_printer);
        deleteText = (TextView) findViewById(R.id.tv_delete);

        readLayout.setOnClickListener(this);
        onlySaveLayout.setOnClickListener(this);
        saveAndPrintLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        printerLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        // 设置Dialog显示在屏幕底部
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Tapping outside dismisses without calling the listener, the same as the cancel row.
        setCanceledOnTouchOutside(true);
        // 刷新按钮状态
        refreshButtons();
    }

    /**
     * Runs both queries on the UI thread because it is called from onCreate. There are four cases:
     * both tables have rows, so all five actions are enabled; only the first table, so the two
     * save actions are enabled and read, delete and print are greyed; only the second table, the
     * reverse; neither table, all greyed.
     */
    private void refreshButtons() {
        List<Tr_billdetail> billDetails = new DaoTrBillDetail().queryByTable(tableName);
        // The null check comes first, so a null result counts as no records instead of throwing.
        hasBillDetail = (billDetails != null && !billDetails.isEmpty());
        List<Tr_billdetail2> billDetails2 = new DaoTrBillDetail2().queryByTable(tableName);
        hasBillDetail2 = (billDetails2 != null && !billDetails2.isEmpty());
        
        if (hasBillDetail) {
            if (hasBillDetail2) {
                // 全部可用
                readLayout.setEnabled(true);
                // A null background clears any grey selector on this row.
                readLayout.setBackgroundDrawable(null);
                onlySaveLayout.setEnabled(true);
                onlySaveLayout.setBackgroundDrawable(null);
                saveAndPrintLayout.setEnabled(true);
                saveAndPrintLayout.setBackgroundDrawable(null);
                deleteLayout.setEnabled(true);
                deleteLayout.setBackgroundDrawable(null);
                printerLayout.setEnabled(true);
                printerLayout.setBackgroundDrawable(null);
            } else {
                // 查看、删除、打印灰掉
                readLayout.setEnabled(false);
                // Disabled rows get the grey selector and grey text, and a disabled view does not
                // deliver clicks to onClick.
                readLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                readText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                onlySaveLayout.setEnabled(true);
                onlySaveLayout.setBackgroundDrawable(null);
                saveAndPrintLayout.setEnabled(true);
                saveAndPrintLayout.setBackgroundDrawable(null);
                deleteLayout.setEnabled(false);
                deleteLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                deleteText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                printerLayout.setEnabled(false);
                printerLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                printerText.setTextColor(context.getResources().getColor(R.color.grey_secound));
            }
        } else {
            if (hasBillDetail2) {
                // 查看、删除、打印可用
                readLayout.setEnabled(true);
                readLayout.setBackgroundDrawable(null);
                onlySaveLayout.setEnabled(false);
                onlySaveLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                onlySaveText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                saveAndPrintLayout.setEnabled(false);
                saveAndPrintLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                saveAndPrintText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                deleteLayout.setEnabled(true);
                deleteLayout.setBackgroundDrawable(null);
                printerLayout.setEnabled(true);
                printerLayout.setBackgroundDrawable(null);
            } else {
                // 全部灰掉
                readLayout.setEnabled(false);
                readLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                readText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                onlySaveLayout.setEnabled(false);
                onlySaveLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                onlySaveText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                saveAndPrintLayout.setEnabled(false);
                saveAndPrintLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                saveAndPrintText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                deleteLayout.setEnabled(false);
                deleteLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                deleteText.setTextColor(context.getResources().getColor(R.color.grey_secound));
                printerLayout.setEnabled(false);
                printerLayout.setBackgroundResource(R.drawable.gray_btn_selector);
                printerText.setTextColor(context.getResources().getColor(R.color.grey_secound));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rows disabled in refreshButtons never reach here; cancel and any other id fall to
        // default and only dismiss.
        switch (v.getId()) {
            case R.id.ll_tv_read:
                if (listener != null) listener.onTypeSelected(EnumSideDishesType.CODE_READ);
                break;
            case R.id.ll_tv_only_save:
                if (listener != null) listener.onTypeSelected(EnumSideDishesType.CODE_ONLY_SAVE);
                break;
            case R.id.ll_tv_save_and_print:
                if (listener != null) listener.onTypeSelected(EnumSideDishesType.CODE_SAVE_AND_PRINT);
                break;
            case R.id.ll_tv_printer:
                if (listener != null) listener.onTypeSelected(EnumSideDishesType.CODE_PRINT);
                break;
            case R.id.ll_tv_delete:
                if (listener != null) listener.onTypeSelected(EnumSideDishesType.CODE_DELETE);
                break;
            default:
                break;
        }
        // Dismissal follows the callback on every click, including cancel and clicks with no
        // listener set.
        dismiss();
    }

    /**
     * Replaces any earlier listener; passing null turns every click into a plain dismissal.
     */
    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }
}
