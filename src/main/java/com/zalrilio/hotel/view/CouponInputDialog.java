/*
 * Shows a centred coupon-code dialog. It uses the same layout as CardInputDialog, but fills in the
 * title and the left header and accepts digits only. Both buttons go to onClick: a non-empty
 * confirm passes the code to the CouponListener and closes the dialog, and an empty one shows a
 * toast and stays open. The other button just closes it. showAndFocus opens the dialog, then
 * focuses the field and raises the soft keyboard after a short delay.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.R;

import java.util.Timer;
import java.util.TimerTask;

public class CouponInputDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Null until setListener is called; a confirm with no listener still closes the dialog.
     */
    CouponListener listener;
    private View contentView;
    private TextView titleView;
    private EditText inputView;
    private Button leftButton;
    private Button rightButton;

    public CouponInputDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_order_layout, null, false);

        titleView = (TextView) contentView.findViewById(R.id.tv_cdialog_title);
        titleView.setText("输入券码");
        TextView closeView = (TextView) contentView.findViewById(R.id.tv_left_title);
        closeView.setText("验券");

        inputView = (EditText) contentView.findViewById(R.id.et_cdialog_content);
        inputView.setHint("请输入券码");
        inputView.setText("");
        // Numeric input only, so the soft keyboard offers digits for the code.
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        leftButton = (Button) contentView.findViewById(R.id.btn_cdialog_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_cdialog_right);
        rightButton.setText("确定");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text again and then selecting it all means a tap highlights the
                // whole code, ready to be overwritten.
                inputView.setText(inputView.getText().toString());
                Selection.selectAll(inputView.getText());
            }
        });

        setContentView(contentView);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            if (params != null) {
                params.gravity = Gravity.CENTER;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            this.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cdialog_right:
                if (context == null) {
                    return;
                }
                // The toast-and-return path skips dismiss(), so the dialog stays open and the
                // listener is never called with empty text.
                if (TextUtils.isEmpty(inputView.getText().toString())) {
                    Toast.makeText(context, "请输入券码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    listener.onSubmit(inputView.getText().toString());
                }
                break;
        }
        dismiss();
    }

    public void showAndFocus(String content) {
        // Order matters: the first show() runs onCreate, which creates the inputView that
        // focusInput dereferences.
        show();
        focusInput();
    }

    public void focusInput() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        if (!TextUtils.isEmpty(inputView.getText())) {
            Selection.selectAll(inputView.getText());
        }

        // The one-shot Timer fires once after 400 ms and cancels itself to stop its thread. It
        // then asks the InputMethodManager to show the keyboard for the field.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm =
                        (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, 0);
            }
        }, 400);
    }


    public void setListener(CouponListener listener) {
        this.listener = listener;
    }


    public interface CouponListener {
        void onSubmit(String content);
    }
}
