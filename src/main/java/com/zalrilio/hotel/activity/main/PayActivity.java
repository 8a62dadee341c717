/*
 * Lets a cashier split an order's outstanding amount across at most one main payment method and up
 * to two other methods, then settle the order with the server. onCreate reads the order from the
 * intent and builds two lists of method rows; clicks on a row go to togglePayMethod, and edits to
 * an amount go through AmountTextWatcher into the shared amt fields of payMethods and
 * otherPayMethods. The confirm button runs checkInputAndPay and then submitPayment, which either
 * hands the main method to a terminal app, scanner or member dialog, or posts a CASHPAY request at
 * once. Results come back through onActivityResult, onEventMainThread and the handler, and each
 * path ends in one of the submit builders. onTaskResult reads the settle reply and posts the
 * events that close the screen; selectedPay and selectedOtherPays must be filled before any
 * builder runs, because every builder reads them.
 */
package com.zalrilio.hotel.activity.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.CaptureLauncher;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.model.CodeInfo;
import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.activity.main.pay.EnumCodeType;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.activity.main.pay.PayTypeChecker;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrPaymethod;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.Tr_paymethod;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.CardLauncher;
import com.zalrilio.hotel.pos.lcsw.LCSWApi;
import com.zalrilio.hotel.pos.lcsw.LcswPayResult;
import com.zalrilio.hotel.pos.newland.NewlandPayLauncher;
import com.zalrilio.hotel.task.SubmitPayTask2;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.CardInputDialog;
import com.zalrilio.hotel.view.MemberPayTypeDialog;
import com.zalrilio.hotel.view.PosScanDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the back icon and the confirm button, and overrides
 * TaiUActivity hooks for bus events, task results, retry and dismiss.
 */
public class PayActivity extends TaiUActivity implements OnClickListener {
    /**
     * Always this activity; dialogs and CaptureLauncher calls made inside anonymous listeners use
     * it instead of an outer reference.
     */
    private Context context;

    private LinearLayout payTypeLayout;
    private LinearLayout otherPayLayout;
    private LinearLayout twoPayLayout;// 其他支付方式的标题布局
    private TextView confirmView;// 结账

    private TextView totalPriceView;// 待付金额
    /**
     * Holds fresh Tr_paymethod copies made in loadPayMethods, so selection flags and amounts typed
     * here change only these copies and not the items returned by DeviceUtils.getPayMethods.
     */
    private List<Tr_paymethod> payMethods;// 主要支付方式集合
    /**
     * Rebuilt on every amount edit by isAmountFullyAllocated and on confirm by submitPayment; the
     * submit builders send its items in order as PAYTYPE1/AMT1 and PAYTYPE2/AMT2.
     */
    private List<Tr_paymethod> selectedOtherPays;// 已勾选的其他支付方式集合
    /**
     * Null when no main method is ticked. The scan events 313 and 320 and the handler message read
     * its amt, so it must have been set by submitPayment before those scans start.
     */
    private Tr_paymethod selectedPay = null;// 已勾选的主要支付方式
    private List<Tr_paymethod> otherPayMethods;// 其他支付方式集合

    private String sessionId;// 网络请求session id
    /**
     * Kept as a string; every check parses it with DataUtils.safeParseDouble, and the auto-fill in
     * togglePayMethod copies the string itself into a row's amt.
     */
    private String totalAmount;// 待付总金额
    private String orderNo;// 线下系统帐单号
    private String tableNo;// 桌号
    private String payTypes;// 支付方式(传过来的)
    private List<CouponModel> coupons;// 优惠券

    /**
     * Written by submitPayment as the rounded sum of all ticked amounts. onTaskResult compares it
     * with totalAmount to choose between a refresh event and reading the table-close flag; the
     * local of the same name in isAmountFullyAllocated does not touch it.
     */
    double paidTotal = 0;// 已付金额
    /**
     * Defaults to 0 when the extra is absent; it is only sent, as QUANAMT, when the coupon list is
     * non-empty.
     */
    private double discountAmount = 0;// 优惠金额
    /**
     * Set true by handler message 0 and cleared by events 352 and 354; while true,
     * shouldFinishOnDismiss keeps the screen open.
     */
    private boolean paying = false;// 是否正在支付中

    /**
     * Read once in loadSupportFlags; when the table is closed after settling, it picks which of
     * the two status codes is written for the table.
     */
    private boolean scanAfterBillEnabled;
    /**
     * Read once in loadSupportFlags; decides whether the cloud member methods open a
     * MemberPayTypeDialog or go straight to a code scan.
     */
    private boolean cloudMemberCardSupported;
    /**
     * Filled from a terminal app's result in onActivityResult and sent as JSNO by the builders
     * that take that path; it stays set across later attempts on this screen.
     */
    private String payReferNo;// pos支付返回索引号
    /**
     * Created at the end of onCreate; only onEventMainThread sends to it, for events 313 and 320.
     */
    private MessageHandler handler;
    /**
     * startPayTask clears this right after sendPayRequest returns, so outside that call onRetry
     * falls through to retryCurrentTask.
     */
    private SubmitPayTask2 payTask;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished screen in memory.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<PayActivity> activityRef;

        public MessageHandler(PayActivity activity) {
            activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity activity = activityRef.get();
            // A message that arrives after the activity has been collected is dropped without
            // action.
            if (activity != null) {
                activity.onPayHandlerMessage(msg);
            }
        }
    }

    /**
     * Only what == 0 is handled: arg1 1 starts a WECHATPAY_PAY task and any other arg1 starts an
     * ALI_PAY task, using the scanned code in obj as the reference. Senders check that selectedPay
     * has a positive amount first, so selectedPay.amt is non-null here.
     */
    public void onPayHandlerMessage(Message msg) {
        if (msg.what == 0) {
            // Marks the payment as running before the task starts, so a dismiss during the request
            // is refused until event 352 or 354 clears the flag.
            paying = true;
            if (msg.arg1 == 1) {
                startPayTask(EnumPayType.WECHATPAY_PAY, orderNo, selectedPay.amt, (String) msg.obj);
            } else {
                startPayTask(EnumPayType.ALI_PAY, orderNo, selectedPay.amt, (String) msg.obj);
            }
        }
    }

    /**
     * Steps run in a fixed order: the extras are read first because initTitleBar shows tableNo and
     * initViews formats totalAmount, and the views are found before loadSupportFlags because
     * rendering the method rows needs payTypeLayout and twoPayLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_layout);
        this.context = this;
        Intent mIntent = getIntent();
        orderNo = mIntent.getStringExtra("intent_pay_ino");
        tableNo = mIntent.getStringExtra("c_table");
        totalAmount = mIntent.getStringExtra("intent_pay_amount_all");
        // Absent extra gives 0, which is then sent as QUANAMT "0.0" if coupons exist.
        discountAmount = getIntent().getDoubleExtra("intent_pay_dkamount", 0);
        payTypes = mIntent.getStringExtra("intent_pay_types");
        // May be null when the caller sends no coupons; every builder checks for null and empty
        // before writing QUANAMT and QUANPAGE.
        coupons = mIntent.getParcelableArrayListExtra("intent_coupon");
        initTitleBar();
        initViews();
        loadSupportFlags();
        handler = new MessageHandler(this);
    }

    private void initTitleBar() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        // The title bar shows the table number passed in c_table.
        tvTitle.setText(tableNo);
    }

    private void initViews() {
        // totalAmount is replaced by its formatted form here, so the total shown, the total
        // compared and the total copied into rows by auto-fill are all this same string.
        totalAmount = DataUtils.formatMoney(totalAmount);
        totalPriceView = findViewById(R.id.tv_total_price);
        totalPriceView.setText(NumberFormatUtils.formatAmount(totalAmount));
        payTypeLayout = findViewById(R.id.ll_paytype);// 主要支付方式
        otherPayLayout = findViewById(R.id.ll_other_paytype);// 其他支付方式

        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        twoPayLayout = findViewById(R.id.ll_two);// 其他支付方式标题布局
    }

    /**
     * 读取系统设置中的开关并加载支付方式
     */
    private void loadSupportFlags() {
        // Both switches are looked up by their setting names in the system data table before the
        // method lists are built.
        DaoTrSysdata daoTrSysdata = new DaoTrSysdata();
        scanAfterBillEnabled = daoTrSysdata.queryIsSupportScan("买单后启用台号打扫状态");
        cloudMemberCardSupported = daoTrSysdata.queryIsSupportScan("智能POS云会员支持刷实体卡");
        // Must run after onCreate has read intent_pay_types, because the filter in loadPayMethods
        // depends on payTypes.
        loadPayMethods();
    }

    /**
     * 加载支付方式数据
     */
    private void loadPayMethods() {
        // Builds the main list from the device's method list, keeping only items that pass the
        // filter below.
        payMethods = new ArrayList<Tr_paymethod>();
        List<Tr_paymethod> payTypeList = DeviceUtils.getPayMethods();
        for (Tr_paymethod payTypeItem : payTypeList) {
            // An item is kept only if it is non-null, open, enabled and
            // PayTypeChecker.supportsPayType finds its type among the payTypes passed to this
            // screen; null items are skipped rather than failing.
            if (payTypeItem != null && payTypeItem.isOpen && payTypeItem.isEnable
                    && PayTypeChecker.supportsPayType(payTypes, payTypeItem.enumPayType.getType())) {
                // The copy takes isOpen, enumPayType and isSelected; c_paymethod is set to the
                // enum's type string, which later becomes the toast label and the PAYTYPE value
                // sent to the server.
                Tr_paymethod payMethod = new Tr_paymethod();
                payMethod.isOpen = payTypeItem.isOpen;
                payMethod.enumPayType = payTypeItem.enumPayType;
                payMethod.isSelected = payTypeItem.isSelected;
                payMethod.c_paymethod = payTypeItem.enumPayType.getType();
                payMethods.add(payMethod);
            }
        }
        // With an empty main list nothing is drawn in payTypeLayout; unlike the other list, its
        // title is left visible.
        if (!payMethods.isEmpty()) {
            this.renderPayMethods(payTypeLayout, payMethods, false);
        }
        DaoTrPaymethod daoTrPaymethod = new DaoTrPaymethod();
        otherPayMethods = new ArrayList<Tr_paymethod>();
        // The DAO receives the full device list and payTypes, so the other methods are chosen with
        // the same inputs as the main list.
        otherPayMethods.addAll(daoTrPaymethod.queryAllForOtherPays(payTypeList, payTypes));
        // An empty result hides the whole other-method block, including its title row.
        if (otherPayMethods == null || otherPayMethods.isEmpty()) {
            twoPayLayout.setVisibility(View.GONE);
        } else {
            this.renderPayMethods(otherPayLayout, otherPayMethods, true);
        }
    }

    /**
     * 渲染支付方式列表
     */
    private void renderPayMethods(final LinearLayout layout, final List<Tr_paymethod> methods,
                                  final boolean otherPay) {
        // Rebuilds every row of one list from its model, so the model, not the views, is the
        // source of truth; it is called once per list at load and again after each toggle.
        int len = methods.size();
        if (layout != null) {
            // Clearing first keeps a redraw from adding rows twice; the old text watchers go away
            // with the old views.
            layout.removeAllViews();
            for (int i = 0; i < len; i++) {
                // Copied to a final local so the listeners created in this pass keep this row's
                // index.
                final int position = i;
                Tr_paymethod payMethod = methods.get(i);
                View childLayout = getLayoutInflater().inflate(R.layout.item_pay_type, null);
                TextView childTitleView = childLayout.findViewById(R.id.tv_child_title);
                final EditText editText = childLayout.findViewById(R.id.ed_child_title);
                // Only ticked rows show the amount box, so amounts can only be typed for selected
                // methods.
                editText.setVisibility(payMethod.isSelected ? View.VISIBLE : View.GONE);
                // The watcher is attached before setText, so the setText on the next line fires
                // it; it writes the formatted amount back into amt and refreshes the confirm
                // label.
                editText.addTextChangedListener(new AmountTextWatcher(otherPay, position));
                editText.setText(DataUtils.formatMoney(methods.get(i).amt));
                // Tapping the box re-sets its own text, which runs the watcher again, then focuses
                // it and selects all so the next keystroke replaces the whole amount.
                editText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText.setText(editText.getText().toString());
                        editText.setFocusable(true);
                        editText.requestFocusFromTouch();
                        editText.selectAll();
                    }
                });
                final View itemClickView = childLayout.findViewById(R.id.rl_paytype);
                final TextView checkView = childLayout.findViewById(R.id.tv_child_check);
                final ImageView iconView = childLayout.findViewById(R.id.iv_icon);
                // Starts as the cash icon, which other-method rows use when their name equals the
                // CASH_PAY type string.
                int iconResId = R.drawable.paymethod_cash;
                if (otherPay) {// 其他支付方式
                    // Other-method rows are matched by their c_paymethod string, while main rows
                    // below are matched by enumPayType.
                    if (EnumPayType.CASH_PAY.getType().equals(methods.get(i).c_paymethod)) {// 现金支付
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(iconResId);
                    } else {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                } else {// 主要支付方式
                    if (EnumPayType.CASH_PAY == methods.get(i).enumPayType) {// 现金支付
                        iconResId = R.drawable.paymethod_cash;
                    } else if (EnumPayType.UNION_PAY == methods.get(i).enumPayType) {// 银联支付
                        iconResId = R.drawable.paymethod_unionpay;
                    } else if (EnumPayType.POS_SCAN_PAY == methods.get(i).enumPayType) {// 扫码支付
                        iconResId = R.drawable.paymethod_scan;
                    } else if (EnumPayType.WECHATPAY_PAY == methods.get(i).enumPayType) {// 微信支付
                        iconResId = R.drawable.paymethod_ten;
                    } else if (EnumPayType.ALI_PAY == methods.get(i).enumPayType) {// 支付宝支付
                        iconResId = R.drawable.paymethod_alipay;
                    } else if (EnumPayType.CLOUD_MEMBER_PAY == methods.get(i).enumPayType) {// 云会员支付
                        iconResId = R.drawable.paymethod_clound_mem;
                    } else if (EnumPayType.MEMBER_CARD_PAY == methods.get(i).enumPayType
                            || EnumPayType.CLOUD_MEMBER_COIN_PAY == methods.get(i).enumPayType) {// 会员卡支付
                        iconResId = R.drawable.paymethod_mem_card;
                    } else {// 无图标
                        // -1 marks a main method that has no icon.
                        iconResId = -1;
                    }

                    if (iconResId != -1) {
                        iconView.setImageResource(iconResId);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the icon's space, so titles of rows
                        // with and without icons stay aligned.
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
                if (otherPay) {// 其他支付方式
                    // Other rows show their stored method name; main rows show the enum's type
                    // string, which equals their c_paymethod set in loadPayMethods.
                    childTitleView.setText(methods.get(i).c_paymethod);
                } else {// 主要支付方式
                    childTitleView.setText("" + methods.get(i).enumPayType.getType());
                }
                Drawable drawable = null;
                // A ticked row gets the red check drawable and blue text; an unticked row gets a
                // null drawable, which clears any check on the reused layout.
                if (payMethod.isSelected) {
                    drawable = getResources().getDrawable(R.drawable.ico_check_red_xhdpi);
                    childTitleView.setTextColor(getResources().getColor(R.color.color_12b7f5));// 蓝色
                } else {
                    childTitleView.setTextColor(getResources().getColor(R.color.color_black_333333));// 黑色
                }
                if (drawable != null) {
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its own minimum width and height first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                checkView.setCompoundDrawables(null, null, drawable, null);
                // Each row's click toggles its model entry and redraws this same layout through
                // togglePayMethod.
                itemClickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePayMethod(layout, methods, position, otherPay);
                    }
                });
                // Rows are inserted at their list index with a fixed height of 44 dp.
                layout.addView(childLayout, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(this, 44.0F)));
            }
        }
    }

    /**
     * 选中或取消选中支付方式
     */
    private void togglePayMethod(LinearLayout layout, List<Tr_paymethod> methods, final int position, boolean otherPay) {
        // 切换前先将该支付方式的金额置为0
        methods.get(position).amt = "0";
        // For the main list, the entry's new state is saved, every entry is cleared, and the saved
        // state is restored, so at most one main method is ticked and tapping the ticked one
        // unticks it.
        if (!otherPay) {// 主要支付方式只能选一种
            methods.get(position).isSelected = !methods.get(position).isSelected;
            boolean isCurrSelected = methods.get(position).isSelected;
            int length = methods.size();
            for (int i = 0; i < length; i++) {
                methods.get(i).isSelected = false;
            }
            methods.get(position).isSelected = isCurrSelected;

        } else {// 其他支付方式最多选两种
            // For the other list, the entries already ticked are counted before the toggle.
            boolean isCurrSelected = methods.get(position).isSelected;
            int length = methods.size();
            List<Integer> selectedPos = new ArrayList<Integer>();
            int selectLength = 0;
            for (int i = 0; i < length; i++) {
                if (methods.get(i).isSelected) {
                    selectedPos.add(i);
                    selectLength++;
                }
            }
            // A third new selection is refused with a toast and no redraw; unticking is never
            // refused, because a ticked row's index is in selectedPos.
            if (selectLength >= 2 && !selectedPos.contains(position)) {
                showToast("最多只能选两种其他付款方式!");
                return;
            }
            methods.get(position).isSelected = !isCurrSelected;
        }
        // 自动填充剩余的待付金额
        String otherTypeAmount = this.getSelectedAmountText();
        // The count is read after the toggle; with one method ticked, the toggled row takes the
        // whole total, and with two, it takes whatever the other row leaves.
        int selectedPayCount = countSelectedPays();
        if (selectedPayCount == 1) {
            if (otherPay) {
                otherPayMethods.get(position).amt = totalAmount;
            } else {
                payMethods.get(position).amt = totalAmount;
            }

        } else if (selectedPayCount == 2) {
            // Example: total 100.00, main cash ticked with 60.00, then one other method ticked;
            // the count is 2, the sum is 60.00 + 0 = 60.00, and the new row gets 100.00 - 60.00 =
            // 40.00, rounded by formatTwoDecimals.
            BigDecimal currAmount = new BigDecimal(DataUtils.safeParseDouble(totalAmount) - DataUtils.safeParseDouble(otherTypeAmount));
            if (otherPay) {
                otherPayMethods.get(position).amt = DataUtils.formatTwoDecimals(currAmount.doubleValue());
            } else {
                payMethods.get(position).amt = DataUtils.formatTwoDecimals(currAmount.doubleValue());
            }
        }
        // The redraw puts the new amounts into the boxes, and their watchers then recompute the
        // confirm label.
        renderPayMethods(layout, methods, otherPay);
    }

    /**
     * 算勾选的支付方式数量
     *
     * @return 返回总共勾选的支付方式数量
     */
    private int countSelectedPays() {
        // The main list adds at most 1, because the loop stops at the first ticked entry; each
        // ticked other method adds 1, so the result ranges from 0 to 3.
        int selectLength = 0;
        int payMethodCount = payMethods.size();
        for (int i = 0; i < payMethodCount; i++) {// 主要的支付方式
            if (payMethods.get(i).isSelected) {
                selectLength++;
                break;
            }
        }
        int size = otherPayMethods.size();
        for (int i = 0; i < size; i++) {// 其他支付方式
            if (otherPayMethods.get(i).isSelected) {
                selectLength++;
            }
        }
        return selectLength;
    }

    /**
     * 获取勾选的支付方式输入框的金额总和
     *
     * @return 返回已输入金额
     */
    private String getSelectedAmountText() {
        // Adds the amount of the first ticked main method to the amounts of all ticked other
        // methods and returns the total as a two-decimal string.
        double amount = 0.00;
        int selectPayLength = payMethods.size();
        for (int i = 0; i < selectPayLength; i++) {
            if (payMethods.get(i).isSelected) {
                amount += DataUtils.safeParseDouble(payMethods.get(i).amt);
                break;
            }
        }
        int otherPayLength = otherPayMethods.size();
        for (int i = 0; i < otherPayLength; i++) {
            if (otherPayMethods.get(i).isSelected) {
                amount = amount + DataUtils.safeParseDouble(otherPayMethods.get(i).amt);
            }
        }
        return DataUtils.formatTwoDecimals(amount);
    }

    /**
     * 判断输入金额总和是否等于需付总金额
     *
     * @return 返回有没有付款完毕
     */
    private boolean isAmountFullyAllocated() {
        // Each call resets selectedPay and selectedOtherPays from the current ticks, so every
        // amount edit keeps those fields in step with the screen even before confirm is pressed.
        selectedPay = null;
        selectedOtherPays = new ArrayList<Tr_paymethod>();
        double paidTotal = 0.00;
        double otherTotal = 0.00;
        if (payMethods == null) {
            return false;
        }
        // During the first render inside loadPayMethods, the watcher fires before otherPayMethods
        // is assigned, so this guard returns false and the label starts as the partial-payment
        // text.
        if (otherPayMethods == null) {
            return false;
        }
        int selectPayLength = payMethods.size();
        for (int i = 0; i < selectPayLength; i++) {
            if (payMethods.get(i).isSelected) {
                selectedPay = payMethods.get(i);
                paidTotal = DataUtils.safeParseDouble(payMethods.get(i).amt);
                break;
            }
        }
        for (int i = 0; i < otherPayMethods.size(); i++) {
            if (otherPayMethods.get(i).isSelected) {
                selectedOtherPays.add(otherPayMethods.get(i));
                otherTotal = otherTotal + DataUtils.safeParseDouble(otherPayMethods.get(i).amt);
            }
        }
        // The sum is rounded to two decimals before comparing. For example, a total of 100.00
        // split 33.33 + 66.67 reads as full payment.
        return DataUtils.safeParseDouble(totalAmount)
                == DataUtils.safeParseDouble(DataUtils.formatTwoDecimals(paidTotal + otherTotal));
    }

    /**
     * Events are handled by id. onTaskResult below posts 309, 310 and 353, each of which closes
     * this screen, while the scan, card and payment ids route their data into one of the submit
     * builders.
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        switch (event.id) {
            case 309:
            case 310:
                finish();
                break;
            case 353:
                finish();
                break;
            case 354:
                // Clears the in-progress flag so the screen may be dismissed again.
                paying = false;
                break;
            case 352:
                // Clears the in-progress flag, then settles with the CodeInfo fields that
                // submitCashPayWithResult maps to JSNO, PAYNO, USERACC, TRADENO and OPENID.
                paying = false;
                this.submitCashPayWithResult(true, (CodeInfo) event.data);
                break;
            case 321:// 扫描云会员支付码
                // 321 and 343 are the ids that submitPayment passes to startScan for the two cloud
                // member methods; the scanned string is sent as PAYCODE with CODETYPE from CODE_S.
                this.submitCodePay(true, (String) event.data, EnumCodeType.CODE_S);
                break;
            case 343:// 扫描云会员代币支付码
                this.submitCodePay(true, (String) event.data, EnumCodeType.CODE_S);
                break;
            case 342:
                // Sends the event data as USERACC with CODE_R and an empty CFLAG; no PAYCODE is
                // sent because flag is false.
                this.submitCodePayWithUser(false, "", (String) event.data, EnumCodeType.CODE_R);
                break;
            case 313:// 扫描微信支付
                // 313 is the request number passed to startScanForResult for WECHATPAY_PAY. When
                // the main method has a positive amount, the code is sent through the handler,
                // which starts a payment task; otherwise the code is settled directly as PAYCODE.
                if (selectedPay != null
                        && !TextUtils.isEmpty(selectedPay.amt)
                        && DataUtils.safeParseDouble(selectedPay.amt) > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 1;
                    msg.obj = event.data;
                    // sendMessage queues the work, so startPayTask runs on a later turn of the
                    // main looper, after this event handler has returned.
                    handler.sendMessage(msg);
                } else {
                    this.submitCashPay(true, (String) event.data);
                }
                break;
            case 320:// 扫描支付宝支付
                // Same routing as 313, with arg1 2, which makes the handler start an ALI_PAY task.
                if (selectedPay != null
                        && !TextUtils.isEmpty(selectedPay.amt)
                        && DataUtils.safeParseDouble(selectedPay.amt) > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 2;
                    msg.obj = event.data;
                    handler.sendMessage(msg);
                } else {
                    this.submitCashPay(true, (String) event.data);
                }
                break;
            case 326:
                // A String is treated as the user account; a list is used only when it has exactly
                // three entries, and any other size is ignored without a message.
                if (event.data instanceof String) {
                    this.submitCodePayWithUser(false, "", (String) event.data, EnumCodeType.CODE_R);
                } else {
                    List<String> cardValueList = (List<String>) event.data;
                    if (cardValueList != null && cardValueList.size() == 3) {
                        this.submitCodePayWithList(false, "", cardValueList, EnumCodeType.CODE_R);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The back icon simply finishes the screen; the confirm button starts validation.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                checkInputAndPay();
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入信息
     */
    private void checkInputAndPay() {
        // Required order fields are checked before the click throttle, so these toasts can appear
        // on every tap, while ClickThrottle only gates the call to submitPayment.
        if (TextUtils.isEmpty(tableNo)) {
            showToast("桌号不能为空!");
            return;
        }
        if (TextUtils.isEmpty(orderNo)) {
            showToast("线下系统帐单号不能为空!");
            return;
        }
        if (TextUtils.isEmpty(totalAmount)) {
            showToast("订单金额不能为空!");
            return;
        }
        if (ClickThrottle.isFastClick()) {
            return;
        }
        submitPayment();
    }

    /**
     * 提交支付方式
     */
    private void submitPayment() {
        // Recomputes the selection from scratch on each confirm, overwriting what the watcher left
        // in selectedPay and selectedOtherPays.
        selectedPay = null;
        paidTotal = 0.00;
        double otherTotal = 0.00;
        selectedOtherPays = new ArrayList<Tr_paymethod>();
        for (int i = 0; i < payMethods.size(); i++) {
            if (payMethods.get(i).isSelected) {
                selectedPay = payMethods.get(i);
                // A ticked method must carry a positive amount; a zero, negative or unparsed
                // amount stops here with a toast naming the method.
                if (!(DataUtils.safeParseDouble(selectedPay.amt) > 0)) {
                    showToast("请输入" + selectedPay.c_paymethod + "支付金额或去掉勾选!");
                    return;
                }
                paidTotal = DataUtils.safeParseDouble(payMethods.get(i).amt);
                break;
            }
        }
        for (int i = 0; i < otherPayMethods.size(); i++) {
            if (otherPayMethods.get(i).isSelected) {
                if (!(DataUtils.safeParseDouble(otherPayMethods.get(i).amt) > 0)) {
                    showToast("请输入" + otherPayMethods.get(i).c_paymethod + "支付金额或去掉勾选!");
                    return;
                }
                selectedOtherPays.add(otherPayMethods.get(i));
                otherTotal = otherTotal + DataUtils.safeParseDouble(otherPayMethods.get(i).amt);
            }
        }
        // The main amount and the other amounts are combined into the field paidTotal, which
        // onTaskResult reads later.
        paidTotal = paidTotal + otherTotal;
        if (paidTotal >= 0) {
            DecimalFormat df = new DecimalFormat("##0.00");
            // Rounding to two places removes binary error before the comparisons below; for
            // example 0.1 + 0.2 gives 0.30000000000000004, which becomes 0.30.
            paidTotal = DataUtils.safeParseDouble(df.format(paidTotal));
        }
        // Each ticked amount was checked positive, so a zero here means either nothing is ticked
        // or the amounts round to 0.00, as 0.004 does.
        if (paidTotal > 0) {
            // Paying more than the outstanding total is refused before any device or network call.
            if (paidTotal > DataUtils.safeParseDouble(totalAmount)) {
                showToast("结账金额已超过待付金额");
                return;
            }
            if (selectedPay != null) {
                // A main method mixed with other methods must cover the total exactly; a main
                // method alone may pay less than the total, and onTaskResult then posts the
                // refresh event instead of reading the table-close flag.
                if (selectedOtherPays.size() > 0 && DataUtils.safeParseDouble(totalAmount) != paidTotal) {
                    showToast("结账金额不等于待付金额!");
                    return;
                }
                // Card payment is routed by device type: LKL goes to launchLklPayment, XDL to
                // NewlandPayLauncher with request 512, and LCSW or LIANDI_A8 to LCSWApi with
                // request 258; the result returns through onActivityResult.
                if (selectedPay.enumPayType == EnumPayType.UNION_PAY) {// 银联支付
                    if (DeviceUtils.getDeviceType() == DeviceType.LKL) {
                        launchLklPayment("0", "000000", tableNo, selectedPay.amt);
                    } else if (DeviceUtils.getDeviceType() == DeviceType.XDL) {// 新大陆支付
                        NewlandPayLauncher.startPay(this, EnumPayType.UNION_PAY, selectedPay.amt, orderNo, 512);
                    } else if (DeviceUtils.getDeviceType() == DeviceType.LCSW
                            || DeviceUtils.getDeviceType() == DeviceType.LIANDI_A8) {
                        LCSWApi.startSwipeCardPay(this, LCSWApi.PAY_STATUS.SALE, DataUtils.safeParseDouble(selectedPay.amt), 258);
                    } else {
                        showToast("该设备不支持银联支付");
                    }
                } else if (selectedPay.enumPayType == EnumPayType.POS_SCAN_PAY) {// pos扫码支付
                    if (DeviceUtils.getDeviceType() == DeviceType.LKL) {// 拉卡拉
                        launchLklPayment("1", "660000", tableNo, selectedPay.amt);
                    } else if (DeviceUtils.getDeviceType() == DeviceType.XDL) {// 新大陆
                        NewlandPayLauncher.startPay(this, EnumPayType.POS_SCAN_PAY, selectedPay.amt, orderNo, 512);
                    } else if (DeviceUtils.getDeviceType() == DeviceType.LCSW
                            || DeviceUtils.getDeviceType() == DeviceType.LIANDI_A8) {
                        PosScanDialog dialog = new PosScanDialog(context);
                        dialog.setListener(new PosScanDialog.PayTypeListener() {
                            @Override
                            public void onPayTypeSelected(EnumPayType payType) {
                                LCSWApi.startMobilePay(PayActivity.this, payType, DataUtils.safeParseDouble(selectedPay.amt), 257);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast("该设备不支持POS扫码支付");
                    }
                } else if (selectedPay.enumPayType == EnumPayType.WECHATPAY_PAY) {// 微信支付
                    // A loading view is shown before the scanner starts; the request number 313
                    // matches the event id whose handler later passes the scanned code on.
                    this.showLoading(false, "");
                    // 启动扫码
                    CaptureLauncher.getInstance(this).startScanForResult(this, 313);
                } else if (selectedPay.enumPayType == EnumPayType.ALI_PAY) {// 支付宝支付
                    this.showLoading(false, "");
                    CaptureLauncher.getInstance(this).startScanForResult(this, 320);
                } else if (selectedPay.enumPayType == EnumPayType.MEMBER_CARD_PAY) {// 会员卡支付
                    // LKL, LIANDI_A8 and XDL devices all open the card page with the same argument
                    // "2"; every other device only gets a toast.
                    if (DeviceUtils.getDeviceType() == DeviceType.LKL) {// 拉卡拉
                        CardLauncher.openCardPage(this, "2");
                    } else if (DeviceUtils.getDeviceType() == DeviceType.LIANDI_A8) {
                        CardLauncher.openCardPage(this, "2");
                    } else if (DeviceUtils.getDeviceType() == DeviceType.XDL) {// 新大陆
                        CardLauncher.openCardPage(this, "2");
                    } else {
                        showToast("该设备不支持会员卡支付");
                    }
                } else if (selectedPay.enumPayType == EnumPayType.CLOUD_MEMBER_PAY) {// 云会员支付
                    // With card support switched on, a MemberPayTypeDialog offers scan, card or
                    // input choices; with it switched off, the scan starts at once with id 321.
                    if (cloudMemberCardSupported) {
                        // Stops without a dialog when the activity is finishing, since a dialog
                        // cannot be attached to it then.
                        if (isFinishing() || context == null) {
                            return;
                        }
                        MemberPayTypeDialog memberPayTypeDialog = new MemberPayTypeDialog(context);
                        memberPayTypeDialog.setListener(new MemberPayTypeDialog.MemberPayListener() {
                            @Override
                            public void onScan() {// 扫一扫
                                CaptureLauncher.getInstance(context).startScan(321);
                            }

                            @Override
                            public void onMemberCard() {// 刷卡
                                if (DeviceUtils.getDeviceType() == DeviceType.LKL) {// 拉卡拉
                                    CardLauncher.openCardPage(PayActivity.this, "2");
                                } else if (DeviceUtils.getDeviceType() == DeviceType.LIANDI_A8) {
                                    CardLauncher.openCardPage(PayActivity.this, "2");
                                } else if (DeviceUtils.getDeviceType() == DeviceType.XDL) {// 新大陆
                                    CardLauncher.openCardPage(PayActivity.this, "2");
                                } else {
                                    showToast("该设备不支持会员卡支付");
                                }
                            }

                            @Override
                            public void onInput() {// 输入
                            }
                        });
                        memberPayTypeDialog.setPayType(EnumPayType.CLOUD_MEMBER_PAY);
                    } else {
                        CaptureLauncher.getInstance(context).startScan(321);
                    }
                } else if (selectedPay.enumPayType == EnumPayType.CLOUD_MEMBER_COIN_PAY) {// 云会员代币支付
                    // Same choice as the cloud member branch but with scan id 343; here the input
                    // choice opens a CardInputDialog whose submitted text goes to submitCodePay
                    // with CODE_K.
                    if (cloudMemberCardSupported) {
                        if (isFinishing() || context == null) {
                            return;
                        }
                        MemberPayTypeDialog memberPayTypeDialog = new MemberPayTypeDialog(context);
                        memberPayTypeDialog.setListener(new MemberPayTypeDialog.MemberPayListener() {
                            @Override
                            public void onScan() {// 扫一扫
                                CaptureLauncher.getInstance(context).startScan(343);
                            }

                            @Override
                            public void onMemberCard() {// 刷卡
                                if (DeviceUtils.getDeviceType() == DeviceType.LKL) {// 拉卡拉
                                    CardLauncher.openCardPage(PayActivity.this, "2");
                                } else if (DeviceUtils.getDeviceType() == DeviceType.LIANDI_A8) {
                                    CardLauncher.openCardPage(PayActivity.this, "2");
                                } else if (DeviceUtils.getDeviceType() == DeviceType.XDL) {// 新大陆
                                    CardLauncher.openCardPage(PayActivity.this, "2");
                                } else {
                                    showToast("该设备不支持会员卡支付");
                                }
                            }

                            @Override
                            public void onInput() {// 输入
                                if (isFinishing() || context == null) {
                                    return;
                                }
                                CardInputDialog cardInputDialog = new CardInputDialog(context);
                                cardInputDialog.setListener(new CardInputDialog.CardInputListener() {
                                    @Override
                                    public void onSubmit(String value) {
                                        submitCodePay(false, value, EnumCodeType.CODE_K);
                                    }
                                });
                                cardInputDialog.showAndFocus("");
                            }
                        });
                        memberPayTypeDialog.setPayType(EnumPayType.CLOUD_MEMBER_COIN_PAY);
                    } else {
                        CaptureLauncher.getInstance(context).startScan(343);
                    }
                }
                // Every main-method branch ends here without a server call; settlement waits for
                // the terminal result, scan event or dialog choice.
                return;
            }
            // Reached only when no main method is ticked, so other methods alone settle at once,
            // sending JSNO from payReferNo.
            submitCashPay(false, "");
        } else {
            // Nothing ticked gives a choose-method toast; ticked methods whose amounts round to
            // zero give an enter-amount toast.
            if (selectedPay == null && selectedOtherPays.isEmpty()) {
                showToast("请选择支付方式!");
            } else {
                showToast("请输入支付金额!");
            }
        }
    }

    /**
     * requestCode 0 only dismisses the loading view on success; every other code is treated as a
     * payment terminal result and is ignored when no Intent comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                dismissLoading();
            }
        } else {
            if (data == null) {
                return;
            }
            // -2 is the failure result code, and its extras are shown in full by showPosResult.
            if (resultCode == -2) {// 支付失败
                showPosResult(data.getExtras());
            } else if (resultCode == RESULT_OK) {// 支付成功
                showToast("交易成功");
                Bundle bundle = data.getExtras();
                // The LCSW result carries a payinfo string that LcswPayResult parses; its
                // outTradeNo becomes the settlement reference.
                if (requestCode == 258) {// LCSW银联支付
                    LcswPayResult payResult = new LcswPayResult(bundle.getString("payinfo"));
                    payReferNo = payResult.outTradeNo;
                    submitCashPay(false, "");
                } else if (requestCode == 512 && bundle != null) {// 新大陆支付
                    String msgType = bundle.getString("msg_tp");
                    // For request 512, only a result whose msg_tp equals "0210" leads to
                    // settlement; any other message type shows only the success toast.
                    if (TextUtils.equals(msgType, "0210")) {
                        payReferNo = bundle.getString("sysoldreferno");
                        submitCashPay(false, "");
                    }
                } else {// 其他POS支付
                    // All other request codes, including 1 from launchLklPayment and 257 from the
                    // LCSW mobile payment, take the reference from refernumber.
                    payReferNo = bundle.getString("refernumber");
                    submitCashPay(false, "");
                }
            } else if (resultCode == RESULT_CANCELED) {// 交易取消
                Bundle bundle = data.getExtras();
                // A reason extra is preferred; errormsg is shown only when reason is absent and
                // errormsg is non-empty.
                String reason = bundle.getString("reason");
                if (reason != null) {
                    showToast(reason);
                } else {
                    if (!TextUtils.isEmpty(bundle.getString("errormsg"))) {
                        showToast(bundle.getString("errormsg"));
                    }
                }
            }
        }
    }

    /**
     * 显示POS机回调结果
     */
    private void showPosResult(final Bundle bundle) {
        // Puts the terminal's returned fields into one multi-line toast, one label per line; a
        // null bundle shows nothing.
        if (bundle != null) {
            showToast("报文类型 :" + bundle.getString("msg_tp") + '\n'
                    + "支付方式 :" + bundle.getString("pay_tp") + '\n'
                    + "检索参考号 :" + bundle.getString("refernumber") + '\n'
                    + "订单号 :" + bundle.getString("order_no") + '\n'
                    + "交易时间戳 :" + bundle.getString("time_stamp") + '\n'
                    + "失败原因 :" + bundle.getString("reason") + '\n'
                    + "交易详情 :" + bundle.getString("txndetail") + '\n'
                    + "附加数据 :" + bundle.getString("adddataword"));
        }
    }

    /**
     * 启动拉卡拉支付
     */
    private void launchLklPayment(String paytp, String proccode, String tableNo, String amount) {
        // Launches the payment app only when its package is installed; otherwise
        // isPackageInstalled has already shown a toast and nothing more happens.
        if (isPackageInstalled("com.velrorio.cloudpos.payment", "com.velrorio.cloudpos.payment.activity.MainMenuActivity")) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.velrorio.cloudpos.payment", "com.velrorio.cloudpos.payment.activity.MainMenuActivity");
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");// 信息类型
            bundle.putString("proc_tp", "00");// 处理标准码
            bundle.putString("pay_tp", paytp);// 支付类型
            // The amount is reformatted with DataUtils.formatMoney before it is handed to the
            // terminal app.
            bundle.putString("amt", DataUtils.formatMoney(amount));// 金额
            bundle.putString("proc_cd", proccode);// 交易类型
            String dateTime = DataUtils.currentTimestamp();
            // The order number gets "_" and the current timestamp appended, so repeated attempts
            // on one bill carry different order numbers as long as the timestamps differ.
            bundle.putString("order_no", orderNo + "_" + dateTime);// 订单号
            bundle.putString("appid", AppInfoUtils.getAppId(this));
            bundle.putString("time_stamp", dateTime);// 时间戳
            bundle.putString("order_info", "【示例收银系统】支付桌号：" + tableNo);

            intent.setComponent(comp);
            intent.putExtras(bundle);
            // Request code 1 makes the result arrive in the generic success branch of
            // onActivityResult, which reads refernumber.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 判断应用是否已经安装
     */
    private boolean isPackageInstalled(String packageName, String className) {
        // Installation is judged by whether getPackageInfo finds the package;
        // NameNotFoundException shows a toast, logs the message and returns false.
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            showToast("抱歉,本设备不支持拉卡拉支付!");
            LogUtils.debug(e.getMessage());
            return false;
        }
    }

    // 提交结账（带支付结果信息）
    private void submitCashPayWithResult(boolean flag, CodeInfo codeInfo) {
        // Each submit builder fills CASHPAY parameters in the same order: cashier login, table,
        // order number, main method, other methods, settlement reference, device and app details,
        // and coupons.
        Map<String, String> params = new HashMap<String, String>();
        String loginName = TaiUSP.getInstance().getPreferencesVal("sp_login_name", "");
        params.put("CL", loginName);
        params.put("TB", tableNo);
        params.put("INO", orderNo);
        String couponApply = "";
        if (selectedPay != null) {
            params.put("PAYTYPE", selectedPay.c_paymethod);
            params.put("AMTPAY", selectedPay.amt);
        }
        // Keys start at 1, so the first other method goes out as PAYTYPE1/AMT1 and the second as
        // PAYTYPE2/AMT2; a null list adds none.
        for (int i = 1; selectedOtherPays != null && i < selectedOtherPays.size() + 1; i++) {
            params.put("PAYTYPE" + i, selectedOtherPays.get(i - 1).c_paymethod);
            params.put("AMT" + i, selectedOtherPays.get(i - 1).amt);
        }
        // When a CodeInfo is present, its fields take the place of payReferNo: remark goes to
        // JSNO, name to PAYNO, code to TRADENO and description to OPENID, with an empty unit sent
        // as an empty USERACC.
        if (codeInfo != null) {
            params.put("JSNO", codeInfo.remark);
            params.put("PAYNO", codeInfo.name);
            params.put("USERACC", TextUtils.isEmpty(codeInfo.unit) ? "" : codeInfo.unit);
            params.put("TRADENO", codeInfo.code);
            params.put("OPENID", codeInfo.description);
        } else if (TextUtils.isEmpty(payReferNo)) {
            params.put("JSNO", "");// 结算流水号
        } else {
            params.put("JSNO", payReferNo);// 结算流水号
        }
        params.put("PRN", "1");
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        // QUANAMT is the double joined to a string, so a discount of 5 goes out as "5.0".
        if (coupons != null && !coupons.isEmpty()) {
            params.put("QUANAMT", discountAmount + "");
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i) != null) {
                    // Each coupon becomes five comma-separated fields, and coupons are joined with
                    // "|"; two coupons give "no,type,title,start,end|no,type,title,start,end".
                    couponApply = couponApply + coupons.get(i).couponNo + ","
                            + coupons.get(i).couponType + ","
                            + coupons.get(i).couponTitle + ","
                            + coupons.get(i).startTime + ","
                            + coupons.get(i).endTime;
                    if ((coupons.size() - 1) > i) {
                        couponApply = couponApply + "|";
                    }
                }
            }
            params.put("QUANPAGE", couponApply);
        }
        sendOrderRequest("CASHPAY", params);
    }

    // 提交结账（可带支付码）
    private void submitCashPay(boolean flag, String payCode) {
        // flag true sends the scanned payCode as PAYCODE and omits JSNO; flag false omits PAYCODE
        // and sends payReferNo, or an empty string, as JSNO.
        Map<String, String> params = new HashMap<String, String>();
        String loginName = TaiUSP.getInstance().getPreferencesVal("sp_login_name", "");
        params.put("CL", loginName);
        params.put("TB", tableNo);
        params.put("INO", orderNo);
        String couponApply = "";
        if (selectedPay != null) {
            params.put("PAYTYPE", selectedPay.c_paymethod);
            params.put("AMTPAY", selectedPay.amt);
        }
        for (int i = 1; selectedOtherPays != null && i < selectedOtherPays.size() + 1; i++) {
            params.put("PAYTYPE" + i, selectedOtherPays.get(i - 1).c_paymethod);
            params.put("AMT" + i, selectedOtherPays.get(i - 1).amt);
        }
        if (flag) {
            params.put("PAYCODE", payCode);
        } else {
            if (TextUtils.isEmpty(payReferNo)) {
                params.put("JSNO", "");// 结算流水号
            } else {
                params.put("JSNO", payReferNo);// 结算流水号
            }
        }
        params.put("PRN", "1");
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        if (coupons != null && !coupons.isEmpty()) {
            params.put("QUANAMT", discountAmount + "");
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i) != null) {
                    couponApply = couponApply + coupons.get(i).couponNo + ","
                            + coupons.get(i).couponType + ","
                            + coupons.get(i).couponTitle + ","
                            + coupons.get(i).startTime + ","
                            + coupons.get(i).endTime;
                    if ((coupons.size() - 1) > i) {
                        couponApply = couponApply + "|";
                    }
                }
            }
            params.put("QUANPAGE", couponApply);
        }
        sendOrderRequest("CASHPAY", params);
    }

    // 会员码支付
    private void submitCodePay(boolean flag, String codeType, EnumCodeType paycode) {
        // Builds the same parameters as submitCashPay and adds CODETYPE from the given
        // EnumCodeType.
        Map<String, String> params = new HashMap<String, String>();
        String loginName = TaiUSP.getInstance().getPreferencesVal("sp_login_name", "");
        params.put("CL", loginName);
        params.put("TB", tableNo);
        params.put("INO", orderNo);
        String couponApply = "";
        if (selectedPay != null) {
            params.put("PAYTYPE", selectedPay.c_paymethod);
            params.put("AMTPAY", selectedPay.amt);
        }
        for (int i = 1; selectedOtherPays != null && i < selectedOtherPays.size() + 1; i++) {
            params.put("PAYTYPE" + i, selectedOtherPays.get(i - 1).c_paymethod);
            params.put("AMT" + i, selectedOtherPays.get(i - 1).amt);
        }
        if (flag) {
            params.put("PAYCODE", codeType);
        } else {
            if (TextUtils.isEmpty(payReferNo)) {
                params.put("JSNO", "");// 结算流水号
            } else {
                params.put("JSNO", payReferNo);// 结算流水号
            }
        }
        // CODETYPE is sent in both flag cases, while PAYCODE is added only when flag is true.
        params.put("CODETYPE", paycode.getType());
        params.put("PRN", "1");
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        if (coupons != null && !coupons.isEmpty()) {
            params.put("QUANAMT", discountAmount + "");
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i) != null) {
                    couponApply = couponApply + coupons.get(i).couponNo + ","
                            + coupons.get(i).couponType + ","
                            + coupons.get(i).couponTitle + ","
                            + coupons.get(i).startTime + ","
                            + coupons.get(i).endTime;
                    if ((coupons.size() - 1) > i) {
                        couponApply = couponApply + "|";
                    }
                }
            }
            params.put("QUANPAGE", couponApply);
        }
        sendOrderRequest("CASHPAY", params);
    }

    // 会员码支付（带会员账号）
    private void submitCodePayWithUser(boolean flag, String codeType, String userName, EnumCodeType paycode) {
        // Builds the submitCodePay parameters and also sends the member account as USERACC with an
        // empty CFLAG.
        Map<String, String> params = new HashMap<String, String>();
        String loginName = TaiUSP.getInstance().getPreferencesVal("sp_login_name", "");
        params.put("CL", loginName);
        params.put("TB", tableNo);
        params.put("INO", orderNo);
        String couponApply = "";
        if (selectedPay != null) {
            params.put("PAYTYPE", selectedPay.c_paymethod);
            params.put("AMTPAY", selectedPay.amt);
        }
        for (int i = 1; selectedOtherPays != null && i < selectedOtherPays.size() + 1; i++) {
            params.put("PAYTYPE" + i, selectedOtherPays.get(i - 1).c_paymethod);
            params.put("AMT" + i, selectedOtherPays.get(i - 1).amt);
        }
        if (flag) {
            params.put("PAYCODE", codeType);
        } else {
            if (TextUtils.isEmpty(payReferNo)) {
                params.put("JSNO", "");// 结算流水号
            } else {
                params.put("JSNO", payReferNo);// 结算流水号
            }
        }
        params.put("PRN", "1");
        params.put("CFLAG", "");
        params.put("USERACC", userName);// 用户名
        params.put("CODETYPE", paycode.getType());
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        if (coupons != null && !coupons.isEmpty()) {
            params.put("QUANAMT", discountAmount + "");
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i) != null) {
                    couponApply = couponApply + coupons.get(i).couponNo + ","
                            + coupons.get(i).couponType + ","
                            + coupons.get(i).couponTitle + ","
                            + coupons.get(i).startTime + ","
                            + coupons.get(i).endTime;
                    if ((coupons.size() - 1) > i) {
                        couponApply = couponApply + "|";
                    }
                }
            }
            params.put("QUANPAGE", couponApply);
        }
        sendOrderRequest("CASHPAY", params);
    }

    // 会员卡支付（带卡信息）
    private void submitCodePayWithList(boolean flag, String codeType, List<String> cardValuesList, EnumCodeType paycode) {
        // Builds the same parameters as submitCodePayWithUser, but CFLAG and USERACC come from
        // list entries 1 and 2; the caller has already checked that the list has three entries,
        // and entry 0 is not sent.
        Map<String, String> params = new HashMap<String, String>();
        String loginName = TaiUSP.getInstance().getPreferencesVal("sp_login_name", "");
        params.put("CL", loginName);
        params.put("TB", tableNo);
        params.put("INO", orderNo);
        String couponApply = "";
        if (selectedPay != null) {
            params.put("PAYTYPE", selectedPay.c_paymethod);
            params.put("AMTPAY", selectedPay.amt);
        }
        for (int i = 1; selectedOtherPays != null && i < selectedOtherPays.size() + 1; i++) {
            params.put("PAYTYPE" + i, selectedOtherPays.get(i - 1).c_paymethod);
            params.put("AMT" + i, selectedOtherPays.get(i - 1).amt);
        }
        if (flag) {
            params.put("PAYCODE", codeType);
        } else {
            if (TextUtils.isEmpty(payReferNo)) {
                params.put("JSNO", "");// 结算流水号
            } else {
                params.put("JSNO", payReferNo);// 结算流水号
            }
        }
        params.put("PRN", "1");
        params.put("CFLAG", cardValuesList.get(1));
        params.put("USERACC", cardValuesList.get(2));// 用户名
        params.put("CODETYPE", paycode.getType());
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        if (coupons != null && !coupons.isEmpty()) {
            params.put("QUANAMT", discountAmount + "");
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i) != null) {
                    couponApply = couponApply + coupons.get(i).couponNo + ","
                            + coupons.get(i).couponType + ","
                            + coupons.get(i).couponTitle + ","
                            + coupons.get(i).startTime + ","
                            + coupons.get(i).endTime;
                    if ((coupons.size() - 1) > i) {
                        couponApply = couponApply + "|";
                    }
                }
            }
            params.put("QUANPAGE", couponApply);
        }
        sendOrderRequest("CASHPAY", params);
    }

    @Override
    public void onTaskResult(final TimeoutStringTask task, NetResponse netResponse) {
        String response;
        Map<String, String> params;
        // The task's priority tells a poll reply (1) from a settle reply (2); any other priority
        // is ignored.
        switch (task.getPriority()) {
            case 1:// 轮询
                if (netResponse.isSuccess()) {// 网络请求成功
                    response = (String) netResponse.getData();
                    // Polling continues only while the reply contains "RT=1", using the SSID
                    // parsed from that same reply as the next session id.
                    if (!TextUtils.isEmpty(response) && response.contains("RT=1")) {
                        params = DataUtils.parseParams(response);
                        sessionId = params.get("SSID");
                        pollResponse(sessionId);
                    }
                } else {// 网络请求失败
                    // A failed poll shows the parsed error text, or else the raw reply, or else an
                    // empty message, and then ends the loading view.
                    response = (String) netResponse.getData();
                    if (!TextUtils.isEmpty(response)) {
                        String msg = DataUtils.parseErrorCode(response);
                        if (!TextUtils.isEmpty(msg)) {
                            showProgressMessage(msg);
                        } else {
                            showProgressMessage(response);
                        }
                    } else {
                        showProgressMessage("");
                    }
                    dismissLoading();
                }
                break;
            case 2:// 结账
                if (netResponse.isSuccess()) {// 网络请求成功
                    dismissLoading();
                    // A settle reply may carry a message even on success; it is shown as a toast
                    // and reused below as the event payload.
                    String msg = DataUtils.parseErrorCode((String) netResponse.getData());
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    }
                    resetRequestCount();
                    // paidTotal is the field set by submitPayment. A partial payment posts 310,
                    // which closes the screen, so the table is neither updated nor printed.
                    if (DataUtils.safeParseDouble(totalAmount) != paidTotal) {// 刷新
                        EventBus.getDefault().post(new EventMessage(310));
                    } else {
                        // When the whole amount was paid, the table-close flag is read from the
                        // parameters DataUtils keeps from its last parse.
                        Map<String, String> result = DataUtils.getParsedParams();
                        if (result != null) {
                            String flag = result.get("TBCLOSE");
                            // On Y, the local table status is set according to
                            // scanAfterBillEnabled, and event 309 carries the server message
                            // together with PRNDATA before returning.
                            if ("Y".equals(flag)) {// 桌台已结清
                                DaoTrTable daoTrTable = new DaoTrTable();
                                if (scanAfterBillEnabled) {
                                    daoTrTable.updateStatusByTable(tableNo, "CNFN");
                                } else {
                                    daoTrTable.updateStatusByTable(tableNo, "ENFN");
                                }
                                String printData = (String) result.get("PRNDATA");
                                KeyValue keyValue = new KeyValue();
                                keyValue.key = msg;
                                keyValue.value = printData;
                                EventBus.getDefault().post(new EventMessage(309, keyValue));
                                return;
                            }
                            // N posts 353 with the message; any other TBCLOSE value posts nothing
                            // and leaves the screen open.
                            if ("N".equals(flag)) {// 桌台未结清
                                EventBus.getDefault().post(new EventMessage(353, msg));
                            }
                        }
                    }
                } else {// 网络请求失败
                    // The product equals 7200 only when the request count is exactly 24, which
                    // ends the loading view, resets the counter and shows an empty message.
                    if (getRequestCount() * 300 == 7200) {
                        dismissLoading();
                        resetRequestCount();
                        showProgressMessage("");
                        return;
                    }
                    response = (String) netResponse.getData();
                    if (!TextUtils.isEmpty(response)) {
                        // A failed reply that carries RT is shown through its parsed error code,
                        // and the counter is reset only when that code yields text; a reply
                        // without RT is shown raw and always resets the counter.
                        params = DataUtils.parseParams(response);
                        String rt = params.get("RT");
                        if (!TextUtils.isEmpty(rt)) {
                            dismissLoading();
                            String msg = DataUtils.parseErrorCode(response);
                            if (!TextUtils.isEmpty(msg)) {
                                showToast(msg);
                                resetRequestCount();
                            }
                        } else {
                            dismissLoading();
                            showToast(response);
                            resetRequestCount();
                        }
                    } else {
                        dismissLoading();
                    }
                }
                break;
        }
    }

    /**
     * These three overrides pass straight to TaiUActivity without adding behaviour.
     */
    @Override
    public void sendOrderRequest(final String api, final Map<String, String> params) {
        super.sendOrderRequest(api, params);
    }

    @Override
    public void resetRequestCount() {
        super.resetRequestCount();
    }

    @Override
    public void pollResponse(String sessionId) {
        super.pollResponse(sessionId);
    }

    /**
     * After the base retry, a pending payTask is re-sent; otherwise the task tracked by the base
     * class is retried.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (payTask != null) {
            payTask.retry();
        } else {
            retryCurrentTask();
        }
    }

    private void startPayTask(EnumPayType payType, String ino, String amount, String referNo) {
        // With no network, a toast is shown and the loading view ends without creating a task.
        if (!isNetworkConnected()) {
            showToast(getString(R.string.network_withoutnet));
            dismissLoading();
            return;
        }
        // The task gets the payment type, order number, main method amount and scanned code, and
        // is sent at once.
        payTask = new SubmitPayTask2(this);
        payTask.setPayParams(payType, ino, amount, referNo);
        payTask.sendPayRequest();
        payTask = null;
    }

    @Override
    protected boolean shouldFinishOnDismiss() {
        // The screen closes on dismiss. While a payment is in progress, it warns and stays open.
        if (paying) {
            showToast("正在支付中，请稍等...");
            return false;
        }
        return true;
    }

    /**
     * Each instance is bound to one row index in one list, chosen by otherPay; the index stays
     * valid because the lists are never reordered after loading.
     */
    class AmountTextWatcher implements TextWatcher {
        boolean otherPay;
        int position;

        public AmountTextWatcher(boolean otherPay, int position) {
            this.otherPay = otherPay;
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text leaves amt unchanged, so clearing the box keeps the previous amount in
            // the model, and the label below is still worked out from it.
            if (!TextUtils.isEmpty(s.toString())) {
                if (otherPay) {
                    otherPayMethods.get(position).amt = s.toString();
                } else {
                    payMethods.get(position).amt = s.toString();
                }
            }
            // The confirm button shows the pay-in-full text only when the ticked amounts add up
            // exactly to the total after rounding; otherwise it shows the partial-payment text.
            if (isAmountFullyAllocated()) {
                confirmView.setText(R.string.pay_type_pay);
            } else {
                confirmView.setText(R.string.pay_part_money);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }
    }
}
