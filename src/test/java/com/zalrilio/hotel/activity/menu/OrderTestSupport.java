package com.zalrilio.hotel.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.menu.model.CataList;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail2;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.view.DropEditText;
import com.zalrilio.hotel.view.KeypadView.TaiUKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import restaurant.server.State;

/**
 * What the ordering tests share: a table opened on the stand-in server (as OPEN leaves it) and
 * freed again, the order screen started as the table menu starts it, and the app's lists,
 * drop-downs, keypad and dialogs driven through their views.
 */
public final class OrderTestSupport {

    private static final List<String> opened = new ArrayList<>();
    private static final List<Activity> started = new ArrayList<>();

    private OrderTestSupport() {
    }

    /**
     * Master data, a logged-in user, the default order settings and no unsent orders left by an
     * earlier test (the app's preferences and database outlive a test within its JVM).
     */
    public static void setUp() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        TaiUSP.getInstance().putPreferencesVal("personal_setting_for_order_is_dialog", "默认");
        TaiUSP.getInstance().putPreferencesVal("sp_add_is_single_modify", true);
        new DaoTrBillDetail().delete();
        new DaoTrBillDetail2().delete();
        new DaoTrBill().delete();
    }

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

    /** Marks tables the test ordered on without opening them, so tearDown frees them too. */
    public static void releaseTables(String... more) {
        opened.addAll(Arrays.asList(more));
    }

    /**
     * Frees the tables the test used (the server lives as long as the JVM) and takes the test's
     * screens off EventBus, whose subscribers would otherwise outlive the test.
     */
    public static void tearDown() {
        for (Activity a : started) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        started.clear();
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

    /** The order screen of an open table, as OrderMenuDialog's 点菜 starts it. */
    public static FastOrderActivity startOrder(String table) {
        return startOrder(new Intent().putExtra("c_table", table).putExtra("i_no", openOnServer(table)));
    }

    /** The order screen with the given extras, once its dish list shows. */
    public static FastOrderActivity startOrder(Intent extras) {
        FastOrderActivity activity = build(FastOrderActivity.class, extras);
        TestEnv.waitFor(() -> !dishNames(activity).isEmpty());
        return activity;
    }

    /** Names of the dishes the order screen's right-hand list shows. */
    public static List<String> dishNames(FastOrderActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lv_second_category);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Taps the category name in the order screen's left-hand list. */
    public static void showCategory(FastOrderActivity activity, String name) {
        ListView categories = activity.findViewById(R.id.lv_first_category);
        for (int i = 0; i < categories.getCount(); i++) {
            if (name.equals(((CataList) categories.getItemAtPosition(i)).deptId)) {
                categories.performItemClick(null, i, i);
            }
        }
    }

    /** The child of group (a row of a list) whose text view textId reads text. */
    public static View child(ViewGroup group, int textId, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView t = group.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** The screen the last startActivity of from opened, built from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** Starts a screen with the extras of intent (and on to resumed). */
    public static <T extends Activity> T build(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putExtras(intent)).setup().get();
        started.add(activity);
        return activity;
    }

    /** The unsent order lines of a table. */
    public static List<Tr_billdetail> cart(String table) {
        return new DaoTrBillDetail().queryByTable(table);
    }

    public static List<String> cartIds(String table) {
        List<String> ids = new ArrayList<>();
        for (Tr_billdetail d : cart(table)) {
            ids.add(d.c_id);
        }
        return ids;
    }

    /** Opens the drop-down of drop and taps the row whose text is item. */
    public static void pick(DropEditText drop, String item) {
        drop.findViewById(R.id.dropview_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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

    /** The text of the latest dialog's title line ("" for a dialog without one). */
    public static String dialogText() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cdialog_title);
        return title == null ? "" : title.getText().toString();
    }

    /** Taps the latest dialog's right (confirm) button. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
    }

    /** A finger's tap: down and up on the view's centre. */
    public static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keys of the screen's keypad (view/KeypadView), as a finger would. */
    public static void pressKeys(Activity activity, int... codes) {
        TaiUKeyboardView keypad = activity.findViewById(R.id.keyboard_view);
        for (int code : codes) {
            for (Keyboard.Key key : keypad.getKeyboard().getKeys()) {
                if (key.codes[0] == code) {
                    float x = key.x + key.width / 2f + keypad.getPaddingLeft();
                    float y = key.y + key.height / 2f + keypad.getPaddingTop();
                    touch(keypad, MotionEvent.ACTION_DOWN, x, y);
                    touch(keypad, MotionEvent.ACTION_UP, x, y);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    /** Drags the list row that shows name (in textId) to the left and returns it. */
    public static View swipeLeft(ListView list, int textId, String name) {
        View row = child(list, textId, name);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        for (int x = list.getWidth() - 40; x > 0; x -= 30) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 10, y);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
