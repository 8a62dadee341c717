/*
 * Shows a centred dialog that asks for a card number or phone number and hands the text to a
 * CardInputListener. onCreate inflates a layout shared with CouponInputDialog, hides its two
 * header views and sends both buttons to onClick. showAndFocus opens the dialog, then focusInput
 * focuses the field and raises the keyboard. A confirm with empty text shows a toast and keeps the
 * dialog open; the other button closes it without a callback.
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

public class CardInputDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Null until setListener is called; with no listener, a confirm still dismisses the dialog but
     * delivers nothing.
     */
    CardInputListener listener;
    private View contentView;
    private TextView titleView;
    private EditText inputView;
    private Button leftButton;
    private Button rightButton;

    public CardInputDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_order_layout, null, false);

        titleView = (TextView) contentView.findViewById(R.id.tv_cdialog_title);
        // The title and the left header are hidden, so only the field and the buttons remain
        // visible.
        titleView.setVisibility(View.GONE);
        TextView closeView = (TextView) contentView.findViewById(R.id.tv_left_title);
        closeView.setVisibility(View.GONE);

        inputView = (EditText) contentView.findViewById(R.id.et_cdialog_content);
        inputView.setHint("请输入卡号或者手机号码");
        inputView.setText("");
        inputView.setInputType(InputType.TYPE_CLASS_TEXT);

        leftButton = (Button) contentView.findViewById(R.id.btn_cdialog_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_cdialog_right);
        rightButton.setText("确定");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the same text again and then selecting all of it makes a tap highlight
                // the whole value, so the next keystroke replaces it.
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
                // Empty input returns before dismiss(), so the dialog stays open for correction; a
                // null context also returns early, without the toast.
                if (TextUtils.isEmpty(inputView.getText().toString())) {
                    Toast.makeText(context, "请先输入卡号或手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    listener.onSubmit(inputView.getText().toString());
                }
                break;
        }
        // The left button has no case, so it comes straight here; a confirm that passed validation
        // also ends here.
        dismiss();
    }

    public void showAndFocus(String content) {
        show();
        // show() must run first, because the first show runs onCreate, which creates the inputView
        // that focusInput uses.
        focusInput();
    }

    public void focusInput() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        // Existing text is selected so that typing overwrites it; an empty field has nothing to
        // select.
        if (!TextUtils.isEmpty(inputView.getText())) {
            Selection.selectAll(inputView.getText());
        }

        // The keyboard request is sent 400 ms later by a one-shot Timer task; timer.cancel()
        // inside run stops the Timer's thread after that single run.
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


    public void setListener(CardInputListener listener) {
        this.listener = listener;
    }


    public interface CardInputListener {
        void onSubmit(String content);
    }
}
