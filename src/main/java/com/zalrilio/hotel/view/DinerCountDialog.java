/*
 * Collects a positive diner count in a centered dialog and passes the typed text to a
 * CountConfirmListener when the right button is pressed with valid input. Callers open it through
 * showWithTitle. That method shows the dialog first so onCreate has bound the views, then sets the
 * title and raises the soft keyboard after a short delay. Tapping the input selects all of its
 * text, so a new number replaces the old one. The left button, or a confirm that passes
 * validation, closes the dialog; invalid input keeps it open.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.zalrilio.hotel.utils.DataUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DinerCountDialog extends Dialog implements View.OnClickListener {
    private EditText inputView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View contentView;
    /**
     * Used to inflate the layout and to show the validation toast; the confirm path returns early
     * without dismissing if it is null.
     */
    private Context ownerContext;
    CountConfirmListener listener;

    public DinerCountDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        ownerContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(ownerContext);
        contentView = inflater.inflate(R.layout.dialog_auto_order_layout, null, false);

        titleView = (TextView) contentView.findViewById(R.id.tv_cdialog_title);
        inputView = (EditText) contentView.findViewById(R.id.et_cdialog_content);
        leftButton = (Button) contentView.findViewById(R.id.btn_cdialog_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_cdialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Setting the same text again and selecting all of it means the next keystroke overwrites
        // the whole count instead of inserting into it.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                inputView.setText(text);
                Selection.selectAll(inputView.getText());
            }
        });

        setContentView(contentView);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if(params != null) {
                params.gravity = Gravity.CENTER;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cdialog_right) {
            if(ownerContext == null) {
                return;
            }
            // Rejects empty text, a bare "0" after trimming, and anything DataUtils parses to zero
            // or less; for example "0.0" parses to 0 and is refused. The toast asks the user to
            // enter the diner count first, and the return keeps the dialog open.
            if(TextUtils.isEmpty(inputView.getText()
                    .toString()) || "0".equals(inputView.getText()
                    .toString().trim()) || DataUtils.safeParseDouble(inputView.getText()
                    .toString()) <= 0) {
                Toast.makeText(ownerContext, "请先输入就餐人数", Toast.LENGTH_SHORT).show();
                return;
            }
            if(listener != null) {
                // The listener receives the raw, untrimmed text, not the parsed number, so
                // receivers parse it again.
                listener.onConfirm(inputView.getText().toString());
            }
        }
        // Reached by the left button and by a confirm that passed validation; a missing listener
        // still closes the dialog.
        dismiss();
    }

    public interface CountConfirmListener {
        void onConfirm(String text);
    }

    public void showWithTitle(String title) {
        // show() must come first, because the dialog's onCreate runs on the first show and
        // titleView and inputView stay null until then.
        show();
        titleView.setText(title);
        showKeyboard();
    }

    public void showKeyboard() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        if (!TextUtils.isEmpty(inputView.getText())) {
            Selection.selectAll(inputView.getText());
        }
        // The Timer fires once after 400 ms and cancels itself, giving the window time to appear
        // before the soft keyboard is requested; the callback runs on the timer's own thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager =
                        (InputMethodManager) inputView.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputView, 0);
            }
        }, 400);
    }

    public void setListener(CountConfirmListener listener) {
        this.listener = listener;
    }
}
