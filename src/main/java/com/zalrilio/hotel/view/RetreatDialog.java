/*
 * Collects a quantity and a reason for an order item. onCreate wires the buttons and fills the
 * reason dropdown from DaoTrDescback. showWithItem sets the title, stores the OrderItem and
 * prefills its quantity. Confirm needs a non-empty reason; it then passes the quantity text, the
 * reason text and the stored item to RetreatListener.onConfirm and closes the dialog. The other
 * button closes it without a callback.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.adapter.DropEditAdapter;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.db.dao.DaoTrDescback;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.List;

public class RetreatDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OrderItem selectedItem;
    RetreatListener listener;
    private TextView titleView;
    private EditText inputView;
    private View divider;
    private Button leftButton;
    private Button rightButton;
    private AutoDropEditText dropdownView;

    public RetreatDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_retreat_layout);

        titleView = (TextView) findViewById(R.id.tv_cdialog_title);
        inputView = (EditText) findViewById(R.id.et_cdialog_content);
        leftButton = (Button) findViewById(R.id.btn_cdialog_left);
        divider = findViewById(R.id.view_cdialog_btn_divider);
        rightButton = (Button) findViewById(R.id.btn_cdialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.setText(inputView.getText().toString());
                Selection.selectAll(inputView.getText());
            }
        });

        dropdownView = (AutoDropEditText) findViewById(R.id.dropEdit_descback);
        dropdownView.setHint("请选择退菜原因");

        DropEditAdapter adapter = new DropEditAdapter(context);
        dropdownView.setAdapter(adapter);

        DaoTrDescback trDescback = new DaoTrDescback();
        // The reasons are loaded once, when the dialog is first created, so reasons stored later
        // are not seen by this instance. A null or empty result leaves the adapter without items.
        List<String> descbackList = trDescback.queryAllDescback();
        if (descbackList != null && !descbackList.isEmpty()){
            adapter.setItems(descbackList);
        }

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cdialog_right:
                // Only the reason is checked; the quantity text is passed as typed, even if it is
                // empty. An empty reason returns before dismiss(), so the dialog stays open.
                if (TextUtils.isEmpty(dropdownView.getText().toString())){
                    Toast.makeText(context,"请输入退菜原因",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null){
                    // selectedItem is the item from the last showWithItem call.
                    listener.onConfirm(inputView.getText().toString(),dropdownView.getText().toString(),selectedItem);
                }
                break;
        }
        dismiss();
    }

    public void showWithItem(String title, OrderItem orderItem) {
        // show() runs first so that onCreate has created titleView and inputView.
        show();
        titleView.setText(title);
        this.selectedItem = orderItem;
        // orderItem must not be null. Its num is formatted by DataUtils.trimTrailingZeros, and
        // concatenating with the empty string turns the result into text for the field.
        inputView.setText(""+ DataUtils.trimTrailingZeros(orderItem.num));
    }

    public void setListener(RetreatListener listener) {
        this.listener = listener;
    }


    public  interface RetreatListener{
        void onConfirm(String num, String descback, OrderItem orderItem);
    }
}
