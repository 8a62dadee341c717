/*
 * Asks for a reason for giving items, picked from a drop-down filled from the stored reason table
 * or typed in, under a title and above two buttons. The confirm button passes a non-empty reason
 * to the registered listener and closes the dialog; the other button closes it without notifying.
 * Views are built in onCreate, which runs on the first show, so showWithContent calls show before
 * touching them.
 */
package com.zalrilio.hotel.activity.menu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.adapter.DropEditAdapter;
import com.zalrilio.hotel.db.dao.DaoTrGiveCommentTable;
import com.zalrilio.hotel.view.DropEditText;

import java.util.List;

public class GiveCommentDialog  extends Dialog implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView titleView;
    private DropEditText reasonEdit;

    private Button leftButton;
    private Button rightButton;

    ConfirmListener listener;
    public GiveCommentDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, then set as the content once it is set up.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_give_comment_layout, null, false);
        titleView = contentView.findViewById(R.id.tv_cdialog_title);
        leftButton = contentView.findViewById(R.id.btn_cdialog_left);
        rightButton = contentView.findViewById(R.id.btn_cdialog_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        reasonEdit = contentView.findViewById(R.id.dropEdit_givecomment);
        reasonEdit.setHint("请选择赠送原因");
        DropEditAdapter adapter = new DropEditAdapter(context);
        reasonEdit.setAdapter(adapter);
        DaoTrGiveCommentTable table = new DaoTrGiveCommentTable();
        List<String> items = table.queryAllGiveComment();
        // The adapter gets items only when the query returns a non-empty list.
        if (items != null && !items.isEmpty()) {
            adapter.setItems(items);
        }

        setContentView(contentView);
        
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            setCanceledOnTouchOutside(true);
        }
    }
    
    @Override
    public void onClick(View v) {
        // On confirm, empty text shows a toast and returns with the dialog still open; a null
        // context also returns without dismissing.
        if (v.getId() == R.id.btn_cdialog_right) {
            if (context == null) return;
            if (TextUtils.isEmpty(reasonEdit.getText().toString())) {
                Toast.makeText(context, "请输入赠送原因", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.onConfirm(reasonEdit.getText().toString());
            }
        }
        // Reached by the left button and by a successful confirm.
        dismiss();
    }

    /*
    显示对话框并填入标题和赠送原因
     */
    public void showWithContent(String title, String message) {
        // show must come first because titleView and reasonEdit are assigned in onCreate, which
        // runs on the first show; before that they are null. The message prefills the reason, and
        // the user may edit it.
        show();
        titleView.setText(title);
        reasonEdit.setText(message);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
    
    public interface ConfirmListener {
        /**
         * Receives the reason text as entered once confirm passes.
         */
        void onConfirm(String commends);
    }
}
