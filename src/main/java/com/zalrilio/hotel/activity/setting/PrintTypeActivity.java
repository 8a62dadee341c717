/*
 * Lets the user pick a print mode with three radio buttons, mapped to the numbers 0, 1 and 2.
 * onCreate checks the button matching the stored number. Confirm maps the checked button back to a
 * number, stores it, and finishes the screen.
 */
package com.zalrilio.hotel.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 打印设置：sp_print_type 0 不打印，1 POS 本机小票打印，2 服务端底联打印。
 * Reached from the settings and, on the first run, after the pay type set-up: confirming there
 * ends the first-run set-up (sp_is_first_run), closes the pay type screen (event 274) and lets the
 * start-up screen go on to the data download (event 151).
 */
public class PrintTypeActivity extends TaiUActivity implements View.OnClickListener {

    private RadioGroup printTypeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_type_layout);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.print_type_title);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        printTypeGroup = (RadioGroup) findViewById(R.id.rg_print_type);
        int printType = TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0);
        // Any stored value other than 1 or 2, including the default 0, checks the no-print button.
        if (printType == 1) {
            printTypeGroup.check(R.id.rb_print_pos);
        } else if (printType == 2) {
            printTypeGroup.check(R.id.rb_print_server);
        } else {
            printTypeGroup.check(R.id.rb_print_none);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                saveSettings();
                break;
        }
    }

    private void saveSettings() {
        int checked = printTypeGroup.getCheckedRadioButtonId();
        // Starts at 0, so the no-print choice, or no checked button (id -1), saves 0.
        int printType = 0;
        if (checked == R.id.rb_print_pos) {
            printType = 1;
        } else if (checked == R.id.rb_print_server) {
            printType = 2;
        }
        TaiUSP.getInstance().putPreferencesVal("sp_print_type", printType);

        // The flag reads false until it is first set, so this block runs only on the first
        // confirm. The flag is set before posting, so a later confirm does not post the events
        // again.
        if (!TaiUSP.getInstance().getPreferencesVal("sp_is_first_run", false)) {
            TaiUSP.getInstance().putPreferencesVal("sp_is_first_run", true);
            // Both events are posted before finish, 274 first and then 151.
            EventBus.getDefault().post(new EventMessage(274));
            EventBus.getDefault().post(new EventMessage(151));
        }
        finish();
    }
}
