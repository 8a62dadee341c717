/*
 * Drives the restaurant table board: department and table rows are loaded from the local DAOs on a
 * single-thread executor, then shown as one tab plus one TableFragment page per department, led by
 * a synthetic "全部" entry, with status counts for the selected page. Background jobs report back
 * through MessageHandler with what codes 1 (initial load done), 2 (table refresh done) and 3
 * (counts ready; arg1 is the page, and arg2 0 also reloads that page's tables). Event-bus ids are
 * routed to table actions, and each action first calls clearTasks and then keeps its own task so
 * that onConfirm can retry it. The activity also starts a heartbeat service, binds a printer
 * middleware service on every resume and routes receipts by device type, while the switch-table
 * source name is kept in the "sp_switch_table_name" preference.
 */
package com.zalrilio.hotel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lib.slidingmenu.SlidingMenu;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.zalrilio.hotel.activity.login.LoginActivity;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.activity.main.model.TableSummary;
import com.zalrilio.hotel.adapter.FragmentListPagerAdapter;
import com.zalrilio.hotel.core.HeartService;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.bizInfo.KVSBeginInfo;
import com.zalrilio.hotel.db.dao.DaoTBarTable;
import com.zalrilio.hotel.db.dao.DaoTrDept;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.T_bar_table;
import com.zalrilio.hotel.db.model.Tr_dept;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.lcsw.LCSWApi;
import com.zalrilio.hotel.pos.pospmip.BaseTestActivity;
import com.zalrilio.hotel.printer.PrinterLauncher;
import com.zalrilio.hotel.service.MidnightScheduler;
import com.zalrilio.hotel.table.TableFragment;
import com.zalrilio.hotel.task.CancelFoundingTask;
import com.zalrilio.hotel.task.CancelReservateTask;
import com.zalrilio.hotel.task.CleanTask;
import com.zalrilio.hotel.task.ConfigSwitchTask;
import com.zalrilio.hotel.task.KvsReportTask;
import com.zalrilio.hotel.task.PosPrintTask;
import com.zalrilio.hotel.task.PrintTask;
import com.zalrilio.hotel.task.RefreshTask;
import com.zalrilio.hotel.task.ReminderTask;
import com.zalrilio.hotel.task.SwitchTableTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.ColumnHorizontalScrollView;
import com.zalrilio.hotel.view.PrintOrderDialog;
import com.zalrilio.hotel.view.SlidingMenuController;
import com.zalrilio.hotel.view.SwitchTableDialog;
import com.zalrilio.hotel.view.sliding.OnMenuTabClickListener;
import com.zalrilio.hotel.view.sliding.SlidingTitleMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends TaiUFragmentActivity implements View.OnClickListener, PrintOrderDialog.PrintOrderListener {

    /**
     * Jobs run one at a time in the order they were submitted, so a table-map rebuild, a bar-table
     * refresh and a count query never interleave against the shared tableDao and depts.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    // 状态统计
    private TableSummary statusCount;
    /**
     * Set only by event 150 before going to the login screen, so that onDestroy skips exitApp on
     * that path.
     */
    private volatile boolean exiting = false;
    /**
     * Time of the last unhandled back press; onKeyDown exits only if the next press comes within
     * 2000 ms of it.
     */
    private long lastBackPressTime;
    // 侧拉API控制
    protected SlidingMenu slidingMenu;
    // 左右的阴影部分
    public ImageView shadeLeft, shadeRight;
    // 自定义HorizontalScrollView
    private ColumnHorizontalScrollView columnScroll;
    // 按钮父布局
    private LinearLayout tabContainer;
    private RelativeLayout columnLayout;
    private ViewPager viewPager;
    // 左侧滑动按钮
    private ImageView slideButton;
    // 扫一扫
    private ImageView scanButton;
    // 刷新按钮
    private TextView refreshView;
    // 状态栏总数
    private TextView useNumView, payedNumView, emptyNumView, reserveNumView, cleanNumView, totalNumView;
    // 分区列表
    private List<Tr_dept> depts;
    // 缓存的分区和台位
    private LinkedHashMap<String, List<Tr_table>> tableMap;
    // Fragment相关
    private List<Fragment> pageFragments;
    /**
     * Both DAOs are used from executor threads. tableDao is created lazily by several methods and
     * replaced outright by loadTableMap.
     */
    private DaoTrDept deptDao;
    private DaoTrTable tableDao;
    // 当前分区索引
    private int selectedIndex = 0;
    /**
     * tabWidth is a fifth of the screen, so five tabs fit across; a 1080 px screen gives 216 px
     * tabs.
     */
    private int screenWidth = 0;
    private int tabWidth = 0;
    // 心跳服务
    private Intent heartServiceIntent;
    // 消息主线程
    private MessageHandler messageHandler;

    // 任务列表
    private RefreshTask tableListTask;
    /**
     * Each field holds the latest task of its type. Every starter calls clearTasks before
     * assigning one, so at most one field is non-null at a time, and completion events null their
     * own field.
     */
    private PrintTask openTableTask;
    private PosPrintTask tableByIdTask;
    private CancelFoundingTask tableMenuTask;
    private CancelReservateTask tableBillTask;
    private ReminderTask tableChangeTask;
    private KvsReportTask beginInfoTask;
    private SwitchTableTask transferTask;
    private CleanTask cleanTask;
    // 打印对话框
    private PrintOrderDialog receiptDialog;
    /**
     * Holds the result of the last bindService call; onDestroy unbinds only when it is true,
     * because unbinding a connection that was never bound throws.
     */
    private boolean printerBound;

    // 打印绑定服务
    private ServiceConnection printerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.velrorio.cloudpos.util.a.a("AidlService服务断开了");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            com.velrorio.cloudpos.util.a.a("aidlService服务连接成功");
            if (service != null) {
                // The binder arrives here once bindService succeeds; the interface built from it
                // is handed to bindPrinterInterface, which fills the static printerService.
                com.velrorio.cloudpos.aidl.a_2 midService = com.velrorio.cloudpos.aidl.a_2.a.a(service);
                bindPrinterInterface(midService);
            }
        }
    };

    // 贯穿打印程序的service
    public static com.velrorio.cloudpos.aidl.printer.AidlPrinter printerService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come first because it creates messageHandler and the DAOs and queues the
        // department load that the rest of the screen waits on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 初始化控件
        initViews();
        // 初始化SlidingMenu
        initSlidingMenu();
        // 启动心跳服务
        startHeartService();
        // 初始化打印框
        receiptDialog = new PrintOrderDialog(this);
        receiptDialog.setListener(this);

        MidnightScheduler.schedule(this);

        // A separate thread is used rather than the executor, so the config check does not queue
        // behind the department load and does not delay it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigSwitchTask configTask = new ConfigSwitchTask();
                // No loading dialog: this thread must not touch the screen's views.
                configTask.setAttempts(0);
                startTask(configTask);
            }
        }).start();
    }

    /**
     * 开启心跳服务
     */
    private void startHeartService() {
        // The intent is kept so that stopHeartService can stop the same service later; it is also
        // the flag that a stop is still due.
        heartServiceIntent = new Intent(this, HeartService.class);
        startService(heartServiceIntent);
    }

    /**
     * 关闭心跳服务
     */
    private void stopHeartService() {
        // Nulling the intent after stopping makes a second call a no-op; both onKeyDown's exit
        // path and onDestroy call this method.
        if (heartServiceIntent != null) {
            stopService(heartServiceIntent);
            heartServiceIntent = null;
        }
    }

    /**
     * 处理事件
     *
     * @param event 事件
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        // Runs on the main thread, so it can touch views directly. Each case casts event.data to
        // the type its sender is expected to use, and a mismatched payload would throw
        // ClassCastException.
        switch (event.id) {
            case 150: {
                // 退出到登录页面
                exiting = true;
                // exiting is set before finish so that onDestroy, which finish triggers, does not
                // shut down the whole app. CLEAR_TOP then brings up the login screen.
                finish();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 309: {
                // Passing false also reloads the current page's tables once the counts arrive. The
                // order dialog is shown only for a non-empty value and only if it is not already
                // open, so repeated events do not stack dialogs.
                refreshStatus(selectedIndex, false);
                KeyValue info = (KeyValue) event.data;
                if (info != null && !TextUtils.isEmpty(info.value)) {
                    if (receiptDialog == null) {
                        receiptDialog = new PrintOrderDialog(this);
                    }
                    if (!receiptDialog.isShowing()) {
                        receiptDialog.showOrderInfo(info);
                    }
                }
                break;
            }
            case 322:
            case 275:
                refreshStatus(selectedIndex, false);
                break;
            case 324:
                // 数据更新提示
                String targetTxt = (String) event.data;
                showToast((CharSequence) getString(R.string.tips_manual_update_data, targetTxt));
                break;
            case 357:
                // 开餐信息提交
                KVSBeginInfo beginInfo = (KVSBeginInfo) event.data;
                showBeginInfo(beginInfo);
                break;
            case 359:
                // 重载数据
                TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
                loadDeptTables(selectedIndex);
                break;
            case 152:
                finish();
                break;
            case 153:
                TaiUApplication.getInstance().exitApp();
                finish();
                break;
            case 304:
                // 转台任务完成
                transferTask = null;
                refreshStatus(selectedIndex, false);
                break;
            case 305:
                // 清台任务完成
                cleanTask = null;
                refreshStatus(selectedIndex, false);
                break;
            case 260:
                // 判断打印设置规则
                if (TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0) == 1) {
                    openTableById(((Tr_table) event.data).c_table);
                } else {
                    openTable((Tr_table) event.data);
                }
                break;
            case 261:
                Tr_table table2 = (Tr_table) event.data;
                openTableMenu(table2);
                break;
            case 262:
                Tr_table table3 = (Tr_table) event.data;
                openTableChange(table3);
                break;
            case 263:
                Tr_table table6 = (Tr_table) event.data;
                // 清台
                openTableDetail(table6);
                break;
            case 264:
                Tr_table table5 = (Tr_table) event.data;
                openTableBill(table5);
                break;
            case 276: {
                Tr_table table4 = (Tr_table) event.data;
                // A null payload means no target table was picked; the switch is then dropped
                // without touching the stored source.
                if (table4 == null) {
                    showToast((CharSequence) "请选择转台!");
                    break;
                }

                // 判断是否转到原台号
                String elder = TaiUSP.getInstance().getPreferencesVal("sp_switch_table_name", "");
                // For example, a stored source of "A01" and a chosen target of "A01" is rejected.
                // The preference is cleared too, so the user must pick the source again.
                if (table4.c_table.equals(elder)) {
                    // 禁止转台到自己
                    showToast((CharSequence) "不能转到自己台号!");
                    // 清空转台信息
                    TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
                    break;
                }
                SwitchTableDialog switchDialog = new SwitchTableDialog(this);
                switchDialog.showSwitchTable(TaiUSP.getInstance().getPreferencesVal("sp_switch_table_name", ""), table4.c_table);
                break;
            }
            case 277:
                // The source comes from the preference and the target from the event payload as a
                // String.
                startTransfer(TaiUSP.getInstance().getPreferencesVal("sp_switch_table_name", ""), (String) event.data);
                break;
            case 293:
                // The payload string is parsed into a map of field lists, which refreshAllTables
                // writes to the bar-table cache off the main thread.
                refreshAllTables(DataUtils.parseTable((String) event.data));
                tableListTask = null;
                break;
            case 294:
                // 294 ends either print path, so both print task fields are cleared together.
                openTableTask = null;
                tableByIdTask = null;
                break;
            case 295:
                tableMenuTask = null;
                refreshStatus(selectedIndex, false);
                break;
            case 296:
                tableBillTask = null;
                refreshStatus(selectedIndex, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The stored switch source is cleared so that a new session never starts mid-switch.
        // Unbinding is guarded by printerBound, and shutting the executor down lets queued jobs
        // finish but accepts no new ones.
        super.onDestroy();
        // 清空转台信息
        TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
        onPostLoad();
        // 关掉心跳服务
        stopHeartService();
        if (printerConnection != null && printerBound) {
            // 解绑connection
            unbindService(printerConnection);
        }
        // Any other way of destroying the screen is treated as leaving the app.
        if (!exiting) {
            TaiUApplication.getInstance().exitApp();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * 消息分发
     *
     * @param msg 消息体
     */
    public synchronized void dispatchMessage(Message msg) {
        // Always called on the main thread by MessageHandler. Case 1 must render the tabs before
        // setupPager, and it counts with updateTabs true because the fragments were just handed
        // fresh table lists. dismissLoading closes the dialog opened in loadDepts.
        switch (msg.what) {
            case 1:
                // 加载tab和对应的ViewPager
                renderTabs();
                // 渲染Fragment
                setupPager();
                // 刷新首个TAB的状态统计
                refreshStatus(0, true);

                dismissLoading();
                break;
            case 2:
                // 更新后回调
                refreshStatus(selectedIndex, false);
                break;
            case 3: {
                // 状态统计加载完成
                TableSummary s0 = (TableSummary) msg.obj;
                // arg1 carries the page index and arg2 the reload flag set by refreshStatus.
                onStatusLoaded(s0, msg.arg1, msg.arg2);
            }
            break;
        }
    }

    /**
     * The handler is created on the main thread in initDataHolders, so it uses the main looper.
     * The weak reference lets a finished activity be collected, and any message that arrives after
     * that is dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        // Binding runs on every resume, so the printer interface is fetched again whenever the
        // screen returns to the foreground.
        onPreLoad();
        // 绑定打印服务
        bindPrinterService();
        super.onResume();
    }

    /**
     * 绑定打印机服务
     */
    public void bindPrinterService() {
        Intent intent = new Intent();
        intent.setAction("lkl_cloudpos_mid_service");
        // bindService needs an explicit intent on Android 5.0 and later, so the action is first
        // resolved to a concrete component; when nothing resolves, no bind is attempted and
        // printerBound is left unchanged.
        Intent eintent = BaseTestActivity.resolveServiceIntent(MainActivity.this, intent);
        if (eintent != null) {
            Intent i = new Intent(eintent);
            printerBound = bindService(i, printerConnection, Context.BIND_AUTO_CREATE);
            if (printerBound) {
                com.velrorio.cloudpos.util.a.a("服务绑定成功");
            } else {
                com.velrorio.cloudpos.util.a.a("服务绑定失败");
            }
        }
    }

    /**
     * 绑定打印机接口
     *
     * @param midService 中间件
     */
    public void bindPrinterInterface(com.velrorio.cloudpos.aidl.a_2 midService) {
        // The result is stored statically so that printReceipt can reach it. On RemoteException
        // the previous value, possibly null, stays in place, and printReceipt then shows its
        // unsupported toast.
        try {
            // 通过中间件获取打印接口
            printerService = com.velrorio.cloudpos.aidl.printer.AidlPrinter.AidlPrinterStub.asInterface(midService.e());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有任务引用
     */
    private void clearTasks() {
        // Clearing every reference before a new task starts means onConfirm retries only the most
        // recently started action.
        tableByIdTask = null;
        tableBillTask = null;
        tableMenuTask = null;
        tableChangeTask = null;
        openTableTask = null;
        beginInfoTask = null;
        transferTask = null;
        cleanTask = null;
        tableListTask = null;
    }

    /**
     * 使用最新的台位缓存更新台位表
     */
    private void refreshBarTables() {
        // 台位表
        DaoTBarTable tableBarDao = new DaoTBarTable();
        // 查询所有缓存的台位
        List<T_bar_table> caches = tableBarDao.listAllTable();
        // Runs on the executor during loadDepts. An empty or null cache leaves the table rows as
        // they are; otherwise the cached rows are applied to the table rows before any department
        // is read.
        if (caches == null || caches.isEmpty()) {
            return;
        }
        if (tableDao == null) {
            tableDao = new DaoTrTable();
        }
        tableDao.updateBatchByRefresh(caches);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Needed before renderTabs, which sizes each tab, and before selectTab, which centres the
        // selected tab.
        screenWidth = AppInfoUtils.getScreenWidth(this);
        tabWidth = screenWidth / 5;

        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);

        // 标签容器
        columnScroll = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        tabContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        // 标签拉伸模块
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);

        final View titleBar = findViewById(R.id.title);
        // 滑动栏按钮
        slideButton = (ImageView) titleBar.findViewById(R.id.btn_slideslip);
        // 注册侧滑切换事件监听
        slideButton.setOnClickListener(this);

        scanButton = (ImageView) titleBar.findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        refreshView = (TextView) findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(this);
        // 统计数字
        useNumView = (TextView) findViewById(R.id.tv_use_num);
        useNumView.setOnClickListener(this);
        emptyNumView = (TextView) findViewById(R.id.tv_empty_num);
        reserveNumView = (TextView) findViewById(R.id.tv_reserve_num);
        cleanNumView = (TextView) findViewById(R.id.tv_clean_num);
        totalNumView = (TextView) findViewById(R.id.tv_total_num);
        payedNumView = (TextView) findViewById(R.id.tv_payed_num);

        // initDataHolders must run before loadDepts, because the queued job reads deptDao and
        // posts to messageHandler.
        initDataHolders();

        loadDepts();
    }

    /**
     * 初始化相关集合
     */
    private void initDataHolders() {
        deptDao = new DaoTrDept();
        pageFragments = new ArrayList<>();
        messageHandler = new MessageHandler(this);
    }

    @Override
    public void onClick(View v) {
        // Views registered here without a case, such as useNumView, fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_slideslip:
                // 切换侧滑视图
                if (slidingMenu.c()) {
                    slidingMenu.b();
                } else {
                    slidingMenu.a();
                }
                break;
            case R.id.iv_scan:
                CaptureLauncher.getInstance(MainActivity.this).startScan(280);
                break;
            case R.id.tv_refresh:
                //重新加载数据
                TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");
                loadDeptTables(selectedIndex);
                break;
        }
    }

    /**
     * 加载分区列表
     */
    private void loadDepts() {
        // The dialog stays up until message 1 is handled on the main thread. The Thread object is
        // only used as a Runnable, and the executor's worker runs it.
        showLoadingDialog(false, "页面初始化中，请稍等...");
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                // 用缓存的台位更新台位表
                refreshBarTables();
                // 查询分区表所有数据
                List<Tr_dept> deptList = deptDao.queryBySortCid();
                // With no departments, depts stays unset, but message 1 is still sent, so the
                // dialog closes and renderTabs and setupPager return early.
                if (deptList != null && !deptList.isEmpty()) {
                    depts = new ArrayList<>();
                    // The synthetic first entry's c_dept "全部" matches the key under which
                    // loadTableMap stores the combined list. addAll at index 1 keeps it first, so
                    // departments A and B give [全部, A, B].
                    Tr_dept allDept = new Tr_dept();
                    allDept.c_dept = "全部";
                    allDept.c_id = "all_000";
                    depts.add(allDept);
                    depts.addAll(1, deptList);

                    // 加载各分区台位
                    loadTableMap(deptList);
                }
                messageHandler.sendEmptyMessage(1);
            }
        }));
    }

    /**
     * 按分区加载台位
     *
     * @param deptList list
     */
    private void loadTableMap(List<Tr_dept> deptList) {
        // Each department's rows go into their own list and also into a running total. For
        // example, A with 3 tables and B with 2 gives map entries of 3 and 2 and a "全部" entry of
        // 5. Departments with the same c_dept overwrite each other's map entry, but the total
        // keeps both sets.
        tableDao = new DaoTrTable();
        if (tableMap != null && !tableMap.isEmpty()) {
            tableMap.clear();
        }
        tableMap = new LinkedHashMap<>();
        List<Tr_table> total = new ArrayList<>();
        for (int i = 0; i < deptList.size(); i++) {
            List<Tr_table> temp = new ArrayList<>();
            List<Tr_table> tables1 = tableDao.listByTable(deptList.get(i).c_dept);
            temp.addAll(tables1);
            total.addAll(tables1);
            tableMap.put(deptList.get(i).c_dept, temp);
        }
        // 加入全部的数据
        tableMap.put("全部", total);
    }

    /**
     * 加载标签布局
     */
    private void renderTabs() {
        // 清空所有
        tabContainer.removeAllViews();
        // Tabs are rebuilt from scratch, so calling this again after a reload does not duplicate
        // them.
        if (depts == null) {
            return;
        }
        int count = depts.size();
        columnScroll.setParam(this, screenWidth, tabContainer, shadeLeft, shadeRight, columnLayout);
        for (int i = 0; i < count; i++) {
            // Tab i maps to pager page i; only the first tab starts selected, matching the pager's
            // initial page 0.
            SlidingTitleMenu slidingTitleMenu = createTabMenu(i, depts.get(i).c_dept, 0, i == 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            tabContainer.addView(slidingTitleMenu, i, params);
        }
    }

    /**
     * 创建自定义样式的slidingTitleMenu
     */
    private SlidingTitleMenu createTabMenu(int index, String title, int layoutType, Boolean selected) {
        SlidingTitleMenu slidingTitleMenu = new SlidingTitleMenu(this);
        slidingTitleMenu.setSwitchIndex(index);
        slidingTitleMenu.setMenuTitle(title, selected, layoutType);

        // The click only moves the pager; the page-change listener then runs selectTab, so the
        // underline and counts follow both clicks and swipes.
        OnMenuTabClickListener listener = index1 -> viewPager.setCurrentItem(index1);

        slidingTitleMenu.setmOnMenuTabClick(listener);
        return slidingTitleMenu;
    }

    /**
     * 选中viewPager页
     *
     * @param position 页索引
     */
    private void onPageSelected(int position) {
        if (depts == null) {
            return;
        }
        // Guards against pages beyond the tab list, which can exist only if depts and the adapter
        // fall out of step.
        if (position < depts.size()) {
            selectTab(position);
        }
    }

    /**
     * 选中对应位置的TAB样式
     *
     * @param index index
     */
    private void selectTab(int index) {
        // selectedIndex is what every later refresh, reload and count uses as the current page.
        selectedIndex = index;
        int tabCount = tabContainer.getChildCount();
        int i = 0;
        for (; i < tabCount; i++) {
            View view = tabContainer.getChildAt(index);
            // This scrolls the tab's centre to the screen's centre. A tab at left 650 with width
            // 216 on a 1080 px screen gives 108 + 650 - 540 = 218.
            int scrollX = (view.getMeasuredWidth() / 2) + view.getLeft() - screenWidth / 2;

            // 使选项卡保持到容器的中心
            columnScroll.smoothScrollTo(scrollX, 0);
        }
        // 设置选中标签的下划线
        for (int j = 0; j < tabCount; j++) {
            SlidingTitleMenu checkView = (SlidingTitleMenu) tabContainer.getChildAt(j);
            if (index == j) {
                checkView.setBottomLine(true);
            } else {
                checkView.setBottomLine(false);
            }
        }

        // 刷新台位状态统计
        refreshStatus(selectedIndex, true);
    }

    /**
     * 条目更新监听事件
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            MainActivity.this.onPageSelected(position);
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 填充ViewPage
     */
    private void setupPager() {
        // The list is cleared even when depts is null, so an empty load leaves no stale pages
        // behind.
        pageFragments.clear();
        if (depts == null) {
            return;
        }
        int size = depts.size();
        for (int i = 0; i < size; i++) {
            Bundle data = new Bundle();
            data.putString("c_dept", depts.get(i).c_dept);
            data.putInt("id", depts.get(i).id);

            TableFragment fragment = new TableFragment();
            fragment.setArguments(data);
            // The preloaded list is looked up by department name, so the "全部" page receives the
            // combined list built in loadTableMap.
            fragment.setTables(tableMap.get(depts.get(i).c_dept));

            pageFragments.add(fragment);
        }
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pageFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 初始化滑动栏
     */
    protected void initSlidingMenu() {
        SlidingMenuController slidingMenuController = new SlidingMenuController(MainActivity.this);
        slidingMenu = slidingMenuController.createSlidingMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is first consumed by the sliding-menu check. Otherwise the first press
        // shows a toast and records the time; a second press within 2000 ms (say 1500 ms later)
        // runs the same cleanup as onDestroy and exits, while one after 2500 ms just shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingMenu.c() || slidingMenu.d()) {
                slidingMenu.b();
                return true;
            }
            long curTime;
            if ((curTime = System.currentTimeMillis())
                    - lastBackPressTime > 2000L) {
                Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_SHORT).show();
                lastBackPressTime = curTime;
                return true;
            }
            onPostLoad();
            // 停下心跳服务
            stopHeartService();
            TaiUApplication.getInstance().exitApp();
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按台号打印
     *
     * @param table item
     */
    private void openTable(Tr_table table) {
        // Each table action follows the same pattern: clear all task references, keep the new one
        // for retry, then start it.
        clearTasks();
        openTableTask = new PrintTask(this);
        openTableTask.setTableNo(table.c_table);
        openTableTask.startPrint();
    }

    /**
     * 按单号打印
     *
     * @param tradeNo 单号
     */
    private void openTableById(String tradeNo) {
        clearTasks();
        tableByIdTask = new PosPrintTask(this);
        tableByIdTask.setTradeBatch(tradeNo);
        tableByIdTask.startPrint();
    }

    /**
     * 按设备类型打印小票
     *
     * @param prndata 打印内容
     */
    private void printReceipt(String prndata) {
        // LKL devices print through the bound AIDL printer, which wraps the receipt text between
        // empty items. LCSW prints through its own API with request code 256, the code
        // onActivityResult checks. Four other device types share PrinterLauncher, and any other
        // type gets the unsupported toast.
        if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LKL) {
            // Null here means the middleware service never bound or did not return a printer
            // interface.
            if (MainActivity.printerService == null) {
                showToast((CharSequence) "该设备不支持打印或未安装厂家预置Lakala_MidService安装包");
                return;
            }
            try {
                MainActivity.printerService.printItems(new ArrayList<PrintItemObj>() {{
                    add(new PrintItemObj("", 24));
                    add(new PrintItemObj(prndata, 8, false, PrintItemObj.ALIGN.LEFT));
                    add(new PrintItemObj("", 8, false, PrintItemObj.ALIGN.LEFT));
                    add(new PrintItemObj("", 24));
                    add(new PrintItemObj("", 24));
                    add(new PrintItemObj("", 24));
                }}, new com.velrorio.cloudpos.aidl.printer.AidlPrinterListener.AidlPrinterListenerStub() {
                    @Override
                    public void onResult(int i) {
                        showToast((CharSequence) "该设备不支持打印");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                showToast((CharSequence) "该设备不支持打印");
            }
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LCSW) {
            LCSWApi.printReceipt(this, prndata, 256);
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.JICAI) {
            PrinterLauncher.startPrinter(this, prndata, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LIANDI_A8) {
            PrinterLauncher.startPrinter(this, prndata, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.XDL) {
            PrinterLauncher.startPrinter(this, prndata, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.SUNMI) {
            PrinterLauncher.startPrinter(this, prndata, DeviceUtils.getDeviceType());
        } else {
            showToast((CharSequence) "该设备不支持打印");
        }
    }

    /**
     * 处理打印结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. On OK, only request 256, which
        // printReceipt passes to LCSWApi, reads the payinfo extra.
        switch (resultCode) {
            case -1:
                if (requestCode == 256 && data != null) {
                    data.getStringExtra("payinfo");
                }
                break;
            case 0:
                if (data != null) {
                    data.getStringExtra("errormsg");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 取消开台
     *
     * @param table 台号
     */
    private void openTableMenu(Tr_table table) {
        clearTasks();
        tableMenuTask = new CancelFoundingTask(this);
        tableMenuTask.setTableNo(table.c_table);
        tableMenuTask.start();
    }

    /**
     * 取消预定
     *
     * @param table 台号
     */
    private void openTableBill(Tr_table table) {
        clearTasks();
        tableBillTask = new CancelReservateTask(this);
        tableBillTask.setTableNo(table.c_table);
        tableBillTask.start();
    }

    /**
     * 催单入口
     *
     * @param table 台号
     */
    private void openTableChange(Tr_table table) {
        clearTasks();
        tableChangeTask = new ReminderTask(this);
        // A reminder is sent with an empty description.
        tableChangeTask.setTableAndDesc(table.c_table, "");
        tableChangeTask.startReminder();
    }

    /**
     * 开餐信息提交
     *
     * @param info 数据
     */
    private void showBeginInfo(KVSBeginInfo info) {
        clearTasks();
        beginInfoTask = new KvsReportTask(this);
        beginInfoTask.setKvsInfo(info.table, info.type, info.typeName, info.msg);
        beginInfoTask.submit();
    }

    /**
     * 执行转台
     *
     * @param elderTable 原始台号
     * @param newTable   新台号
     */
    private void startTransfer(String elderTable, String newTable) {
        // Event 304 later clears transferTask and refreshes the counts.
        clearTasks();
        transferTask = new SwitchTableTask(this);
        transferTask.setTables(elderTable, newTable);
        transferTask.start();
    }

    /**
     * 台位详情：清台
     *
     * @param table 台名
     */
    private void openTableDetail(Tr_table table) {
        clearTasks();
        cleanTask = new CleanTask(this);
        cleanTask.setTableName(table.c_table);
        cleanTask.submit();
    }

    /**
     * 重载所有数据并且显示
     */
    private void refreshAllTables(Map<String, List<String>> barMap) {
        // If the local table list is empty the job returns early: the cache is not rewritten and
        // no message 2 is sent, so the screen keeps its current data.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DaoTrTable tableDao = new DaoTrTable();
                DaoTBarTable tableBarDao = new DaoTBarTable();

                List<Tr_table> tables = tableDao.listAllTable();
                if (tables == null || tables.isEmpty()) {
                    return;
                }
                // 重载分区台位
                saveBarTables(barMap);
                // 更新当前视图
                List<T_bar_table> bars = tableBarDao.listAllTable();
                tableDao.updateBatchByRefresh(bars);
                messageHandler.sendEmptyMessage(2);
            }
        }));
    }

    private void saveBarTables(Map<String, List<String>> tableMap) {
        // A null or empty map leaves the existing cache in place rather than wiping it.
        if (tableMap == null || tableMap.isEmpty()) {
            return;
        }

        DaoTBarTable tableBarDao = new DaoTBarTable();
        // The whole cache is replaced: three entries delete every old row and insert three new
        // ones. Only the value lists are used, and the map keys are ignored.
        tableBarDao.delete();
        List<T_bar_table> tables = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : tableMap.entrySet()) {
            List<String> values = entry.getValue();
            tables.add(new T_bar_table(values));
        }
        if (!tables.isEmpty()) {
            tableBarDao.addBatchTask(tables);
        }
    }

    /**
     * 更新台位状态（跟着分区走）
     *
     * @param position   当前页
     * @param updateTabs 为false时同时刷新当前页台位
     */
    private void refreshStatus(final int position, boolean updateTabs) {
        // Runs on the executor, so the count query never blocks the UI and is ordered after any
        // pending table-map rebuild.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                // Position 0 (the "全部" page) or an index past the end passes an empty department
                // name.
                String deptName = "";
                if (position > 0 && depts.size() > position) {
                    deptName = depts.get(position).c_dept;
                }
                if (tableDao == null) {
                    tableDao = new DaoTrTable();
                }
                statusCount = tableDao.getStatusNumByTable(deptName);
                // arg2 is 1 for updateTabs true. For example, refreshStatus(2, false) counts
                // depts[2] and posts arg1 2 and arg2 0, so page 2's tables are reloaded as well.
                messageHandler.obtainMessage(3, position, updateTabs ? 1 : 0, statusCount).sendToTarget();
            }
        }));
    }

    /**
     * 填充tab统计
     *
     * @param summary    总数据
     * @param position   刷新页
     * @param updatePage 为0时重新加载该页台位
     */
    private void onStatusLoaded(TableSummary summary, int position, int updatePage) {
        showStatusNums(summary);
        if (updatePage == 0) {
            // 更新单页，更新数据
            if (pageFragments != null && pageFragments.size() > position && depts != null) {
                TableFragment fragment = (TableFragment) pageFragments.get(position);
                fragment.reloadTables(depts.get(position).c_dept);
            }
        }
    }

    /**
     * 渲染状态栏
     *
     * @param summary 台位小数据
     */
    private void showStatusNums(TableSummary summary) {
        // A null summary leaves the previous numbers on screen.
        if (summary != null) {
            useNumView.setText(getString(R.string.str_use_num, "" + summary.occupiedCount));
            emptyNumView.setText(getString(R.string.str_empty_num, "" + summary.freeCount));
            reserveNumView.setText(getString(R.string.str_reserve_num, "" + summary.reservedCount));
            cleanNumView.setText(getString(R.string.str_clean_num, "" + summary.cleaningCount));
            payedNumView.setText(getString(R.string.str_payed_num, "" + summary.outOfServiceCount));
            totalNumView.setText(getString(R.string.str_total_num, "" + summary.totalCount));
        }
    }

    /**
     * 按照索引加载分区列表
     *
     * @param position 选中项
     */
    private void loadDeptTables(int position) {
        clearTasks();
        String dept = "";
        // As in refreshStatus, page 0 sends an empty department name. Event 293 handling clears
        // tableListTask and applies the returned data.
        if (position > 0 && depts.size() > position) {
            dept = depts.get(position).c_dept;
        }
        tableListTask = new RefreshTask(this);
        tableListTask.setDept(dept);
        tableListTask.sendViewRequest();
        tableListTask.executeCurrent();
    }

    @Override
    public void onConfirm() {
        // The switch source is cleared first. Because clearTasks leaves at most one task field
        // set, only the latest pending action is retried.
        super.onConfirm();

        // 清空转台信息
        TaiUSP.getInstance().putPreferencesVal("sp_switch_table_name", "");

        if (tableListTask != null) {
            tableListTask.retryCurrent();
        }
        if (openTableTask != null) {
            openTableTask.retryLast();
        }
        if (tableByIdTask != null) {
            tableByIdTask.retryLastRequest();
        }
        if (tableMenuTask != null) {
            tableMenuTask.retry();
        }
        if (tableBillTask != null) {
            tableBillTask.retry();
        }
        if (tableChangeTask != null) {
            tableChangeTask.retryLast();
        }
        if (beginInfoTask != null) {
            beginInfoTask.retry();
        }
        if (transferTask != null) {
            transferTask.retry();
        }
        if (cleanTask != null) {
            cleanTask.resend();
        }
    }

    /**
     * 打印订单信息
     */
    @Override
    public void onPrint(KeyValue info) {
        // Called back by PrintOrderDialog; the order's value string is printed through the
        // device-specific path in printReceipt.
        printReceipt(info.value);
    }
}
