// Stand-in for the PickerView time-picker library, written from the app's calls.
package com.lib.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A plain dialog with a time picker (and a date picker for the date types) and an OK button that
 * hands the chosen date/time (today for the time-only types) to the listener. Tests can call
 * setTime(h, m) and then confirm().
 */
public class TimePickerView {
    public enum Type { ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH }

    /** Time-selected listener. */
    public interface a { void a(Date date); }

    private final Context context;
    private final Type type;
    private boolean cyclic, cancelable = true;
    private a listener;
    private Dialog dialog;
    private TimePicker timePicker;
    private DatePicker datePicker;

    public TimePickerView(Context context, Type type) { this.context = context; this.type = type; }

    /** Cyclic wheels (kept; the plain pickers don't use it). */
    public void a(boolean cyclic) { this.cyclic = cyclic; }
    /** Whether back / outside taps dismiss the dialog. */
    public void b(boolean cancelable) { this.cancelable = cancelable; if (dialog != null) dialog.setCancelable(cancelable); }
    public void a(a listener) { this.listener = listener; }
    /** Whether the dialog is showing. */
    public boolean e() { return dialog != null && dialog.isShowing(); }
    /** Shows the dialog. */
    public void d() { build(); dialog.show(); }

    /** Sets the time shown by the picker. */
    public void setTime(int hour, int minute) {
        build();
        if (timePicker != null) { timePicker.setHour(hour); timePicker.setMinute(minute); }
    }

    /** What OK does: passes the chosen date/time to the listener and closes the dialog. */
    public void confirm() {
        build();
        Calendar cal = Calendar.getInstance();
        if (datePicker != null) cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) { cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour()); cal.set(Calendar.MINUTE, timePicker.getMinute()); }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (listener != null) listener.a(cal.getTime());
        if (dialog.isShowing()) dialog.dismiss();
    }

    private void build() {
        if (dialog != null) return;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        if (type != Type.HOURS_MINS) { datePicker = new DatePicker(context); box.addView(datePicker); }
        if (type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            box.addView(timePicker);
        }
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { confirm(); } });
        box.addView(ok);
        dialog = new Dialog(context);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
    }
}
