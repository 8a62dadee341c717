package com.zalrilio.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalrilio.hotel.adapter.TableAdapter;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.table.TableFragment;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.SignUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import restaurant.server.State;
import restaurant.server.StubServer;

/**
 * The main screen as a test drives it: started the way the app starts it after login (server
 * address set, master data downloaded, user logged in), its table map, the table action sheet,
 * and the stand-in server's tables arranged for a test.
 */
final class MainScreen {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Logs in as 0000, opens MainActivity and waits until its first page of tables is shown. */
    static MainScreen start() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        final MainScreen m = new MainScreen(Robolectric.buildActivity(MainActivity.class).setup());
        TestEnv.waitFor(() -> m.tabs().getChildCount() > 0 && m.grid() != null && m.grid().getCount() > 0);
        return m;
    }

    /** Starts the screen and taps 刷新, so the map holds the server's table statuses. */
    static MainScreen startRefreshed() {
        MainScreen m = start();
        m.refresh();
        return m;
    }

    /** Taps 刷新 and waits until the current page shows the server's table statuses. */
    void refresh() {
        activity.findViewById(R.id.tv_refresh).performClick();
        TestEnv.waitFor(() -> {
            TableAdapter shown = grid() == null ? null : (TableAdapter) grid().getAdapter();
            for (int i = 0; shown != null && i < shown.getCount(); i++) {
                Tr_table t = shown.getTable(i);
                if (!server(t.c_table).status().equals(t.c_status)) {
                    return false;
                }
            }
            return shown != null;
        });
    }

    /** Waits until the status bar shows these counts: all, in use, free, reserved, paid, to clean. */
    void waitCounts(int total, int use, int free, int reserved, int paid, int clean) {
        TestEnv.waitFor(() -> text(R.id.tv_total_num).equals("全部 " + total) && text(R.id.tv_use_num).equals("使用 " + use)
                && text(R.id.tv_empty_num).equals("空闲 " + free) && text(R.id.tv_reserve_num).equals("预定 " + reserved)
                && text(R.id.tv_payed_num).equals("已结 " + paid) && text(R.id.tv_clean_num).equals("清台 " + clean));
    }

    LinearLayout tabs() {
        return activity.findViewById(R.id.mRadioGroup_content);
    }

    TableFragment page() {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        return pager.getAdapter() == null ? null
                : (TableFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    GridView grid() {
        TableFragment page = page();
        return page == null || page.getView() == null ? null : (GridView) page.getView().findViewById(R.id.mGridView);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the table on the current page: its action sheet opens (or the switch target is picked). */
    void tapTable(String name) {
        GridView grid = grid();
        TableAdapter adapter = (TableAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getTable(i).c_table)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no table " + name + " on the page");
    }

    /** Taps the table, then the rows of its action sheet in turn (e.g. 更多, then 取消开台). */
    Dialog actions(String table, int... rows) {
        tapTable(table);
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int row : rows) {
            sheet.findViewById(row).performClick();
        }
        return sheet;
    }

    /** The next screen started by the app. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** c_status of the table in the app's own table list. */
    static String localStatus(String table) {
        for (Tr_table t : new DaoTrTable().queryAll()) {
            if (table.equals(t.c_table)) {
                return t.c_status;
            }
        }
        return null;
    }

    /** The stand-in server's table. */
    static State.Table server(String table) {
        return TestEnv.server().state().table(table);
    }

    /**
     * Frees every table of the server, then brings the given ones ("A01 U") to their status the way
     * another terminal would: U opens (2 diners), P opens and prints the bill, R books, C is a table
     * left to clean after payment.
     */
    static void arrange(String... tableStatus) {
        for (State.Table t : TestEnv.server().state().tables.values()) {
            t.bill = null;
            t.reservation = null;
            t.guests = 0;
            t.status = 'E';
        }
        for (String ts : tableStatus) {
            String table = ts.substring(0, 3);
            switch (ts.charAt(4)) {
                case 'U':
                    command("OPEN", "TB", table, "NUM", "2");
                    break;
                case 'P':
                    command("OPEN", "TB", table, "NUM", "2");
                    command("BILLPRN", "TB", table);
                    break;
                case 'R':
                    command("KEEPTB", "TB", table, "GNAME", "李女士", "TM", "18:30");
                    break;
                default:
                    server(table).status = ts.charAt(4);
            }
        }
    }

    /** Orders dishes ("1001", "2", ...) on an open table, as another terminal would. */
    static void order(String table, String... idQty) {
        StringBuilder dc = new StringBuilder("c_id\tf_quant\r\n");
        for (int i = 0; i < idQty.length; i += 2) {
            dc.append(idQty[i]).append('\t').append(idQty[i + 1]).append("\r\n");
        }
        command("ORDERDC", "TB", table, "SNO", "" + System.nanoTime(), "DCDATA", dc.toString());
    }

    /** Sends one command to the server over HTTP (submit, then read); fails on a refusal. */
    static void command(String cmd, String... kv) {
        Map<String, String> args = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            args.put(kv[i], kv[i + 1]);
        }
        try {
            String time = "" + System.currentTimeMillis();
            String ack = post("ORDER", "cusno=" + StubServer.CUSNO
                    + "&sign=" + SignUtils.sign(StubServer.CUSNO + StubServer.KEY + time)
                    + "&txt_params=" + URLEncoder.encode(DataUtils.encodeParams(cmd, args), "utf-8") + "&time=" + time);
            String reply = post("READ", "cusno=" + StubServer.CUSNO + "&ssid=" + DataUtils.parseParams(ack).get("SSID"));
            if (!reply.contains("RT=1")) {
                throw new AssertionError(reply);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String path, String body) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().address() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The button with this text in a view tree. */
    static View button(View v, String text) {
        if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
