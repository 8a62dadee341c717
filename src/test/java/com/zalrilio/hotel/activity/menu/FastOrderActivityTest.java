package com.zalrilio.hotel.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.FoodTasteActivity;
import com.zalrilio.hotel.activity.main.MultiModifyActivity;
import com.zalrilio.hotel.activity.main.StdPackageActivity;
import com.zalrilio.hotel.activity.main.TempAddFoodActivity;
import com.zalrilio.hotel.activity.menu.model.CataList;
import com.zalrilio.hotel.activity.menu.model.StringTriple;
import com.zalrilio.hotel.activity.menu.table.TableActivity;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCatadd;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail2;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.view.KeypadView.TaiUKeyboardView;
import com.zalrilio.hotel.view.SwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import restaurant.server.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastOrderActivityTest {

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
    }

    @After
    public void tearDown() {
        OrderTestSupport.releaseTables();
    }

    /** The order screen of an open table, as OrderMenuDialog's 点菜 starts it. */
    static FastOrderActivity start(String table) {
        return start(new Intent().putExtra("c_table", table).putExtra("i_no", OrderTestSupport.openOnServer(table)));
    }

    static FastOrderActivity start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastOrderActivity.class).putExtras(extras);
        FastOrderActivity activity = Robolectric.buildActivity(FastOrderActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> !dishNames(activity).isEmpty());
        return activity;
    }

    /** Names of the dishes the right-hand list shows. */
    static List<String> dishNames(FastOrderActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lv_second_category);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static View dishRow(FastOrderActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.lv_second_category);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Taps the keys of the app's keypad, as a finger would. */
    static void pressKeys(FastOrderActivity activity, int... codes) {
        TaiUKeyboardView keypad = activity.findViewById(R.id.keyboard_view);
        for (int code : codes) {
            for (Keyboard.Key key : keypad.getKeyboard().getKeys()) {
                if (key.codes[0] == code) {
                    float x = key.x + key.width / 2f + keypad.getPaddingLeft();
                    float y = key.y + key.height / 2f + keypad.getPaddingTop();
                    long t = SystemClock.uptimeMillis();
                    keypad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    keypad.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    static void showCategory(FastOrderActivity activity, String name) {
        ListView categories = activity.findViewById(R.id.lv_first_category);
        for (int i = 0; i < categories.getCount(); i++) {
            if (name.equals(((CataList) categories.getItemAtPosition(i)).deptId)) {
                categories.performItemClick(null, i, i);
            }
        }
        TestEnv.waitFor(() -> dishNames(activity).size() > 0);
    }

    /** A finger's tap: down and up on the view's centre. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Tr_billdetail> cart(String table) {
        return new DaoTrBillDetail().queryByTable(table);
    }

    /** Job 1: a category shows its dishes; the keypad's letters find a dish; a tap orders it. */
    @Test
    public void picksDishesByCategoryAndByKeypadSearch() {
        TaiUSP.getInstance().putPreferencesVal("personal_setting_for_order_is_dialog", "否");
        FastOrderActivity activity = start("A01");
        showCategory(activity, "凉菜");
        TestEnv.waitFor(() -> dishNames(activity).size() == 2);
        assertTrue(dishNames(activity).contains("拍黄瓜"));

        tap(activity.findViewById(R.id.et_search_food));
        pressKeys(activity, 'Y', 'X', 'R', 'S', 201704);
        TestEnv.waitFor(() -> dishNames(activity).size() == 1);
        assertEquals("鱼香肉丝", dishNames(activity).get(0));

        OrderTestSupport.pastClickThrottle();
        dishRow(activity, "鱼香肉丝").findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        TestEnv.waitFor(() -> cart("A01").size() == 1);
        assertEquals("1002", cart("A01").get(0).c_id);
        assertEquals("共 1 道", ((TextView) activity.findViewById(R.id.tv_total_num)).getText().toString());
    }

    /** The screen the last startActivity of from opened, built from its intent. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row of a ListView (or GridView) whose text view textId reads text. */
    static View row(android.widget.AbsListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Job 2: quantity, an add-on, a taste, 备叫 and a gift shape the cart line. */
    @Test
    public void shapesADishInTheTasteScreen() {
        FastOrderActivity order = start("A02");
        OrderTestSupport.pastClickThrottle();
        dishRow(order, "宫保鸡丁").findViewById(R.id.iv_add).performClick();
        FoodTasteActivity taste = next(order, FoodTasteActivity.class);

        taste.findViewById(R.id.no_edit_add_bt).performClick();
        row(taste.findViewById(R.id.listView), R.id.tv_single_special_item_name, "加花生").performClick();
        assertEquals("¥41", ((TextView) taste.findViewById(R.id.tv_single_product_price)).getText().toString());
        taste.findViewById(R.id.tv_tasteAndKind).performClick();
        TestEnv.waitFor(() -> taste.findViewById(R.id.mGridView) != null);
        android.widget.GridView cooks = taste.findViewById(R.id.mGridView);
        TestEnv.waitFor(() -> cooks.getChildCount() > 0);
        View cook = row(cooks, R.id.itemName, "不辣");
        cooks.performItemClick(cook, cooks.getPositionForView(cook), 0);
        taste.findViewById(R.id.cb_ready_call).performClick();
        taste.findViewById(R.id.ll_check_give).performClick();
        OrderTestSupport.pick(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dropEdit_givecomment), "老板赠送");
        OrderTestSupport.confirmDialog();
        taste.findViewById(R.id.tv_ok).performClick();

        assertTrue(taste.isFinishing());
        Tr_billdetail line = cart("A02").get(0);
        assertEquals("1001", line.c_id);
        assertEquals(2.0, Double.parseDouble(line.f_quant), 0);
        assertEquals("备叫,不辣", line.c_comment);
        assertEquals("加花生", line.c_add);
        assertEquals(0, line.i_check_givecomment);
        assertEquals("老板赠送", line.c_givecomment);
    }

    /** The child of group whose text view textId reads text. */
    static View child(android.view.ViewGroup group, int textId, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            View t = v.findViewById(textId);
            if (t != null && text.equals(((TextView) t).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(text + " not found");
    }

    static List<String> cartIds(String table) {
        List<String> ids = new ArrayList<>();
        for (Tr_billdetail d : cart(table)) {
            ids.add(d.c_id);
        }
        return ids;
    }

    /** Job 3: 商务套餐A with 宫保鸡丁 swapped for 麻婆豆腐, and 双人自选套餐 with its choices. */
    @Test
    public void ordersAFixedSetWithASwapAndAChooseNSet() {
        FastOrderActivity order = start("A03");
        showCategory(order, "套餐");
        OrderTestSupport.pastClickThrottle();
        dishRow(order, "商务套餐A").findViewById(R.id.iv_add).performClick();
        StdPackageActivity std = next(order, StdPackageActivity.class);
        android.view.ViewGroup items = std.findViewById(R.id.ll_package_layout);
        child(items, R.id.tv_package_child_name, "宫保鸡丁").findViewById(R.id.ll_replace_cata).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView swaps = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_std_package);
        swaps.getAdapter().getView(2, null, swaps).performClick();
        assertEquals("麻婆豆腐", ((TextView) items.getChildAt(0).findViewById(R.id.tv_package_child_name)).getText().toString());
        std.findViewById(R.id.tv_package_submit).performClick();
        assertEquals(List.of("5001", "1005", "2001", "3001", "4001"), cartIds("A03"));

        OrderTestSupport.pastClickThrottle();
        dishRow(order, "双人自选套餐").findViewById(R.id.iv_add).performClick();
        MultiModifyActivity multi = next(order, MultiModifyActivity.class);
        android.view.ViewGroup groups = multi.findViewById(R.id.ll_package_layout);
        for (String dish : new String[] {"宫保鸡丁", "红烧狮子头", "夫妻肺片", "可乐", "青岛啤酒"}) {
            for (int g = 0; g < groups.getChildCount(); g++) {
                android.view.ViewGroup rows = groups.getChildAt(g).findViewById(R.id.ll_multi_package_child_layout);
                for (int r = 0; r < rows.getChildCount(); r++) {
                    TextView name = rows.getChildAt(r).findViewById(R.id.tv_multi_package_child_name);
                    if (dish.equals(name.getText().toString())) {
                        name.performClick();
                        break;
                    }
                }
            }
        }
        assertEquals("143元/套", ((TextView) multi.findViewById(R.id.tv_count_total_price)).getText().toString());
        multi.findViewById(R.id.tv_package_submit).performClick();
        assertTrue(multi.isFinishing());
        assertEquals(List.of("5001", "1005", "2001", "3001", "4001", "5002", "1001", "1003", "2002", "4001", "4003"),
                cartIds("A03"));
    }

    /** Job 8: a dish with a taste and an add-on, a set meal and an off-menu dish reach the bill. */
    @Test
    public void sendsTheOrderToTheTablesBill() {
        BillDetailModel model = BillDetailModel.getInstance();
        Tr_cataadd peanut = new DaoTrCatadd().queryByCid("1001").get(1);
        model.addCataItemWithAdd("A04", new DaoTrCata().queryByCata("1001"), 1, 1, "不辣", 1, "", peanut);
        model.addPackageItems("A04", new DaoTrCata().queryByCata("5001"),
                new LinkedList<>(new DaoTrStddetail().listById("5001")), "1");
        model.addPlainItem("A04", "1", "长寿面", "18", "2", "", "份", "主食", "4");
        FastOrderActivity order = start("A04");
        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(() -> order.findViewById(R.id.tv_submit).isEnabled());

        assertEquals("点单成功！", OrderTestSupport.dialogText());
        List<State.Line> lines = TestEnv.server().state().bill("A04").lines;
        assertEquals(7, lines.size());
        assertEquals("宫保鸡丁 不辣 加花生 41.0", lines.get(0).desc + " " + lines.get(0).comment + " " + lines.get(0).add
                + " " + lines.get(0).price);
        assertEquals("5001", lines.get(1).id);
        assertEquals(lines.get(1), lines.get(4).parent);
        assertEquals("长寿面", lines.get(6).desc);
        assertEquals(41 + 68 + 36, TestEnv.server().state().bill("A04").gross(), 0.001);
        assertTrue(cart("A04").isEmpty());
        OrderTestSupport.confirmDialog();
        assertTrue(order.isFinishing());
    }

    /** Job 8: the server refuses an unknown dish and more than a sold-out dish has left. */
    @Test
    public void refusedOrdersShowTheReason() {
        Tr_cata bass = new DaoTrCata().queryByCata("1004");
        BillDetailModel.getInstance().addCataItemWithAdd("B01", bass, 3, 3, "", 1, "", null);
        FastOrderActivity order = start("B01");
        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(() -> order.findViewById(R.id.tv_submit).isEnabled());
        assertEquals("清蒸鲈鱼已沽清，仅剩2", OrderTestSupport.dialogText());

        bass.c_id = "9999";
        BillDetailModel.getInstance().addCataItem("B01", 1, "", bass);
        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(() -> order.findViewById(R.id.tv_submit).isEnabled());
        assertEquals("品项不存在: 9999", OrderTestSupport.dialogText());
        assertTrue(TestEnv.server().state().bill("B01").lines.isEmpty());
        assertEquals(2, cart("B01").size());
    }

    /** Drags the cart row that shows name to the left, as a finger would, and returns it. */
    static View swipeLeft(SwipeListView list, String name) {
        View row = child(list, R.id.tv_order_item_name, name);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 40; x > 0; x -= 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** Job 6: the cart's class summary, a change, 归套餐 and a delete through the swipe actions. */
    @Test
    public void editsTheCart() {
        BillDetailModel model = BillDetailModel.getInstance();
        model.addCataItem("A05", 1, "", new DaoTrCata().queryByCata("1002"));
        model.addPackageItems("A05", new DaoTrCata().queryByCata("5001"),
                new LinkedList<>(new DaoTrStddetail().listById("5001")), "1");
        model.addCataItem("A05", 1, "", new DaoTrCata().queryByCata("2002"));
        FastOrderActivity order = start("A05");
        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.ll_ordered_food).performClick();
        SwipeListView rows = order.findViewById(R.id.swipeListView);
        TestEnv.waitFor(() -> rows.getChildCount() == 7);

        order.findViewById(R.id.tv_class).performClick();
        ListView sums = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sum);
        assertEquals(3, sums.getCount());
        assertEquals("凉菜", ((StringTriple) sums.getItemAtPosition(2)).first);

        child(rows, R.id.tv_order_item_name, "鱼香肉丝").findViewById(R.id.ll_order_item_order).performClick();
        FoodTasteActivity taste = next(order, FoodTasteActivity.class);
        taste.findViewById(R.id.no_edit_add_bt).performClick();
        taste.findViewById(R.id.tv_ok).performClick();
        assertEquals(2.0, Double.parseDouble(cart("A05").get(0).f_quant), 0);

        View pork = swipeLeft(rows, "夫妻肺片");
        assertTrue(pork.getScrollX() > 0);
        assertEquals(pork.findViewById(R.id.rel_right_delete).getWidth(), pork.getScrollX());
        pork.findViewById(R.id.tv_give).performClick();
        assertEquals("2", cart("A05").get(6).packageType);
        swipeLeft(rows, "鱼香肉丝").findViewById(R.id.tv_delete).performClick();
        assertEquals(List.of("5001", "1001", "2001", "3001", "4001", "2002"), cartIds("A05"));
        TestEnv.waitFor(() -> rows.getChildCount() == 6);
    }

    /** Job 7: the title opens the table chooser; the unsent cart moves to the chosen table. */
    @Test
    public void movesTheCartToAnotherTable() {
        BillDetailModel.getInstance().addCataItem("A06", 1, "", new DaoTrCata().queryByCata("1002"));
        FastOrderActivity order = start("A06");
        order.findViewById(R.id.fl_title_container).performClick();
        TableActivity tables = next(order, TableActivity.class);
        TestEnv.waitFor(() -> tables.findViewById(R.id.mGridView) != null
                && ((GridView) tables.findViewById(R.id.mGridView)).getCount() > 0);
        GridView grid = tables.findViewById(R.id.mGridView);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("B02".equals(((Tr_table) grid.getItemAtPosition(i)).c_table)) {
                grid.performItemClick(null, i, i);
            }
        }
        assertTrue(tables.isFinishing());
        assertTrue(cart("A06").isEmpty());
        assertEquals(List.of("1002"), cartIds("B02"));
        assertEquals("B02", ((TextView) order.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Job 4: 临时菜 on the order screen puts the off-menu dish into the cart. */
    @Test
    public void addsAnOffMenuDishToTheCart() {
        FastOrderActivity order = start("B03");
        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.iv_temp).performClick();
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        TempAddFoodActivity temp = Robolectric.buildActivity(TempAddFoodActivity.class, request.intent).setup().get();
        ((EditText) temp.findViewById(R.id.ed_product_name)).setText("长寿面");
        OrderTestSupport.pick(temp.findViewById(R.id.dropEdit_kind), "主食");
        OrderTestSupport.pick(temp.findViewById(R.id.dropEdit_unit), "份");
        ((EditText) temp.findViewById(R.id.ed_product_price)).setText("18");
        temp.findViewById(R.id.tv_save_and_use).performClick();
        shadowOf(order).receiveResult(request.intent, shadowOf(temp).getResultCode(), shadowOf(temp).getResultIntent());

        Tr_billdetail line = cart("B03").get(0);
        assertEquals("长寿面 3 18 1 4", line.c_desc + " " + line.i_std + " " + line.f_price + " " + line.f_quant + " " + line.i_kitchen);
        assertEquals("共 1 道", ((TextView) order.findViewById(R.id.tv_total_num)).getText().toString());
    }

    /** Job 5: 配菜 keeps the cart as side dishes; 直接打印 sends them to the kitchen. */
    @Test
    public void savesSideDishesAndSendsThem() {
        BillDetailModel.getInstance().addCataItem("B04", 1, "", new DaoTrCata().queryByCata("1002"));
        FastOrderActivity order = start("B04");
        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.ll_ordered_food).performClick();
        order.findViewById(R.id.tv_peicai).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_only_save).performClick();
        assertTrue(cart("B04").isEmpty());
        assertEquals("1002", new DaoTrBillDetail2().queryByTable("B04").get(0).c_id);

        OrderTestSupport.pastClickThrottle();
        order.findViewById(R.id.ll_ordered_food).performClick();
        order.findViewById(R.id.tv_peicai).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_printer).performClick();
        TestEnv.waitFor(() -> TestEnv.server().state().bill("B04").lines.size() == 1);
        assertEquals("鱼香肉丝", TestEnv.server().state().bill("B04").lines.get(0).desc);
        assertEquals(1, new DaoTrBillDetail2().queryByTable("B04").size());
    }
}
