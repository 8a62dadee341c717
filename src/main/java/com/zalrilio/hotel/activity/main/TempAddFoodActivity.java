/*
 * Collects a temporary dish for one table: name, class, unit, kitchen, price, quantity and taste.
 * The intent flag "intent_styleInDialog" picks the mode. In dialog mode the window is narrowed,
 * the fields are prefilled from intent extras, and saving hands the values back through setResult.
 * Otherwise saving builds an argument map and starts AddTempFoodTask. Class, kitchen and taste
 * picks arrive as EventMessage ids through onEventMainThread. selectedKitroom is shared state set
 * by the prefill and by those events, and submitFood refuses to proceed while it is null.
 */
package com.zalrilio.hotel.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.adapter.ClassAdapter;
import com.zalrilio.hotel.activity.main.adapter.DropEditAdapter;
import com.zalrilio.hotel.activity.main.adapter.KitroomAdapter;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrClass;
import com.zalrilio.hotel.db.dao.DaoTrKitroom;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_class;
import com.zalrilio.hotel.db.model.Tr_kitroom;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.AddTempFoodTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.view.DropEditText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempAddFoodActivity extends TaiUActivity implements View.OnClickListener{
    private EditText productNameEdit; // 产品名称
    private DropEditText kindEdit; // 产品多类别
    private DropEditText unitEdit; // 产品单位
    private DropEditText kitroomEdit; // 产品厨房类别
    private EditText priceEdit; // 产品价格
    private EditText quantityEdit; // 产品数量
    private EditText tasteEdit; // 口味

    private TextView checkKindView; // 查看类别
    private TextView saveAndUseView; // 保存并使用

    private String tableName; // 餐台
    /**
     * Fixed list of unit choices fed to the unit dropdown in initData; the user can still type
     * another unit.
     */
    private String [] unitOptions = new String[] {"例", "份", "瓶", "个", "斤", "条", "位", "套", "杯", "壶", "听", "扎", "只"}; // 默认单位
    /**
     * Taste text shown in tasteEdit and passed on to ChooseKindsActivity; loadCommentHead can
     * replace it.
     */
    private String commentHead; // 口味

    private Tr_kitroom selectedKitroom; // 选中的厨房
    
    /**
     * Loaded once in initData; the prefill and event 360 search it to turn a kitchen id into a
     * Tr_kitroom.
     */
    List<Tr_kitroom> kitroomList;

    String itemNo;
    String desc;
    String unit;
    String kind;
    String kitchenId;
    String price;
    String quantity;
    String comment;

    private boolean inDialog;//在商品编辑菜单内
    /**
     * 0 means a new dish is being added; a non-zero value marks an existing one being edited and
     * is handed back unchanged on save.
     */
    int itemNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read before setTheme and setContentView, so the chosen theme applies when
        // the layout is inflated.
        inDialog = getIntent().getBooleanExtra("intent_styleInDialog", false);
        if (inDialog){
            setTheme(R.style.Theme_AppCompat_TranslucentX);
            if(getWindow()!=null){
                /**设置背景框宽度*/
                Display display = getWindow().getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                Point outSize = new Point();
                display.getSize(outSize);
                // The dialog takes 88% of the screen width; for a 1080 px wide screen, (int)(0.88
                // * 1080) gives 950.
                lp.width = (int) (0.88 * outSize.x);
                getWindow().setAttributes(lp);
            }

            desc = getIntent().getStringExtra("c_desc");
            unit = getIntent().getStringExtra("c_unit");
            kind = getIntent().getStringExtra("c_class");
            kitchenId = getIntent().getStringExtra("i_kitchen");
            price = getIntent().getStringExtra("f_price");
            quantity = getIntent().getStringExtra("f_quant");
            comment = getIntent().getStringExtra("c_comment");
            itemNo = getIntent().getStringExtra("i_no");
            // Defaults to 0 when the caller sends no "i_num", which means add mode.
            itemNum =  getIntent().getIntExtra("i_num",0);
        }else{
            setTheme(R.style.Theme_AppCompat_Translucent);
        }
        setContentView(R.layout.activity_temp_add_layout);

        initTitleBar();

        initViews();

        initData();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        int id = event.id;
        switch (id) {
            // Event 338 carries a taste string that overrides the table's stored comment head.
            case 338: {
                loadCommentHead((String)event.data);
            }
            break;
            case 273: {
                finish();
            }
            break;
            case 339: {
                Tr_kitroom tr_kitroom = (Tr_kitroom)event.data;
                // A kitroom with no name or with i_kitchen 0 is not taken as a selection; the
                // field text and the selection are cleared.
                if(tr_kitroom==null||TextUtils.isEmpty(tr_kitroom.c_name)||tr_kitroom.i_kitchen==0) {
                    kitroomEdit.setText("");
                    selectedKitroom = null;
                    return;
                }
                selectedKitroom = tr_kitroom;
                kitroomEdit.setText(selectedKitroom.c_name);
            }
                break;
            // A chosen class also picks its kitchen. trClass.i_kitchen is a string, so a kitroom
            // with i_kitchen 3 matches "3". A value of "0" clears the kitchen, and an id with no
            // match leaves the previous selection in place.
            case 360: {
                Tr_class trClass = (Tr_class)event.data;
                if(trClass == null) return;
                kindEdit.setText(trClass.c_class);
                if(!"0".equals(trClass.i_kitchen)){
                    for(Tr_kitroom tr_kitroom:kitroomList){
                        if((tr_kitroom.i_kitchen+"").equals(trClass.i_kitchen)){
                            kitroomEdit.setText(tr_kitroom.c_name);
                            selectedKitroom = tr_kitroom;
                            break;
                        }
                    }
                }else{
                    kitroomEdit.setText("");
                    selectedKitroom = null;

                }
            }
            break;
        }
    }

    private void initTitleBar() {
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_title);
        tableName = getIntent().getStringExtra("c_table");
        titleView.setText(tableName);
    }

    private void initViews() {
        checkKindView = findViewById(R.id.tv_check_kind);
        checkKindView.setOnClickListener(this);

        saveAndUseView = findViewById(R.id.tv_save_and_use);
        saveAndUseView.setOnClickListener(this);
        saveAndUseView.setText(inDialog?"增加临时菜":"下单");
        // The final label in dialog mode is "增加临时菜" for a new dish and "修改临时菜" when itemNum is
        // non-zero; outside dialog mode it is "下单".
        if(inDialog){
            saveAndUseView.setText(itemNum==0?"增加临时菜":"修改临时菜");
        }else{
            saveAndUseView.setText("下单");
        }

        productNameEdit = findViewById(R.id.ed_product_name);
        priceEdit = findViewById(R.id.ed_product_price);
        quantityEdit = findViewById(R.id.ed_product_num);
        tasteEdit = findViewById(R.id.ed_product_taste);

        kindEdit = findViewById(R.id.dropEdit_kind);
        unitEdit = findViewById(R.id.dropEdit_unit);
        kitroomEdit = findViewById(R.id.dropEdit_kitroom);
    }


    /**
     * Must run after initViews, because it fills the drop-down views that initViews looked up.
     */
    private void initData() {
        DaoTrKitroom daoTrKitroom = new DaoTrKitroom();
        kitroomList = daoTrKitroom.queryAll();

        DaoTrClass daoTrClass = new DaoTrClass();
        List<Tr_class> classList = daoTrClass.queryAll();

        kindEdit.setHint("请选择类别");
        // The class text cannot be typed, so it comes only from the dropdown, the prefill or event
        // 360.
        kindEdit.setEditable(false);
        ClassAdapter itemAdapter = new ClassAdapter(this);
        kindEdit.setAdapter(itemAdapter);
        if(null != classList && !classList.isEmpty()) {
            itemAdapter.setItems(classList);
        }

        unitEdit.setHint("请选择单位");
        DropEditAdapter dropEditAdapter = new DropEditAdapter(this);
        unitEdit.setAdapter(dropEditAdapter);
        if(null != unitOptions && unitOptions.length > 0) {
            dropEditAdapter.setItems(Arrays.asList(unitOptions));
        }

        kitroomEdit.setHint("请选择厨房类型");
        KitroomAdapter kitroomAdapter = new KitroomAdapter(this);
        kitroomEdit.setAdapter(kitroomAdapter);
        if(null != kitroomList && !kitroomList.isEmpty()) {
            kitroomAdapter.setItems(kitroomList);
        }

        if (inDialog){
            productNameEdit.setText(desc);
            unitEdit.setText(unit);
            kindEdit.setText(kind);
            // The kitchen id from the intent is matched as a string; if nothing matches,
            // selectedKitroom stays null and saving asks for a kitchen.
            for(Tr_kitroom tr_kitroom:kitroomList){
                if((tr_kitroom.i_kitchen+"").equals(kitchenId)){
                    kitroomEdit.setText(tr_kitroom.c_name);
                    selectedKitroom = tr_kitroom;
                    break;
                }
            }
            priceEdit.setText(price);
            // A new dish starts at quantity 1; an edited one keeps the quantity it was passed.
            if (itemNum==0) {
                quantityEdit.setText("1");
            }else{
                quantityEdit.setText(quantity);
            }
            commentHead = comment;
            tasteEdit.setText(commentHead);
        }else{
            quantityEdit.setText("1");
        }
        //口味
        loadCommentHead("");
    }

    /**
     * Taste text is chosen in this order: a non-empty comHead wins, then the c_cmthead of the
     * table's first bill, else the current commentHead is kept. In dialog mode this can replace
     * the comment that initData just prefilled.
     */
    private void loadCommentHead(String comHead){
        DaoTrBill daoTrBill = new DaoTrBill();
        List<Tr_bill> billList = daoTrBill.queryByc_table(tableName);
        if (billList!=null&& !billList.isEmpty()){
            commentHead = billList.get(0).c_cmthead;
        }
        if(!TextUtils.isEmpty(comHead))
            commentHead = comHead;
        tasteEdit.setText(commentHead);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.tv_check_kind: {
                // 查看类别
                Intent intent = new Intent(this, ChooseKindsActivity.class);
                intent.putExtra("c_table", tableName);
                intent.putExtra("c_cmthead", commentHead);
                intent.putExtra("INTENT_FROM_TEMP_FOOD_KIND", true);
                startActivity(intent);
            }
            break;
            case R.id.tv_save_and_use: {
                // 保存并使用
                submitFood();
            }
            break;
        }
    }

    // 提交菜单
    private void submitFood() {
        // Fields are checked in a fixed order, and only the first empty one gets a toast; the
        // kitchen is checked last because it is a selection, not text.
        if(TextUtils.isEmpty(productNameEdit.getText().toString())) {
            showToast("菜名不能为空!");
            return;
        }

        if(TextUtils.isEmpty(kindEdit.getText().toString())) {
            showToast("类别不能为空!");
            return;
        }

        if(TextUtils.isEmpty(unitEdit.getText().toString())) {
            showToast("单位不能为空!");
            return;
        }

        if(TextUtils.isEmpty(priceEdit.getText().toString())) {
            showToast("价格不能为空!");
            return;
        }
        if(TextUtils.isEmpty(quantityEdit.getText().toString())) {
            showToast("数量不能为空!");
            return;
        }

        if(selectedKitroom == null) {
            showToast("请选择厨房类型!");
            return;
        }
        // The extra keys mirror those read in onCreate. A new "i_no" is generated from the current
        // time on every save, and "i_num" is added only when editing.
        if (inDialog){
            Intent mIntent = new Intent();
            mIntent.putExtra("c_desc",productNameEdit.getText().toString());
            mIntent.putExtra("c_unit",unitEdit.getText().toString());
            mIntent.putExtra("c_class",kindEdit.getText().toString());
            mIntent.putExtra("i_kitchen",selectedKitroom.i_kitchen+"");
            mIntent.putExtra("f_price",priceEdit.getText().toString());
            mIntent.putExtra("f_quant",quantityEdit.getText().toString());
            mIntent.putExtra("c_comment",tasteEdit.getText().toString().trim());
            mIntent.putExtra("i_no",System.currentTimeMillis()+"");
            if (itemNum!=0)
                mIntent.putExtra("i_num",itemNum);
            setResult(RESULT_OK, mIntent);

            finish();

            return;
        }
        // Order mode sends the dish directly for the table, along with the login name and pos from
        // TaiUSP plus device and app version data.
        Map<String, String> orderArgs = new HashMap<>();
        orderArgs.put("TB", tableName);
        orderArgs.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        orderArgs.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        orderArgs.put("DESC", productNameEdit.getText().toString());
        orderArgs.put("CLASS", kindEdit.getText().toString());
        orderArgs.put("UNIT", unitEdit.getText().toString());
        orderArgs.put("PRICE", priceEdit.getText().toString());
        orderArgs.put("QNT", quantityEdit.getText().toString());
        orderArgs.put("KIT", selectedKitroom.i_kitchen+"");
        orderArgs.put("CMT", tasteEdit.getText().toString().trim());
        // SNO uses itemNo when it is non-empty, otherwise the current time in milliseconds.
        orderArgs.put("SNO", TextUtils.isEmpty(itemNo)?System.currentTimeMillis()+"":itemNo);

        orderArgs.put("UID", DeviceUtils.getUid());
        orderArgs.put("IMEI", DeviceUtils.getImei(this));
        orderArgs.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        orderArgs.put("VERNAME", AppInfoUtils.getVersionName(this, false));

        // The values are read from the views at this moment; only CMT is trimmed, and every other
        // field is sent exactly as typed.
        AddTempFoodTask addTempFoodTask = new AddTempFoodTask(this, 2);
        addTempFoodTask.setParams(orderArgs);
        addTempFoodTask.start();
    }
}
