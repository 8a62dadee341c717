/*
 * Lets the user build a comma-separated list of cooking styles for a table, starting from the
 * "c_cmthead" extra. Entries arrive as EventBus messages with id 257; addCustomCook posts one for
 * typed text, and onEventMainThread adds each new one to cookAdapter before refreshGrid resizes
 * the one-row grid. Categories come from DaoTrCook with a leading "all" entry, and tabs and
 * ViewPager pages are built in the same order, so tab i is page i. On confirm, submitResult posts
 * the string as event 338, or writes it to the bill table and returns it by setResult or event
 * 259.
 */
package com.zalrilio.hotel.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.activity.main.adapter.CookSelectAdapter;
import com.zalrilio.hotel.activity.main.adapter.KindEditAdapter;
import com.zalrilio.hotel.activity.main.cook.CookFragment;
import com.zalrilio.hotel.adapter.FragmentListPagerAdapter;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrCook;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.ColumnHorizontalScrollView;
import com.zalrilio.hotel.view.sliding.OnMenuTabClickListener;
import com.zalrilio.hotel.view.sliding.SlidingTitleMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口味做法选择
 */
public class ChooseKindsActivity extends TaiUFragmentActivity implements
        View.OnClickListener, KindEditAdapter.OnKindChangeListener {
    /**
     * Two check boxes kept mutually exclusive by syncCheckBoxes; the checked one becomes the first
     * entry of the submitted string.
     */
    private CheckBox readyCallBox, nowGoBox;
    private KindEditAdapter cookAdapter;
    /**
     * tableName selects the bill row updated on submit; cmtHead is the incoming comma-separated
     * list parsed by loadSelectedCooks.
     */
    private String tableName, cmtHead;
    /**
     * fromTempFoodKind makes submitResult post event 338 instead of writing the database.
     * fromFastFoodKind is read at the end of loadSelectedCooks and makes a successful write return
     * the string through setResult.
     */
    private boolean fromTempFoodKind, fromFastFoodKind;

    private CookSelectAdapter searchAdapter;

    // 滑动选择
    public ImageView shadeLeft;// 阴影
    public ImageView shadeRight;
    /**
     * Set by scrollToCategory to the last selected tab; nothing else in this class reads it.
     */
    private int currentIndex = 0;
    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;
    /**
     * Item宽度
     */
    private int columnWidth = 0;

    // proxy
    private DaoTrCook trCookDao;
    // ui
    private HorizontalScrollView horizontalScroll;
    private GridView gridView;

    private ColumnHorizontalScrollView columnScroll;
    private LinearLayout menuContainer;
    private ViewPager viewPager;

    private List<Fragment> fragments;

    // 滑动类型
    private List<Tr_cook> cookList;
    /**
     * Maps each category name, plus allLabel, to its cooks; filled by buildCategoryMap and read by
     * setupPager to give each page its list.
     */
    private Map<String, List<Tr_cook>> cookMap;

    // search
    private EditText searchEdit;
    private GridView searchGrid;
    /**
     * Name of the leading category whose page lists the cooks of every category together.
     */
    private final String allLabel = "全部";
    private ImageView addButton;
    private RelativeLayout columnLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_kinds_layout);
        screenWidth = AppInfoUtils.getScreenWidth(this);
        // Five tabs fit across the screen; for example, on a 1080 px screen each tab is 216 px
        // wide.
        columnWidth = screenWidth / 5;
        // 口味做法
        tableName = getIntent().getStringExtra("c_table");
        cmtHead = getIntent().getStringExtra("c_cmthead");
        // from
        fromTempFoodKind = getIntent().getBooleanExtra(
                "INTENT_FROM_TEMP_FOOD_KIND", false);
        initTitleBar();
        initViews();
        // loadSelectedCooks must follow initViews, since it sets the check boxes and cookAdapter
        // created there.
        loadSelectedCooks();
        loadCategories();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        switch (event.id) {
            // 提交口味点菜
            case 257: {
                Tr_cook cook = (Tr_cook) event.data;
                if (cook == null) {
                    break;
                }
                // 判断是否已增加
                if (cookAdapter.getCooks() == null || !cookAdapter.containsCook(cook.c_id, cook.c_cook)) {
                    cookAdapter.addCook(cook);
                    refreshGrid();
                } else {
                    Toast.makeText(this, "已增加", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        onPreLoad();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onPostLoad();
    }

    private void initTitleBar() {
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("选择口味和做法");
        TextView topRight = (TextView) findViewById(R.id.tv_right);
        topRight.setText("确定");
        topRight.setVisibility(View.VISIBLE);
        topRight.setTextColor(this.getResources().getColor(
                R.color.color_12b7f5));
        topRight.setOnClickListener(this);
    }

    private void initViews() {
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        gridView = (GridView) findViewById(R.id.gridView);
        cookAdapter = new KindEditAdapter(this);

        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
        columnScroll = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        menuContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        // 搜索框
        searchEdit = (EditText) findViewById(R.id.et_search_food);
        searchEdit.addTextChangedListener(searchWatcher);
        // 搜索返回
        searchGrid = (GridView) findViewById(R.id.reactWord_gridView);
        searchAdapter = new CookSelectAdapter(this);
        searchGrid.setAdapter(searchAdapter);
        searchGrid.setVisibility(View.GONE);
        // 搜索封装
        trCookDao = new DaoTrCook();

        readyCallBox = (CheckBox) findViewById(R.id.cb_ready_call);
        readyCallBox.setOnClickListener(this);
        nowGoBox = (CheckBox) findViewById(R.id.cb_now_go);
        nowGoBox.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
    }

    private void loadSelectedCooks() {
        if (!TextUtils.isEmpty(cmtHead)) {
            // split drops trailing empty strings but keeps inner ones, so "A,,B" yields an empty
            // cook between A and B.
            String[] cooks = cmtHead.split(",");
            if (cooks != null && cooks.length > 0) {
                List<Tr_cook> cookList = new ArrayList<Tr_cook>();
                for (int i = 0; i < cooks.length; i++) {
                    // "备叫" and "即起" are not added as cooks but set the check boxes; if both
                    // appear, the later one wins, since each branch sets both boxes.
                    if ("备叫".equals(cooks[i])) {
                        readyCallBox.setChecked(true);
                        nowGoBox.setChecked(false);
                    } else if ("即起".equals(cooks[i])) {
                        readyCallBox.setChecked(false);
                        nowGoBox.setChecked(true);
                    } else {
                        Tr_cook cook = new Tr_cook();
                        cook.c_cook = cooks[i];
                        cookList.add(cook);
                    }
                }
                cookAdapter.setCooks(cookList);
                refreshGrid();
            }
        }
        // 快捷点菜
        fromFastFoodKind = getIntent().getBooleanExtra(
                "INTENT_FROM_FAST_FOOD_KIND", false);
    }

    /**
     * 模拟单选
     *
     * @param stateNumber 1:选择备叫 2:选择即起
     */
    private void syncCheckBoxes(int stateNumber) {
        // By the time onClick calls this, the clicked box has already toggled itself, so the
        // states read here are the new ones. Only the other box is ever cleared. For example, with
        // 即起 checked and 备叫 tapped, both read true and case 1 unchecks 即起.
        boolean readyCall = readyCallBox.isChecked(); // 备叫
        boolean nowGo = nowGoBox.isChecked(); // 即起
        switch (stateNumber) {
            case 1:
                if (readyCall && nowGo) {
                    nowGoBox.setChecked(false);
                }
                readyCallBox.setChecked(readyCall);
                break;
            case 2:
                if (nowGo && readyCall) {
                    readyCallBox.setChecked(false);
                }
                nowGoBox.setChecked(nowGo);
                break;
        }
    }

    /**
     * 刷新列表
     */
    private void refreshGrid() {
        // The grid is made wide enough to hold every cook in one row inside the horizontal
        // scroller: each item takes 105 dp plus 5 dp spacing, so three cooks need 330 dp.
        // getCooks() must not be null here.
        int columns = cookAdapter.getCooks().size();
        int width = (DensityUtils.dpToPx(this, 105.0F) + DensityUtils.dpToPx(
                this, 5.0F)) * columns;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        gridView.setColumnWidth(DensityUtils.dpToPx(this, 105.0F)); // 设置列表项宽
        gridView.setHorizontalSpacing(DensityUtils.dpToPx(this, 5.0F)); // 设置列表项水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(columns); // 设置列数量=列表集合数
        // The adapter and its listener are attached again on every refresh, together with the new
        // column count.
        gridView.setAdapter(cookAdapter);
        cookAdapter.setListener(this);
        cookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.cb_ready_call: {
                syncCheckBoxes(1);
                break;
            }
            case R.id.cb_now_go: {
                syncCheckBoxes(2);
                break;
            }

            // 手动添加口味
            case R.id.iv_add: {
                addCustomCook();
                break;
            }

            // 提交口味点菜
            case R.id.tv_right: {
                submitResult();
                break;
            }
        }
    }

    /**
     * 手动新增口味
     */
    private void addCustomCook() {
        // The checks run on the raw text, but the new cook's name and class are the trimmed text.
        // An empty result from NumberFormatUtils.filterChinese refuses the input. The cook goes
        // through the same event 257 path as other entries, so the duplicate check in
        // onEventMainThread applies to it too.
        String name = searchEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入口味或做法");
            return;
        } else if ("备叫".equals(name) || "即起".equals(name)) {
            showToast("不能手动输入即起或备叫");
            return;
        } else {
            String cook = NumberFormatUtils.filterChinese(name);
            if (TextUtils.isEmpty(cook)) {
                showToast("输入汉字再增加");
                return;
            }
        }
        Tr_cook cook = new Tr_cook();
        cook.c_cook = searchEdit.getText().toString().trim();
        cook.c_class = searchEdit.getText().toString().trim();
        EventBus.getDefault().post(new EventMessage(257, cook));
    }

    /**
     * 口味选择
     */
    private void submitResult() {
        // The string is the optional 备叫 or 即起 entry followed by the cooks joined with commas, with
        // no trailing comma after the last cook. For example, 备叫 with cooks A and B gives
        // "备叫,A,B", while 备叫 alone gives "备叫,". 备叫 wins if both boxes are checked.
        StringBuilder sb = new StringBuilder();
        boolean readyCall = readyCallBox.isChecked(); // 备叫
        boolean nowGo = nowGoBox.isChecked(); // 即起
        if (readyCall) {
            sb.append("备叫");
            sb.append(",");
        } else if (nowGo) {
            sb.append("即起");
            sb.append(",");
        }

        for (int i = 0; i < cookAdapter.getCooks().size(); i++) {
            sb.append(cookAdapter.getCooks().get(i).c_cook);
            if (i == (cookAdapter.getCooks().size() - 1)) {
                break;
            }
            sb.append(",");
        }
        // 临时点菜
        if (fromTempFoodKind) {
            EventBus.getDefault().post(new EventMessage(338, sb.toString()));
            finish();
        } else {
            DaoTrBill billDao = new DaoTrBill();
            // A return value of -1 from updateCmtheadByTable keeps the screen open with a toast;
            // any other value counts as success.
            if (billDao.updateCmtheadByTable(tableName, sb.toString()) != -1) {
                if (fromFastFoodKind) {
                    // 快捷点菜
                    Intent data = new Intent();
                    data.putExtra("c_cmthead", sb.toString());
                    this.setResult(RESULT_OK, data);
                } else {
                    // 发事件更新
                    EventBus.getDefault().post(new EventMessage(259, sb.toString()));
                }
                finish();
            } else {
                showToast("更新数据库异常");
            }
        }
    }

    /**
     * 搜索监听
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the box, reruns the search with the trimmed text.
            String text = s.toString().trim();
            searchCooks(text);
        }
    };

    /**
     * Called back by cookAdapter; the whole selected-cook scroller is hidden, not just the grid,
     * when the adapter reports no cooks.
     */
    @Override
    public void onChanged(boolean hasCook) {
        horizontalScroll.setVisibility(hasCook ? View.VISIBLE : View.GONE);
    }

    // ----------------ScorllView 滑动----------------

    /**
     * 加载栏目数据
     */
    private void loadCategories() {
        // If the distinct-class query returns null or empty, no tabs or pages are built. Otherwise
        // the "all" entry sits at index 0 and the queried classes follow from index 1, so cookList
        // index i is both tab i and page i.
        List<Tr_cook> cut = trCookDao.queryDistinctByClass("c_class");
        if (cut != null && !cut.isEmpty()) {
            cookList = new ArrayList<Tr_cook>();
            Tr_cook all = new Tr_cook();
            all.c_class = allLabel;
            all.c_id = "all_000";
            cookList.add(all);
            cookList.addAll(1, cut);
            buildCategoryMap(cookList);

            buildCategoryTabs();
            setupPager();
        }
    }

    private void buildCategoryMap(List<Tr_cook> cut) {
        cookMap = new HashMap<String, List<Tr_cook>>();
        List<Tr_cook> all = new ArrayList<Tr_cook>();
        // The loop also runs for the allLabel entry, so listByCook is called with allLabel too;
        // after the loop that map entry is replaced by the combined list. Two entries with the
        // same class name would share one map key, the later list replacing the earlier.
        for (int i = 0; i < cut.size(); i++) {
            List<Tr_cook> cook = new ArrayList<Tr_cook>();
            List<Tr_cook> c = trCookDao.listByCook(cut.get(i).c_class);
            cook.addAll(c);
            all.addAll(c);
            cookMap.put(cut.get(i).c_class, cook);
        }
        cookMap.put(allLabel, all);
    }

    /**
     * 添加栏目标题
     */
    private void buildCategoryTabs() {
        // Existing tabs are removed first, so a rebuild does not add them twice; only the first
        // tab is created with isFirst true.
        menuContainer.removeAllViews();
        int count = cookList.size();
        columnScroll.setParam(this, screenWidth, menuContainer, shadeLeft,
                shadeRight, columnLayout);
        for (int i = 0; i < count; i++) {
            SlidingTitleMenu menu = createCategoryTab(i, cookList.get(i).c_class,
                    0, i == 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            menuContainer.addView(menu, i, params);
        }
    }

    /**
     * A tab click only moves the ViewPager; the highlight and scroll then follow from the
     * page-change listener calling selectCategory.
     */
    private SlidingTitleMenu createCategoryTab(final int index, String title,
                                               int tipTime, Boolean isFirst) {
        SlidingTitleMenu menu = new SlidingTitleMenu(this);
        menu.setSwitchIndex(index);

        menu.setMenuTitle(title, isFirst, tipTime);
        menu.setmOnMenuTabClick(new OnMenuTabClickListener() {
            @Override
            public void onMenuTabClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        return menu;
    }

    /**
     * Positions outside cookList are ignored.
     */
    private void selectCategory(int position) {
        if (cookList != null && position < cookList.size()) {
            scrollToCategory(position);
            viewPager.setCurrentItem(position);
        }
    }

    private void scrollToCategory(final int index) {
        currentIndex = index;
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            // 滚动居中显示
            View tabView = menuContainer.getChildAt(index);
            int tabWidth = tabView.getMeasuredWidth();
            int tabLeft = tabView.getLeft();
            // Centres the tab on screen. For example, a 216 px tab at left 864 on a 1080 px screen
            // gives 864 + 108 - 540 = 432.
            int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
            columnScroll.smoothScrollTo(scrollX, 0);
        }

        // 选中点击item
        for (int j = 0; j < menuContainer.getChildCount(); j++) {
            SlidingTitleMenu checkView = (SlidingTitleMenu) menuContainer.getChildAt(j);
            if (index == j) {
                checkView.setBottomLine(true);
            } else {
                checkView.setBottomLine(false);
            }

        }
    }

    private void setupPager() {
        // Each page receives its class name and id as arguments and its cook list from cookMap, so
        // buildCategoryMap must have run first. Pages are added in cookList order to match tab
        // indices.
        fragments = new ArrayList<Fragment>();
        fragments.clear();
        final int size = cookList.size();
        for (int i = 0; i < size; i++) {
            Bundle data = new Bundle();
            data.putString("c_class", cookList.get(i).c_class);
            data.putInt("id", cookList.get(i).id);
            CookFragment menuFrag = new CookFragment();
            menuFrag.setArguments(data);
            menuFrag.setCooks(cookMap.get(cookList.get(i).c_class));
            fragments.add(menuFrag);
        }
        final FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * ViewPager切换监听
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page swipes and tab clicks both end here, keeping the tab highlight and scroll
            // position in step with the page shown.
            selectCategory(position);
        }
    };

    /**
     * 根据关键字查询
     *
     * @param keyword
     */
    private void searchCooks(String keyword) {
        // An empty keyword hides the results grid. A search with no matches leaves the grid and
        // its previous results as they were.
        if (TextUtils.isEmpty(keyword)) {
            searchGrid.setVisibility(View.GONE);
            return;
        }
        if (trCookDao == null) {
            trCookDao = new DaoTrCook();
        }
        List<Tr_cook> result = trCookDao.queryByKeyword(keyword);
        if (result != null && !result.isEmpty()) {
            searchGrid.setVisibility(View.VISIBLE);
            searchAdapter.setCooks(result);
        }
    }
}
