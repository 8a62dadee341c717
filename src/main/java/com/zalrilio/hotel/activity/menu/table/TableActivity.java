/*
 * Shows every table grouped by department in a paged screen with a tab strip, and moves a bill's
 * detail rows to the table the user picks. Departments and tables load on a single background
 * executor, which then posts message 1 to TableHandler so the tabs, pager and fragments are built
 * on the main thread. Selecting a page centers and marks its tab and queues a status query whose
 * result returns as message 3. A pick from a TableListFragment arrives as event 358; it is checked
 * against the source table named in the intent, then applied.
 */
package com.zalrilio.hotel.activity.menu.table;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.model.TableSummary;
import com.zalrilio.hotel.db.dao.DaoTBarTable;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.dao.DaoTrDept;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.T_bar_table;
import com.zalrilio.hotel.db.model.Tr_dept;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.adapter.FragmentListPagerAdapter;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.view.ColumnHorizontalScrollView;
import com.zalrilio.hotel.view.sliding.OnMenuTabClickListener;
import com.zalrilio.hotel.view.sliding.SlidingTitleMenu;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TableActivity extends TaiUActivity {


    /**
     * References the activity only weakly, so a queued message does not keep it reachable; once
     * the activity is collected, messages are dropped.
     */
    private static class TableHandler extends Handler {
        private WeakReference<TableActivity> activityRef;

        public TableHandler(TableActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TableActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleUiMessage(msg);
            }
        }
    }
    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout radioGroupContent;
    private ViewPager viewPager;
    private RelativeLayout columnLayout;


    public ImageView shadeLeft, shadeRight;
    /**
     * Contains one TableListFragment per depts entry in the same order, so a page index is also a
     * depts index.
     */
    private List<Fragment> fragments;

    /**
     * Set by scrollToTab; message 2 reloads the status for this page.
     */
    private int currentIndex = 0;
    /**
     * Index 0 is a synthetic "全部" department with c_id "all_000", and the queried departments
     * follow it in their sort order.
     */
    private List<Tr_dept> depts;

    /**
     * Keyed by department name in the order of the queried departments, followed last by "全部",
     * which holds all of their tables concatenated.
     */
    private LinkedHashMap<String, List<Tr_table>> tableMap;
    private DaoTrDept deptDao;
    private DaoTrTable tableDao;
    private TableHandler handler;
    private int screenWidth = 0;
    private int columnWidth = 0;

    /**
     * Because there is a single worker, status queries run in submission order and only after the
     * initial department and table load has finished.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Page swipes reach scrollToTab through onPageSelected, and tab clicks reach the pager through
     * the listener set in createTab.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            TableActivity.this.onPageSelected(position);
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_layout);
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Stops the executor from taking new work; loadStatus checks isShutdown, so calls made
        // after this point do nothing.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        // 358: a table was chosen in one of the table fragments
        if (eventMessage.id == 358) {
            Tr_table transTable = (Tr_table) eventMessage.data;
            if (transTable == null) {
                showToast("请选择转台!");
            } else {
                // The source table comes from the intent extra intent_switch_table_name, and
                // picking that same table is rejected.
                if (transTable.c_table.equals(getIntent().getStringExtra("intent_switch_table_name"))) {
                    showToast("不能转到自己台号!");
                } else {
                    // Moves the source table's bill detail rows onto the chosen table, posts event
                    // 5265 carrying the chosen table, and then closes the screen.
                    new DaoTrBillDetail().updateTableToOtherTable(getIntent().getStringExtra("intent_switch_table_name"), transTable.c_table);
                    EventBus.getDefault().post(new EventMessage(5265, transTable));
                    showToast("修改台号成功!");
                    finish();
                }
            }
        }
    }

    private void initViews() {
        // Widens the window to the display's full width.
        if (getWindow() != null) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attr = getWindow().getAttributes();
                Point size = new Point();
                display.getSize(size);
                attr.width = size.x;
            getWindow().setAttributes(attr);
        }
        screenWidth = AppInfoUtils.getScreenWidth(this);
        // Each tab is a fifth of the screen width; for example, a 1080 px screen gives 216 px
        // tabs, plus 5 px margins on each side.
        columnWidth = screenWidth / 5;
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        radioGroupContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
        findViewById(R.id.tv_cdialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deptDao = new DaoTrDept();
        fragments = new ArrayList<Fragment>();
        // The handler must exist before loadDepartments runs, because its background task posts
        // message 1 to it.
        handler = new TableHandler(this);
        loadDepartments();
    }

    /**
     * Runs on the main thread. Message 1 follows the initial load, message 3 carries a
     * TableSummary with the page index in arg1 and the flag in arg2, and message 2 reloads the
     * current page.
     */
    public synchronized void handleUiMessage(Message msg) {
        switch (msg.what) {
            // status counts loaded
            case 3:
                onStatusLoaded((TableSummary) msg.obj, msg.arg1, msg.arg2);
                break;
            // refresh current page
            case 2:
                loadStatus(currentIndex, false);
                break;
            // departments and tables loaded
            case 1:
                // The order matters: tabs and pager read the depts and tableMap filled by the
                // background load, and only then is the first page's status queried.
                buildTabs();
                setupPager();
                loadStatus(0, true);
                dismissLoading();
                break;

        }
    }

    /**
     * The loading dialog stays up until message 1 is handled, and message 1 is sent even when no
     * departments are found.
     */
    private void loadDepartments() {
        showLoadingDialog(false, "页面初始化中，请稍等...");
        executor.execute(new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                // Pushes the bar-table rows into the table store before any departments or tables
                // are read.
                syncTableBars();
                List<Tr_dept> depts = deptDao.queryBySortCid();
                if (depts != null && !depts.isEmpty()) {
                    TableActivity.this.depts = new ArrayList<Tr_dept>();
                    Tr_dept dept = new Tr_dept();
                    dept.c_dept = "全部";
                    dept.c_id = "all_000";
                    TableActivity.this.depts.add(dept);
                    // The queried departments go after the synthetic entry, and loadTables
                    // receives only the queried list, without the synthetic one.
                    TableActivity.this.depts.addAll(1, depts);
                    loadTables(depts);
                }
                handler.sendEmptyMessage(1);
            }
        }));
    }

    private void syncTableBars() {
        DaoTBarTable daoTBarTable = new DaoTBarTable();
        List<T_bar_table> barTableList = daoTBarTable.listAllTable();
        if (null != barTableList && !barTableList.isEmpty()) {
            if (null == tableDao) {
                tableDao = new DaoTrTable();
            }
            tableDao.updateBatchByRefresh(barTableList);
        }
    }

    private void loadTables(List<Tr_dept> depts) {
        tableDao = new DaoTrTable();
        if (tableMap != null && !tableMap.isEmpty()) {
            tableMap.clear();
        }
        // Every call replaces the map with a fresh one.
        tableMap = new LinkedHashMap<String, List<Tr_table>>();
        List<Tr_table> allList = new ArrayList<Tr_table>();
        // For example, department A with 2 tables and department B with 3 give the keys A, B and
        // "全部", with 5 tables under "全部".
        for (int i = 0; i < depts.size(); i++) {
            List<Tr_table> subList = new ArrayList<Tr_table>();
            List<Tr_table> list = tableDao.listByTable(depts.get(i).c_dept);
            subList.addAll(list);
            allList.addAll(list);
            tableMap.put(depts.get(i).c_dept, subList);
        }
        tableMap.put("全部", allList);
    }

    /**
     * Adds one tab per depts entry at the same index and checks the first tab; nothing is added
     * when depts is null.
     */
    private void buildTabs() {
        radioGroupContent.removeAllViews();
        if (null == depts) {
            return;
        }
        int count = depts.size();
        columnScrollView.setParam(this, screenWidth, radioGroupContent, shadeLeft, shadeRight, columnLayout);
        for (int i = 0; i < count; i++) {
            String title = depts.get(i).c_dept;
            SlidingTitleMenu tab = createTab(i, title, 0, i == 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            radioGroupContent.addView(tab, i, params);
        }
    }

    /**
     * A click on a tab moves the pager to its index, which in turn fires pageChangeListener.
     */
    private SlidingTitleMenu createTab(final int index, String title, int color, Boolean isCheck) {
        SlidingTitleMenu slidingTabComirm = new SlidingTitleMenu(TableActivity.this);
        slidingTabComirm.setSwitchIndex(index);
        slidingTabComirm.setMenuTitle(title, isCheck, color);
        slidingTabComirm.setmOnMenuTabClick(new OnMenuTabClickListener() {
            @Override
            public void onMenuTabClick(int tabIndex) {
                viewPager.setCurrentItem(tabIndex);
            }
        });
        return slidingTabComirm;
    }

    private void onPageSelected(int pageIndex) {
        // Page indexes outside depts are ignored.
        if (depts == null || pageIndex >= depts.size()) {
            return;
        }
        scrollToTab(pageIndex);
    }


    /**
     * Centers the chosen tab with scroll x = tab left + half the tab width − half the screen
     * width. For example, left 432, width 216 and screen 1080 give 432 + 108 − 540 = 0.
     */
    private void scrollToTab(int tabIndex) {
        this.currentIndex = tabIndex;
        for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
            View checkView = radioGroupContent.getChildAt(tabIndex);
            int width = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int x = l + width / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(x, 0);
        }
        // Only the chosen tab shows its bottom line.
        for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
            SlidingTitleMenu checkView = (SlidingTitleMenu) radioGroupContent.getChildAt(j);
            if (tabIndex == j) {
                checkView.setBottomLine(true);
            } else {
                checkView.setBottomLine(false);
            }
        }
        // With flag true, the returned summary leads to no fragment reload; only message 2 passes
        // false.
        loadStatus(currentIndex, true);
    }

    /**
     * Each fragment receives its department's name and id as arguments plus that department's list
     * from tableMap. The synthetic entry at index 0 maps to the "全部" key.
     */
    private void setupPager() {
        fragments.clear();
        if (null == depts) {
            return;
        }
        int count = depts.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            data.putString("c_dept", depts.get(i).c_dept);
            data.putInt("id", depts.get(i).id);
            TableListFragment tfragment = new TableListFragment();
            tfragment.setArguments(data);
            tfragment.setTables(tableMap.get(depts.get(i).c_dept));
            fragments.add(tfragment);
        }
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Page 0, or an index beyond depts, queries with an empty department name, while other pages
     * use their c_dept. The summary returns as message 3, with arg2 = 1 when flag is true.
     */
    private void loadStatus(final int pageIndex, final boolean flag) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                String c_dept = "";
                if (pageIndex > 0 && depts.size() > pageIndex) {
                    c_dept = depts.get(pageIndex).c_dept;
                }
                if (null == tableDao) {
                    tableDao = new DaoTrTable();
                }
                TableSummary summary = tableDao.getStatusNumByTable(c_dept);
                handler.obtainMessage(3, pageIndex, flag ? 1 : 0, summary).sendToTarget();
            }
        }));
    }

    /**
     * Only a call with flag false makes the fragment at pageIndex re-read its department's tables,
     * and the summary itself is not used here.
     */
    private void onStatusLoaded(TableSummary summary, int pageIndex, int isRefreshAllUi) {
        if (0 == isRefreshAllUi) {
            if (fragments != null && fragments.size() > pageIndex && depts != null) {
                TableListFragment fragment = (TableListFragment) fragments.get(pageIndex);
                fragment.reloadTables(depts.get(pageIndex).c_dept);
            }
        }
    }
}
