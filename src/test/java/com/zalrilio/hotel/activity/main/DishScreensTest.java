/*
 * Drives a tapped dish through the screen it opens from the fast-order list, then checks the cart
 * lines that screen leaves behind. tapDish is the shared entry: it taps a dish's add icon in
 * FastOrderActivity and returns the screen that tap starts. Each test then works that screen's
 * views and reads the table's cart through OrderTestSupport. OrderTestSupport.setUp runs before
 * each test and tearDown after it.
 */
package com.zalrilio.hotel.activity.main;

import static com.zalrilio.hotel.activity.menu.OrderTestSupport.cart;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.cartIds;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.child;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.next;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.startOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.activity.menu.OrderTestSupport;
import com.zalrilio.hotel.db.model.Tr_billdetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The screens a tapped dish opens: FoodTasteActivity, StdPackageActivity, MultiModifyActivity. */
@RunWith(RobolectricTestRunner.class)
public class DishScreensTest {

    @Before
    public void setUp() {
        OrderTestSupport.setUp();
    }

    @After
    public void tearDown() {
        OrderTestSupport.tearDown();
    }

    /**
     * Waits out the click throttle first so a second dish tap in the same test is not dropped. It
     * then finds the dish's row by its tv_name text in the second-category list; next returns the
     * screen of the requested class that the tap started.
     */
    private static <T extends android.app.Activity> T tapDish(FastOrderActivity order, String dish, Class<T> screen) {
        TestEnv.passClickThrottle();
        child(order.findViewById(R.id.lv_second_category), R.id.tv_name, dish).findViewById(R.id.iv_add).performClick();
        return next(order, screen);
    }

    /** Quantity, an add-on, a taste, 备叫 and a gift shape the cart line. */
    @Test
    public void shapesADishInTheTasteScreen() {
        FoodTasteActivity taste = tapDish(startOrder("A02"), "宫保鸡丁", FoodTasteActivity.class);
        // The plus button raises the quantity; the cart line later reads 2.0.
        taste.findViewById(R.id.no_edit_add_bt).performClick();
        child(taste.findViewById(R.id.listView), R.id.tv_single_special_item_name, "加花生").performClick();
        assertEquals("¥41", ((TextView) taste.findViewById(R.id.tv_single_product_price)).getText().toString());
        taste.findViewById(R.id.tv_tasteAndKind).performClick();
        // The cook grid is built after tv_tasteAndKind opens it, so the test waits for the grid to
        // exist and have children before looking up 不辣.
        TestEnv.waitFor(() -> taste.findViewById(R.id.mGridView) != null
                && ((GridView) taste.findViewById(R.id.mGridView)).getChildCount() > 0);
        GridView cooks = taste.findViewById(R.id.mGridView);
        View cook = child(cooks, R.id.itemName, "不辣");
        // performItemClick needs the adapter position of the found view, taken from
        // getPositionForView.
        cooks.performItemClick(cook, cooks.getPositionForView(cook), 0);
        taste.findViewById(R.id.cb_ready_call).performClick();
        taste.findViewById(R.id.ll_check_give).performClick();
        // The gift reason is chosen in the dialog that ll_check_give opens, and that dialog is
        // confirmed before tv_ok closes the screen.
        OrderTestSupport.pick(ShadowDialog.getLatestDialog().findViewById(R.id.dropEdit_givecomment), "老板赠送");
        OrderTestSupport.confirmDialog();
        taste.findViewById(R.id.tv_ok).performClick();

        assertTrue(taste.isFinishing());
        Tr_billdetail line = cart("A02").get(0);
        // The fields are joined into one string so a mismatch shows them all: dish 1001, quantity
        // 2.0, the comment with 备叫 ahead of the cook, and the add-on.
        assertEquals("1001 2.0 备叫,不辣 加花生", line.c_id + " " + line.f_quant + " " + line.c_comment + " " + line.c_add);
        assertEquals(0, line.i_check_givecomment);
        assertEquals("老板赠送", line.c_givecomment);
    }

    /** 商务套餐A with 宫保鸡丁 swapped for 麻婆豆腐, and 双人自选套餐 with its choices. */
    @Test
    public void ordersAFixedSetWithASwapAndAChooseNSet() {
        FastOrderActivity order = startOrder("A03");
        OrderTestSupport.showCategory(order, "套餐");
        // Waits until the 套餐 category lists exactly these two dishes, in this order, before
        // tapping either.
        TestEnv.waitFor(() -> OrderTestSupport.dishNames(order).equals(List.of("商务套餐A", "双人自选套餐")));

        StdPackageActivity std = tapDish(order, "商务套餐A", StdPackageActivity.class);
        ViewGroup items = std.findViewById(R.id.ll_package_layout);
        child(items, R.id.tv_package_child_name, "宫保鸡丁").findViewById(R.id.ll_replace_cata).performClick();
        // The swap list lives in a popup window; idling the main looper lets the popup show before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView swaps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_std_package);
        // Builds and clicks the third row of the swap list. The next assertion shows that this row
        // is 麻婆豆腐 and that it replaces the first package row.
        swaps.getAdapter().getView(2, null, swaps).performClick();
        assertEquals("麻婆豆腐", ((TextView) items.getChildAt(0).findViewById(R.id.tv_package_child_name)).getText().toString());
        std.findViewById(R.id.tv_package_submit).performClick();
        assertEquals(List.of("5001", "1005", "2001", "3001", "4001"), cartIds("A03"));

        MultiModifyActivity multi = tapDish(order, "双人自选套餐", MultiModifyActivity.class);
        ViewGroup groups = multi.findViewById(R.id.ll_package_layout);
        // Each wanted dish is searched for in every group. The break leaves only the row loop, so
        // a name listed in more than one group is clicked once per group.
        for (String dish : new String[] {"宫保鸡丁", "红烧狮子头", "夫妻肺片", "可乐", "青岛啤酒"}) {
            for (int g = 0; g < groups.getChildCount(); g++) {
                ViewGroup rows = groups.getChildAt(g).findViewById(R.id.ll_multi_package_child_layout);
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
        // The second set appends 5002 and its five chosen dishes after the first set's lines,
        // which stay as they were.
        assertEquals(List.of("5001", "1005", "2001", "3001", "4001", "5002", "1001", "1003", "2002", "4001", "4003"),
                cartIds("A03"));
    }
}
