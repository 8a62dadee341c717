/*
 * Shows a centered modal dialog that asks for a price, prefilled with the constructor's value, and
 * hands the trimmed text to an OnPriceConfirmListener when the right button is pressed. onCreate
 * builds the view from a shared layout and relabels its title, label, hint and right button. Each
 * show then focuses the field, selects its text and opens the soft keyboard after a short delay.
 * The listener is read only at confirm time, so setListener can be called any time before that.
 * Either button dismisses the dialog, except a confirm with an empty field.
 */
package com.zalrilio.hotel.activity.main.dialog;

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

public class PriceInputDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView titleText;

    private EditText priceEdit;

    private Button leftButton;
    private Button rightButton;

    private OnPriceConfirmListener listener;

    private String initialPrice;

    public interface OnPriceConfirmListener {
        void onConfirm(String price);
    }

    public PriceInputDialog(Context context, String price) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
        this.initialPrice = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_auto_order_layout, null, false);

        titleText = (TextView) view.findViewById(R.id.tv_cdialog_title);
        titleText.setText("输入价格");

        TextView tv_left_title = view.findViewById(R.id.tv_left_title);
        tv_left_title.setText("价格:");

        priceEdit = (EditText) view.findViewById(R.id.et_cdialog_content);
        priceEdit.setHint("请输入价格");
        // Allows digits and one decimal point. Without the signed flag, no minus sign can be
        // typed.
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        //  要判空
        if (!TextUtils.isEmpty(initialPrice)) {
            priceEdit.setText(initialPrice);
            // Selecting the whole prefilled text lets the first keystroke replace it.
            Selection.selectAll(priceEdit.getText());
        }

        leftButton = (Button) view.findViewById(R.id.btn_cdialog_left);

        rightButton = (Button) view.findViewById(R.id.btn_cdialog_right);
        rightButton.setText("确定");

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Tapping the field reselects everything, so each edit starts by overwriting the old
        // value.
        priceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Selection.selectAll(priceEdit.getText());
            }
        });
        setContentView(view);

        Window window = getWindow();

        if (window != null) {

            // 固定在中间
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
                lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // 模式，点击旁边不消失
            this.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The left button skips the listener and just dismisses, while the right one checks the
        // text first.
        if (view.getId() == R.id.btn_cdialog_right) {
            String price = priceEdit.getText().toString().trim();
            // 校验价格
            if (TextUtils.isEmpty(price)) {
                Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
                // Returning keeps the dialog open for another try. Only emptiness is checked, and
                // the text is passed unparsed, so the listener must handle values such as "." or
                // "1.2.3".
                return;
            }

            if (listener != null) {
                listener.onConfirm(price);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show, which creates the dialog on first show and assigns priceEdit in
        // onCreate.
        focusAndShowKeyboard();
    }

    public void focusAndShowKeyboard() {
        priceEdit.setFocusable(true);
        priceEdit.setFocusableInTouchMode(true);
        priceEdit.requestFocus();

        if (!TextUtils.isEmpty(priceEdit.getText())) {
            Selection.selectAll(priceEdit.getText());
        }
        // The keyboard request waits 400 ms, after the dialog window has appeared. The task runs
        // on the Timer's own thread and cancels the timer after its single run so that thread
        // ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) priceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(priceEdit, 0);
                timer.cancel();
            }
        }, 400);
    }

    public void setListener(OnPriceConfirmListener listener) {
        this.listener = listener;
    }
}
