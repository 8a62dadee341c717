package com.zalrilio.hotel.activity.menu;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.view.DropEditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import restaurant.server.State;

/**
 * What the ordering tests share: a table opened on the stand-in server (as OPEN leaves it), the
 * pause that gets past the app's one-second click throttle, and the app's drop-down lists and
 * dialogs driven through their views.
 */
public final class OrderTestSupport {

    private OrderTestSupport() {
    }

    private static final List<String> opened = new ArrayList<>();

    /** Opens table on the server with 2 diners and returns its bill number. */
    public static String openOnServer(String table) {
        opened.add(table);
        State.Table t = TestEnv.server().state().table(table);
        State.Bill b = new State.Bill();
        b.ino = "T" + table + System.nanoTime() % 100000;
        b.table = table;
        b.guests = 2;
        b.clerk = "0000";
        t.bill = b;
        t.guests = 2;
        t.status = 'U';
        return b.ino;
    }

    /** Frees the tables the test opened or ordered on (the server lives as long as the JVM). */
    public static void releaseTables(String... more) {
        opened.addAll(Arrays.asList(more));
        for (String table : opened) {
            State.Table t = TestEnv.server().state().table(table);
            if (t != null) {
                t.bill = null;
                t.guests = 0;
                t.status = 'E';
            }
        }
        opened.clear();
    }

    /** ClickThrottle lets one click a second through. */
    public static void pastClickThrottle() {
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the drop-down of drop and taps the row whose text is item. */
    public static void pick(DropEditText drop, String item) {
        drop.findViewById(R.id.dropview_image).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the list");
    }

    /** The text of the latest dialog's title line. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.tv_cdialog_title)).getText().toString();
    }

    /** Taps the latest dialog's right (confirm) button. */
    public static void confirmDialog() {
        View v = ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right);
        v.performClick();
    }
}
