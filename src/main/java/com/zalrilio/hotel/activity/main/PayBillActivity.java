/*
 * Shows one table's bill on a mobile POS terminal and drives its settlement. queryBill sends a
 * CASHASK request with table, operator, card, discount and device fields. A priority-1 reply
 * containing RT=1 hands its SSID to pollResponse, and the priority-2 reply then supplies totals,
 * bill rows, payment history, coupons, receipt text and QR data. refreshAmounts subtracts the paid
 * sum and couponDeduction from the total to get payAmount, and from that decides whether the
 * submit or the close button shows. Coupon picks return through onActivityResult and change
 * couponDeduction. Card reads, scans and discount picks arrive as EventMessage ids, and a failed
 * table close held in pendingCashBillTask is retried from onConfirm.
 */
package com.zalrilio.hotel.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.zalrilio.hotel.CaptureLauncher;
import com.zalrilio.hotel.MainActivity;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.adapter.DistypeAdapter;
import com.zalrilio.hotel.activity.main.dialog.PayInfoDialog;
import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.activity.main.model.RowData;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrDistype;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.CardLauncher;
import com.zalrilio.hotel.pos.lcsw.LCSWApi;
import com.zalrilio.hotel.printer.PrinterLauncher;
import com.zalrilio.hotel.task.CleanTask2;
import com.zalrilio.hotel.task.CouponConsumeTask;
import com.zalrilio.hotel.task.CouponQueryTask2;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.BinaryTextCodec;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.NumberFormatUtils;
import com.zalrilio.hotel.view.CouponInputDialog;
import com.zalrilio.hotel.view.DropEditText;
import com.zalrilio.hotel.view.NormalDialog;
import com.zalrilio.hotel.view.PayBillItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 移动pos请求账单
 *
 */
public class PayBillActivity extends TaiUActivity implements View.OnClickListener {

    private View promotionView;
    private TextView promotionNoticeView;
    /**
     * Read from the "c_table" extra; shown as the title, sent as TB in queryBill, and passed to
     * PayActivity and to the coupon and close tasks.
     */
    private String tableCode;
    /**
     * Session id taken from a priority-1 reply with RT=1 and handed to pollResponse.
     */
    private String ssid;
    /**
     * Raw amount strings from the priority-2 reply, except payAmount, which refreshAmounts
     * computes as the remaining sum. initViews sets all of them to "0" except amountAll, which
     * stays null until the first reply.
     */
    private String payNo, amountAll, amountPay, amountYs, amountDis, amountDyj,
            payAmount;
    /**
     * Receipt text and QR fields from the bill reply. They are reset to "" before each manual or
     * post-notice re-request, so printing stays disabled until a new receipt arrives.
     */
    private String printData,qrMf,qrMfComment,qrTg,qrTgComment;
    private List<RowData> payDetails;
    /**
     * payTypes is forwarded to PayActivity untouched; tipInfo drives the promotion banner in
     * refreshAmounts.
     */
    private String tipInfo, payTypes;
    /**
     * Copied from payAmount on every refreshAmounts call and passed to CouponListActivity as
     * INTENT_COUPON_AMOUNT.
     */
    private String couponAmount;
    private List<CouponModel> coupons, savedCoupons;//所有优惠卷和选择的优惠卷
    //平台优惠卷，兼容扫描二维码方式优惠卷
    private List<CouponModel> platformCoupons, platformSavedCoupons;
    /**
     * Filled by the CouponQueryTask2 callback and sent by submitPlatformCoupon.
     * resetPlatformCoupon sets id, code and title to "" and the amount to "0" after a consume
     * result.
     */
    private String platformCouponId, platformCouponCode, platformCouponTitle, platformCouponAmount;
    private TextView cardTypeView, freshCardView, scanView;
    private TextView couponLeftView, platformCouponInputView, platformCouponScanView;
    private EditText cardNumberEdit;
    private LinearLayout payItemsLayout;//账单
    private TextView closeButton, submitButton, payedMoneyView, readyPayMoneyView, printerButton,
            totalAmountView, discountView, couponView, realPayView;
    private DropEditText discountEdit;
    private TextView couponDropView;
    /**
     * Set by event 312. Only its c_id reaches the server, as DISTYPEID, and only when that c_id is
     * non-empty.
     */
    private Tr_distype selectedDistype;
    /**
     * Sum of deductAmount over the latest coupon selection, subtracted from the remaining sum in
     * refreshAmounts. parseCoupons sets it back to 0 on every bill reply.
     */
    private double couponDeduction = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill_layout);
        // tableCode must be read before initTitleBar, which puts it in the title.
        tableCode = getIntent().getStringExtra("c_table");
        initTitleBar();
        initViews();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // Each id matches the request code of the action that produced it; for example, scanCard
        // starts a scan with 311 and scanPlatformCoupon with 4977.
        switch (event.id) {
            //取消返回
            case 309:
                finish();
                break;
            //刷新数据重新拉取账单
            case 310:
                queryBill();
                break;
            case 312:
                //选择折扣
                Tr_distype distype = (Tr_distype) event.data;
                if (distype != null) {
                    selectedDistype = distype;
                    if (TextUtils.isEmpty(selectedDistype.i_dis) && TextUtils.isEmpty(selectedDistype.c_id)) {
                        //取消折扣方案，即清除，无本地折扣扣减
                        discountEdit.setText("");
                    } else {
                        //选择新的折扣
                        discountEdit.setText(selectedDistype.c_distype);
                    }
                }
                break;
            //读卡
            case 311://扫码获取的卡号
                String cardScan = (String) event.data;
                if (!TextUtils.isEmpty(cardScan)) {
                    cardNumberEdit.setText(cardScan);
                }
                break;
            // The card reader result must be a list of exactly three strings, and the third is
            // used as the card number; a null list or any other size only shows the error toast.
            case 325:
                List<String> cards = (List<String>) event.data;
                if (cards != null && cards.size() == 3) {
                    cardNumberEdit.setText(cards.get(2));
                } else {
                    showToast("读卡异常");
                }
                break;
            case 341:
                // Unlike event 311, an empty value here is reported as a read error instead of
                // being ignored.
                String base64Card = (String) event.data;
                if (!TextUtils.isEmpty(base64Card)) {
                    cardNumberEdit.setText(base64Card);
                } else {
                    showToast("读卡异常");
                }
                break;
            case 353:
                //付款通知
                String meg = (String) event.data;
                showPaymentNotice(meg);
                break;
            case 4977:
                //平台优惠卷
                String url = (String) event.data;
                if (!TextUtils.isEmpty(url)) {
                    queryPlatformCoupon(url);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once the activity is finishing. A null or empty message is replaced by a fixed
     * default text. Only the right button acts.
     */
    private void showPaymentNotice(String msg) {
        if (isFinishing()) {
            return;
        }
        final NormalDialog dialog = new NormalDialog(PayBillActivity.this);
        dialog.setListener(new NormalDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                // Old receipt data is cleared before re-requesting, so a stale receipt cannot be
                // printed against the new bill.
                printData = qrMf = qrMfComment = qrTg = qrTgComment = "";
                setPrintEnabled(false);
                //重新拉取新账单
                queryBill();
            }
        });
        dialog.setButtonsVisible(TextUtils.isEmpty(msg) ? "付款通知成功，关台异常！" : msg, false, true);
    }

    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(tableCode);
        //请求账单
        TextView btnOrder = (TextView) findViewById(R.id.tv_right);
        btnOrder.setText("请求账单");
        btnOrder.setVisibility(View.VISIBLE);
        btnOrder.setTextColor(getResources().getColor(R.color.color_12b7f5));
        btnOrder.setOnClickListener(this);
    }

    /**
     * Wires all views, builds the discount option list, and puts every amount field into its zero
     * state before any bill has been requested.
     */
    private void initViews() {
        //扫描
        scanView = (TextView) findViewById(R.id.tv_scan);
        scanView.setOnClickListener(this);
        //切换会员卡、云会员
        cardTypeView = (TextView) findViewById(R.id.tv_cardType);
        cardTypeView.setOnClickListener(this);
        //刷卡
        freshCardView = (TextView) findViewById(R.id.tv_freshCard);
        freshCardView.setOnClickListener(this);
        DaoTrSysdata daoTrSysdata = new DaoTrSysdata();
        // Only the exact configured value "会员卡" starts in swipe mode; any other value, including
        // an empty one, shows the scan button instead.
        String cardType = daoTrSysdata.querySystemCValue("移动POS结帐默认积分折扣卡类型");
        cardTypeView.setText(cardType);
        if ("会员卡".equals(cardTypeView.getText().toString())) {
            scanView.setVisibility(View.GONE);
            freshCardView.setVisibility(View.VISIBLE);
            freshCardView.setOnClickListener(this);
        } else {
            scanView.setVisibility(View.VISIBLE);
            freshCardView.setVisibility(View.GONE);
        }
        //卡号
        cardNumberEdit = (EditText) findViewById(R.id.et_card_num);
        //账单
        payItemsLayout = (LinearLayout) findViewById(R.id.ll_pay_bill);
        payedMoneyView = (TextView) findViewById(R.id.tv_payed_money);
        readyPayMoneyView = (TextView) findViewById(R.id.tv_ready_pay_money);
        //最后底部
        //结算单据
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        //打印小票
        printerButton = (TextView) findViewById(R.id.tv_printer);
        //默认禁用
        setPrintEnabled(false);
        //关台
        closeButton = (TextView) findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.GONE);
        //打印类型为0时隐藏打印按钮
        int printType = TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0);
        if (printType == 0) {
            printerButton.setVisibility(View.GONE);
        }
        printerButton.setOnClickListener(this);
        //结算单据
        setSubmitEnabled(false);
        //四个金额总的
        totalAmountView = (TextView) findViewById(R.id.tv_amtall);
        discountView = (TextView) findViewById(R.id.tv_discount);
        couponView = (TextView) findViewById(R.id.tv_coupon);
        realPayView = (TextView) findViewById(R.id.tv_realmoney);
        //折扣
        discountEdit = (DropEditText) findViewById(R.id.dropEdit_discount);
        discountEdit.setHint("请选择折扣方案");
        discountEdit.setEditable(false);
        DistypeAdapter adapter = new DistypeAdapter(PayBillActivity.this);
        discountEdit.setAdapter(adapter);
        DaoTrDistype daoTrDistype = new DaoTrDistype();
        List<Tr_distype> distypeList = new ArrayList<>();
        // The discount dropdown lists the table's rows first, followed by the two local entries
        // added below.
        List<Tr_distype> tr_distypes = daoTrDistype.query();
        distypeList.addAll(tr_distypes);
        //添加不打折t_distype表中不存在这条数据
        Tr_distype m1 = new Tr_distype();
        m1.c_id = "100";
        m1.i_sign = "0";
        m1.c_distype = "不打折";
        m1.i_dis = "100";
        distypeList.add(m1);
        // Local "clear" entry with an empty c_id; after it is chosen, queryBill sends no DISTYPEID
        // at all.
        Tr_distype m2 = new Tr_distype();
        m2.c_id = "";
        m2.i_sign = "0";
        m2.c_distype = "清除";
        m2.i_dis = "";
        distypeList.add(m2);
        adapter.setDistypes(distypeList);
        //优惠券
        couponDropView = (TextView) findViewById(R.id.dropEdit_coupon);
        couponLeftView = (TextView) findViewById(R.id.tv_coupon_left);
        platformCouponInputView = (TextView) findViewById(R.id.tv_platform_coupon_input);
        platformCouponScanView = (TextView) findViewById(R.id.tv_platform_coupon_scan);
        platformCouponInputView.setOnClickListener(this);
        platformCouponScanView.setOnClickListener(this);
        //活动
        promotionView = findViewById(R.id.rl_promotion_view);
        promotionNoticeView = (TextView) findViewById(R.id.tv_promotion_notice_show);
        promotionView.setVisibility(View.GONE);
        //默认金额
        amountPay = "0";
        amountYs = "0";
        amountDis = "0";
        amountDyj = "0";
        couponAmount = "0";
        payAmount = "0";
        payTypes = "";
        tipInfo = "";
        // payDetails is still null during onCreate, so this only has an effect if initViews is
        // called again later.
        if (payDetails != null && !payDetails.isEmpty()) {
            payDetails.clear();
        }
        // Trace with all zeros and isReversed true: payAmount becomes "0", not above zero, so
        // submit shows disabled and close stays hidden.
        refreshAmounts("0", "0", "0", "0", "0", "", true);
    }

    /**
     * Arguments are positional, not matched by name. Callers pass AMTALL as amountPay, AMTPAY as
     * payedmoney, AMTYS as moneySay, AMTDIS as discountSay and AMTDYJ as amountCoupon, so the
     * "real pay" label shows AMTALL and the "total" label shows AMTYS.
     */
    private void refreshAmounts(String amountPay, String payedmoney, String moneySay, String discountSay,
                                String amountCoupon, String tipInfo, boolean isReversed) {
        totalAmountView.setText(getString(R.string.pay_bill_total, moneySay));
        discountView.setText(getString(R.string.pay_bill_discount, discountSay));
        couponView.setText(getString(R.string.pay_bill_coupon, amountCoupon));
        realPayView.setText(getString(R.string.pay_bill_realpay, amountPay));
        //处理点餐和付款分页金额
        if (!TextUtils.isEmpty(amountPay)) {
            //处理已付款
            payedMoneyView.setText(getString(R.string.str_payed_nmoney, payedmoney));
            //计算应该剩余付款
            double dValue = DataUtils.safeParseDouble(amountPay)
                    - DataUtils.safeParseDouble(payedmoney) - couponDeduction;
            // The listener is replaced on every call. It only opens the dialog when the latest
            // parsePayInfo produced at least one row.
            payedMoneyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //查看已支付记录
                    if (payDetails != null && !payDetails.isEmpty()) {
                        showPayDetails(payDetails);
                    }
                }
            });
            //如果剩余付款为负数则为0，即不能有负的金额
            dValue = dValue > 0 ? dValue : 0;
            double dRate = dValue;
            String realPay = DataUtils.formatTwoDecimals(dRate);
            realPay = DataUtils.trimTrailingZeros(realPay);
            payAmount = realPay;
            //处理需要优惠卷扣减的金额
            couponAmount = payAmount;
            readyPayMoneyView.setText(NumberFormatUtils.formatAmount(couponAmount));
            //判断
            if (DataUtils.safeParseDouble(payAmount) > 0) {
                setSubmitEnabled(true);
                if (!isReversed) {
                    submitButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                } else {
                    submitButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isReversed) {
                    submitButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                }
                //如果为0直接禁用
                setSubmitEnabled(false);
            }
        } else {
            if (!isReversed) {
                submitButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            }
            //无金额时禁用
            setSubmitEnabled(false);
        }
        //处理活动
        if (!TextUtils.isEmpty(tipInfo)) {
            promotionView.setVisibility(View.VISIBLE);
            promotionNoticeView.setText(tipInfo);
        } else {
            promotionView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the background colour in step with the enabled state, so a disabled button reads grey.
     * setPrintEnabled below does the same for the print button.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setBackgroundColor(enabled ?
                getResources().getColor(R.color.color_12b7f5) : getResources().getColor(R.color.color_gray_999999));
        submitButton.setEnabled(enabled);
    }

    private void setPrintEnabled(boolean enabled) {
        printerButton.setBackgroundColor(enabled ?
                getResources().getColor(R.color.color_12b7f5) : getResources().getColor(R.color.color_gray_999999));
        printerButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        // Every click, including back, is dropped while ClickThrottle reports a fast repeat.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_scan:
                //扫码读卡
                scanCard();
                break;
            case R.id.tv_cardType:
                //切换卡类型
                if (!TextUtils.isEmpty(cardTypeView.getText())
                        && "云会员".equals(cardTypeView.getText().toString())) {
                    cardTypeView.setText("会员卡");
                    scanView.setVisibility(View.GONE);
                    freshCardView.setVisibility(View.VISIBLE);
                } else {
                    //云会员
                    cardTypeView.setText("云会员");
                    scanView.setVisibility(View.VISIBLE);
                    freshCardView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_freshCard:
                //刷会员卡
                CardLauncher.openCardPage(PayBillActivity.this, "1");
                break;
            case R.id.tv_right:
                //请求账单，清除之前的小票数据
                printData = qrMf = qrMfComment = qrTg = qrTgComment = "";
                setPrintEnabled(false);
                queryBill();
                break;
            case R.id.tv_submit:
                //跳转结算页面
                Intent intent = new Intent(PayBillActivity.this, PayActivity.class);
                intent.putExtra("intent_pay_amount_all", payAmount);
                intent.putExtra("c_table", tableCode);
                intent.putExtra("intent_pay_ino", payNo);
                intent.putExtra("intent_pay_dkamount", couponDeduction);
                intent.putExtra("intent_pay_types", payTypes);
                intent.putParcelableArrayListExtra("intent_coupon", (ArrayList<? extends Parcelable>) (savedCoupons));
                startActivity(intent);
                break;
            case R.id.tv_printer:
                //打印小票
                if (TextUtils.isEmpty(printData)) return;
                printReceipt(printData, qrMf, qrMfComment, qrTg, qrTgComment);
                break;
            case R.id.tv_close:
                //关台
                if (hasPlatformCoupon()) {
                    submitPlatformCoupon();
                }else{
                    closeBill();
                }
                break;
            case R.id.tv_platform_coupon_input:
                //输入平台券号
                inputPlatformCoupon();
                break;
            case R.id.tv_platform_coupon_scan:
                //扫描二维码，平台优惠卷
                scanPlatformCoupon();
                break;
            default:
                break;
        }
    }

    /**
     * 通道打印
     * @param msg 票据内容
     * @param qrMf 二维码
     * @param qrMfComment 二维码说明
     * @param qrTg 二维码
     * @param qrTgComment 二维码说明
     */
    private void printReceipt(String msg, String qrMf, String qrMfComment, String qrTg, String qrTgComment) {
        // Chooses the printer path by device type. Only the LIANDI_A8 and SUNMI paths receive the
        // QR arguments; the others print text only, and unlisted types just show a toast.
        if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LKL) {
            //拉卡拉 打印机
            com.velrorio.cloudpos.aidl.printer.AidlPrinter printer = MainActivity.printerService;
            if (printer != null) {
                try {
                    // The receipt text is wrapped by blank items before and after it, all sent as
                    // one printItems call.
                    printer.printItems(new ArrayList<PrintItemObj>() {{
                        add(new PrintItemObj("", 24));
                        add(new PrintItemObj(msg,
                                8, false, PrintItemObj.ALIGN.LEFT));
                        add(new PrintItemObj("", 8, false, PrintItemObj.ALIGN.LEFT));
                        add(new PrintItemObj("", 24));
                        add(new PrintItemObj("", 24));
                        add(new PrintItemObj("", 24));
                    }}, new com.velrorio.cloudpos.aidl.printer.AidlPrinterListener.AidlPrinterListenerStub() {
                        @Override
                        public void onResult(int i) {
                            showToast("该设备不支持打印");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    showToast("该设备不支持打印");
                }
            } else {
                showToast("该设备不支持打印或未安装厂家预置Lakala_MidService安装包");
            }
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LCSW) {
            LCSWApi.printReceipt(this, msg, 256);
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.JICAI) {
            PrinterLauncher.startPrinter(this, msg,
                    DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LIANDI_A8) {//联迪A8
            PrinterLauncher.startPrinterWithQr(this, msg,
                    qrMf, qrMfComment, qrTg, qrTgComment, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.XDL) {
            PrinterLauncher.startPrinter(this, msg,
                    DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.SUNMI) {//商米
            PrinterLauncher.startPrinterWithQr(this, msg,
                    qrMf, qrMfComment, qrTg, qrTgComment, DeviceUtils.getDeviceType());
        } else {
            showToast("该设备不支持打印");
        }
    }

    private void scanCard() {
        // The 311 request code comes back as event 311 in onEventMainThread and fills the card
        // number field.
        CaptureLauncher.getInstance(this).startScan(311);
    }

    private void scanPlatformCoupon() {
        // The 4977 request code comes back as event 4977 in onEventMainThread and triggers
        // queryPlatformCoupon.
        CaptureLauncher.getInstance(this).startScan(4977);
    }

    @Override
    protected void onResume() {
        // onPreLoad runs before super.onResume.
        onPreLoad();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CouponListActivity.allChecked is static, so it outlives this screen and is reset here.
        CouponListActivity.allChecked = false;
        onPostLoad();
    }

    /**
     * 账单
     */
    private void queryBill() {
        // With no pending close task, onConfirm retries this request instead of an older close.
        pendingCashBillTask = null;
        Map<String, String> map = new HashMap<>();
        //桌号
        map.put("TB", tableCode);
        //操作员
        map.put("CL", (String) TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        //卡类型会员卡或者云会员
        map.put("CARDTYPE", cardTypeView.getText().toString().equals("会员卡") ? "C" : "V");
        //卡号
        map.put("CARDIDIN", cardNumberEdit.getText().toString());
        //折扣方案
        if (selectedDistype != null && !TextUtils.isEmpty(selectedDistype.c_id)) {
            map.put("DISTYPEID", selectedDistype.c_id);
        }
        // BILL=1 is sent on every request; PRN=1 is added only when a print type is configured.
        map.put("BILL", "1");
        //打印类型不为0时请求打印
        if (TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0) != 0) {
            map.put("PRN", "1");
        }
        map.put("UID", DeviceUtils.getUid());
        map.put("IMEI", DeviceUtils.getImei(this));
        map.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        map.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        // The reply comes back through onTaskResult, first with priority 1.
        sendOrderRequest("CASHASK", map);
    }

    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse response) {
        // Late replies that arrive after finish() are dropped, so views are never touched on a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        // The task priority separates the initial CASHASK reply (1) from the polled bill reply
        // (2).
        int type = task.getPriority();
        switch (type) {
            case 1:
                if (response.isSuccess()) {
                    String result = (String) response.getData();
                    // Only a reply containing RT=1 starts polling. Any other successful reply
                    // clears the bill rows and resets every amount to zero.
                    if (!TextUtils.isEmpty(result) && result.contains("RT=1")) {
                        Map<String, String> results = DataUtils.parseParams(result);
                        ssid = results.get("SSID");
                        pollResponse(ssid);
                    } else {
                        //清空账单
                        payItemsLayout.removeAllViews();
                        refreshAmounts("0", "0", "0", "0", "0", "", true);
                    }
                } else {
                    // The message shown is the one decoded by parseErrorCode, or else the raw
                    // error text, or else an empty message.
                    String error = (String) response.getData();
                    if (!TextUtils.isEmpty(error)) {
                        String fail_info = DataUtils.parseErrorCode(error);
                        if(!TextUtils.isEmpty(fail_info)){
                            showProgressMessage(fail_info);
                        }else{
                            showProgressMessage(error);
                        }
                    } else {
                        showProgressMessage("");
                    }
                    dismissLoading();
                }
                break;
            case 2:
                if (response.isSuccess()) {
                    dismissLoading();
                    String result = (String) response.getData();
                    // parseErrorCode runs even on success, and any message it yields is shown as a
                    // toast while the bill is still parsed.
                    String fail_info = DataUtils.parseErrorCode(result);
                    if (!TextUtils.isEmpty(fail_info)) {
                        showToast(fail_info);
                    }
                    //清空请求次数
                    resetRequestCount();
                    // This reads the map from DataUtils right after parseErrorCode(result),
                    // with no other DataUtils parse in between. Keep these two calls next to each
                    // other.
                    Map<String, String> results = DataUtils.getParsedParams();
                    String billData;
                    String couponData;
                    if (results != null) {
                        payNo = results.get("INO");
                        amountYs = results.get("AMTYS");
                        //折扣
                        amountDis = results.get("AMTDIS");
                        //抵用卷
                        amountDyj = results.get("AMTDYJ");
                        amountAll = results.get("AMTALL");
                        //已付款
                        amountPay = results.get("AMTPAY");
                        //小票信息
                        printData = results.get("PRNDATA");
                        //账单类型--订单详情
                        billData = results.get("BILLDATA");
                        //优惠卷
                        couponData = results.get("QUANDATA");
                        //帮助信息提示
                        tipInfo = results.get("TIPINFO");
                        String sessionId = results.get("SSID");
                        //支付类型
                        payTypes = results.get("PAYTYPES");
                        //已付款记录PAYINFO
                        String payInfo = results.get("PAYINFO");
                        // PAYINFO is parsed here so the paid-records dialog matches the amounts
                        // refreshed below.
                        parsePayInfo(payInfo);
                        //二维码返回
                        qrMf = results.get("QRMF");
                        qrMfComment = results.get("QRMFCMT");
                        qrTg = results.get("QRTG");
                        qrTgComment = results.get("QRTGCMT");
                        // QR payloads are decoded with BinaryTextCodec only when present; absent
                        // ones stay null or empty and are passed to the printer that way.
                        if (!TextUtils.isEmpty(qrMf)) {
                            qrMf = new String(BinaryTextCodec.decode(qrMf));
                        }
                        if (!TextUtils.isEmpty(qrTg)) {
                            qrTg = new String(BinaryTextCodec.decode(qrTg));
                        }
                        //有小票内容时可打印
                        setPrintEnabled(!TextUtils.isEmpty(printData));
                        //刷新账单
                        refreshAmounts(amountAll, amountPay, amountYs, amountDis, amountDyj, tipInfo, false);
                    } else {
                        //有账单返回，但是详情null
                        billData = "";
                        couponData = "";
                    }
                    //账单小票
                    LinkedHashMap<String, List<String>> billList = DataUtils.parseTable(billData);
                    showPayItems(billList);
                    //优惠卷
                    parseCoupons(couponData);
                    //清空优惠扣减金额
                    refreshCouponDeduction(0d);
                } else {
                    // Gives up after 24 failed polls (24 × 300 = 7200), closing the loading state
                    // and resetting the counter.
                    if (getRequestCount() * 300 == 7200) {
                        //关闭loading并重置请求次数
                        dismissLoading();
                        resetRequestCount();
                        showProgressMessage("");
                        return;
                    }
                    String error = (String) response.getData();
                    if (!TextUtils.isEmpty(error)) {
                        // The error text is parsed as key=value parameters to find an RT field.
                        Map<String, String> errorMap = DataUtils.parseParams(error);
                        String re = errorMap.get("RT");
                        // An error with no RT field is shown as raw text. An error with RT clears
                        // the amounts only when parseErrorCode yields a message; otherwise only
                        // the loading is closed.
                        if (TextUtils.isEmpty(re)) {
                            dismissLoading();
                            showToast(error);
                            resetRequestCount();
                        } else {
                            dismissLoading();
                            String fail_info = DataUtils.parseErrorCode(error);
                            if (!TextUtils.isEmpty(fail_info)) {
                                showToast(fail_info);
                                resetRequestCount();
                                refreshAmounts("0", "0", "0", "0", "0", "", true);
                            }
                        }
                    } else {
                        dismissLoading();
                    }
                }
            default:
                break;
        }
    }

    /**
     * 账单小票详情
     */
    private void showPayItems(LinkedHashMap<String, List<String>> map) {
        // Rows whose key contains c_id are skipped. Every other row becomes one OrderItem and one
        // PayBillItemView, in the map's insertion order.
        List<OrderItem> datas = null;
        if (map != null && !map.isEmpty()) {
            datas = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (entry.getKey().contains("c_id")) continue;
                List<String> list = entry.getValue();
                OrderItem item = new OrderItem(list);
                datas.add(item);
            }
        }
        // Old rows are always removed, so a null or empty table leaves the bill area empty.
        payItemsLayout.removeAllViews();
        if (datas != null && !datas.isEmpty()) {
            for (OrderItem itemData : datas) {
                payItemsLayout.addView(new PayBillItemView(PayBillActivity.this, itemData));
            }
        }
    }

    /**
     * 已付款
     */
    private void parsePayInfo(String payInfo) {
        // payDetails is replaced by a new list on every call, so the dialog always shows the
        // latest reply. Rows whose key contains i_num0 are skipped, and a null or empty table
        // leaves the list empty.
        if (payDetails != null) {
            payDetails.clear();
        }
        LinkedHashMap<String, List<String>> sortedMap = DataUtils.parseTable(payInfo);
        payDetails = new ArrayList<>();
        if (sortedMap != null && !sortedMap.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : sortedMap.entrySet()) {
                if (entry.getKey().contains("i_num0")) continue;
                List<String> list = entry.getValue();
                payDetails.add(new RowData(list));
            }
        }
    }

    /**
     * 优惠券
     */
    private void parseCoupons(String quanData) {
        // Any earlier selection and its deduction are dropped before the new coupon table is read.
        if (savedCoupons != null) {
            savedCoupons.clear();
        }
        couponDeduction = 0d;
        LinkedHashMap<String, List<String>> sortedQuans = DataUtils.parseTable(quanData);
        coupons = new ArrayList<>();
        if (sortedQuans != null && !sortedQuans.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : sortedQuans.entrySet()) {
                // Rows whose key contains c_ticket are skipped; every other row becomes a
                // CouponModel.
                if (entry.getKey().contains("c_ticket")) continue;
                List<String> list = entry.getValue();
                CouponModel couponModel = new CouponModel(list);
                coupons.add(couponModel);
            }
        }
        // The label counts only coupons whose available flag is "Y". For example, three rows with
        // flags Y, N, Y read "2张可用", while every row stays listed.
        if (!coupons.isEmpty()) {
            int count = 0;
            for (CouponModel temp : coupons) {
                if ("Y".equals(temp.available)) {
                    count++;
                }
            }
            couponDropView.setText(count + "张可用");
            couponDropView.setTextColor(ContextCompat.getColor(this, R.color.color_ff6664));
            // Opens the list with request code 1, passing the current payable sum, the current
            // deduction, all coupons and the current selection. The result is summed in
            // onActivityResult.
            couponDropView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PayBillActivity.this, CouponListActivity.class);
                    intent.putExtra("INTENT_COUPON_AMOUNT", couponAmount);
                    intent.putExtra("intent_pay_dkamount", couponDeduction);
                    intent.putParcelableArrayListExtra("intent_coupon",
                            (ArrayList<? extends Parcelable>) coupons);
                    intent.putParcelableArrayListExtra("intent_save_coupon",
                            (ArrayList<? extends Parcelable>) savedCoupons);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            // With no coupons, the click listener is removed, so the label does nothing.
            couponDropView.setText("无可用");
            couponDropView.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            couponDropView.setOnClickListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts both RESULT_OK and the custom code 4354; any other result code leaves the coupon
        // state unchanged.
        if (resultCode == Activity.RESULT_OK || resultCode == 4354) {
            switch (requestCode) {
                case 1:
                    // Trace: a returned selection with deductAmount "10" and "5.5" gives 15.5, and
                    // refreshCouponDeduction then lowers the remaining sum by 15.5. A null
                    // selection gives 0.
                    List<CouponModel> saveTmp = data.getParcelableArrayListExtra("intent_save_coupon");
                    savedCoupons = saveTmp;
                    couponDeduction = 0d;
                    if (savedCoupons != null) {
                        for (CouponModel temp : savedCoupons) {
                            couponDeduction = couponDeduction + DataUtils.safeParseDouble(temp.deductAmount);
                        }
                    }
                    refreshCouponDeduction(couponDeduction);
                    break;
                case 2:
                    //平台
                    List<CouponModel> platformSaveTmp = data.getParcelableArrayListExtra("intent_save_coupon");
                    platformSavedCoupons = platformSaveTmp;
                    couponDeduction = 0d;
                    if (platformSavedCoupons != null) {
                        for (CouponModel temp : platformSavedCoupons) {
                            couponDeduction = couponDeduction + DataUtils.safeParseDouble(temp.deductAmount);
                        }
                    }
                    showCouponDeduction(couponDeduction);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes all amounts with the current couponDeduction field, then labels the coupon row.
     * The label uses the field while the test uses the argument; callers pass either the field
     * itself or 0 right after parseCoupons has set the field to 0.
     */
    private void refreshCouponDeduction(double couponDeduction) {
        refreshAmounts(amountAll, amountPay, amountYs, amountDis, amountDyj, tipInfo, false);
        //根据优惠券调整实际支付展示
        if (couponDeduction > 0) {
            String tag = getString(R.string.coupon_dk_amount_tag,
                    DataUtils.formatTwoDecimals(this.couponDeduction));
            String keyWord = "优惠券" + tag;
            DataUtils.setColoredText(keyWord, couponLeftView, tag, Color.RED);
        } else {
            couponLeftView.setText("优惠券");
        }
    }

    /**
     * Only updates the coupon label and does not call refreshAmounts. When hasPlatformCoupon
     * holds, it immediately sends the consume request.
     */
    private void showCouponDeduction(double couponDeduction) {
        //根据优惠券调整实际支付展示
        if (couponDeduction > 0) {
            String tag = getString(R.string.coupon_dk_amount_tag,
                    DataUtils.formatTwoDecimals(this.couponDeduction));
            String keyWord = "优惠券" + tag;
            DataUtils.setColoredText(keyWord, couponLeftView, tag, Color.RED);
        } else {
            couponLeftView.setText("优惠券");
        }
        if (hasPlatformCoupon()) {
            submitPlatformCoupon();
        }
    }

    /**
     * The code typed into the dialog goes through the same queryPlatformCoupon path as a scanned
     * code.
     */
    private void inputPlatformCoupon() {
        CouponInputDialog inputDialog = new CouponInputDialog(PayBillActivity.this);
        inputDialog.setListener(new CouponInputDialog.CouponListener() {
            @Override
            public void onSubmit(String code) {
                queryPlatformCoupon(code);
            }
        });
        inputDialog.showAndFocus("");
    }

    private void queryPlatformCoupon(String code) {
        // An empty code shows a toast, and no query task is created.
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.pay_bill_platform_coupon_input_empty));
            return;
        }
        CouponQueryTask2 queryTask2 = new CouponQueryTask2(PayBillActivity.this);
        queryTask2.setQueryParams(tableCode, code);
        queryTask2.setListener(new CouponQueryTask2.QueryCallback() {
            @Override
            public void onResult(String couponId, String couponCode, String couponTitle, String couponList, String couponAmount) {
                platformCouponId = couponId;
                platformCouponCode = couponCode;
                // A missing title falls back to the coupon_title string resource.
                platformCouponTitle = TextUtils.isEmpty(couponTitle) ? getString(R.string.coupon_title) : couponTitle;
                platformCouponAmount = couponAmount;
                // The reply counts as invalid only when both the amount and the id are empty.
                // Otherwise the list opens automatically if at least one coupon was parsed.
                if (TextUtils.isEmpty(platformCouponAmount) && TextUtils.isEmpty(platformCouponId)) {
                    showToast("券号非法，请重新输入");
                } else {
                    parsePlatformCoupons(couponList, platformCouponTitle);
                    if (platformCoupons != null && !platformCoupons.isEmpty()) {
                        openCouponList();
                    } else {
                        showToast("未查到可用券");
                    }
                }
            }
        });
        queryTask2.submitQuery();
    }

    private void parsePlatformCoupons(String quanData, final String quanTitle) {
        // Both lists are new on each query, so a previous platform selection is discarded.
        platformCoupons = new ArrayList<>();
        platformSavedCoupons = new ArrayList<>();
        LinkedHashMap<String, List<String>> sortedQuans = DataUtils.parseTable(quanData);
        if (sortedQuans != null && !sortedQuans.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : sortedQuans.entrySet()) {
                //跳过c_ticket、c_page0字段
                if (entry.getKey().contains("c_ticket") || entry.getKey().contains("c_page0")) continue;
                List<String> list = entry.getValue();
                // Platform rows are built with the two-argument CouponModel constructor, unlike
                // the bill coupons in parseCoupons.
                CouponModel couponModel = new CouponModel(list, true);
                platformCoupons.add(couponModel);
            }
        }
        if (!platformCoupons.isEmpty()) {
            int count = 0;
            for (CouponModel temp : platformCoupons) {
                if ("Y".equals(temp.available)) {
                    count++;
                }
            }
            // This also takes over the shared coupon label from parseCoupons until the next bill
            // reply rebuilds it.
            couponDropView.setText(count + "张可用");
            couponDropView.setTextColor(ContextCompat.getColor(this, R.color.color_ff6664));
            // This listener opens the list with request code 2, as openCouponList does.
            // Results from here are summed in the platform coupon branch of onActivityResult.
            couponDropView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PayBillActivity.this, CouponListActivity.class);
                    intent.putExtra("INTENT_COUPON_AMOUNT", platformCouponAmount);
                    intent.putExtra("intent_pay_dkamount", couponDeduction);
                    intent.putExtra("INTENT_COUPON_TITLE", quanTitle);
                    intent.putExtra("is_platform_coupon_consume", true);
                    intent.putParcelableArrayListExtra("intent_coupon",
                            (ArrayList<? extends Parcelable>) platformCoupons);
                    intent.putParcelableArrayListExtra("intent_save_coupon",
                            (ArrayList<? extends Parcelable>) platformSavedCoupons);
                    startActivityForResult(intent, 2);
                }
            });
        } else {
            couponDropView.setText("无可用");
            couponDropView.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            couponDropView.setOnClickListener(null);
        }
    }

    /**
     * Passes the same extras as the drop-view listener in parsePlatformCoupons, but takes the
     * title from the platformCouponTitle field.
     */
    private void openCouponList() {
        Intent intent = new Intent(PayBillActivity.this, CouponListActivity.class);
        intent.putExtra("INTENT_COUPON_AMOUNT", platformCouponAmount);
        intent.putExtra("intent_pay_dkamount", couponDeduction);
        intent.putExtra("INTENT_COUPON_TITLE", platformCouponTitle);
        intent.putExtra("is_platform_coupon_consume", true);
        intent.putParcelableArrayListExtra("intent_coupon",
                (ArrayList<? extends Parcelable>) platformCoupons);
        intent.putParcelableArrayListExtra("intent_save_coupon",
                (ArrayList<? extends Parcelable>) platformSavedCoupons);
        startActivityForResult(intent, 2);
    }

    private boolean hasPlatformCoupon() {
        // All four conditions must hold: a non-null, non-empty selection plus a non-empty coupon
        // id and code.
        return platformSavedCoupons != null && !platformSavedCoupons.isEmpty() &&
                !TextUtils.isEmpty(platformCouponId) && !TextUtils.isEmpty(platformCouponCode);
    }

    private void submitPlatformCoupon() {
        // Clearing the pending close task makes a later onConfirm retry the bill request rather
        // than a table close.
        pendingCashBillTask = null;
        CouponConsumeTask consumeTask = new CouponConsumeTask(PayBillActivity.this);
        consumeTask.setOrderParams(platformCouponId, tableCode, platformCouponCode, platformSavedCoupons);
        consumeTask.setListener(new CouponConsumeTask.ConsumeCallback() {
            @Override
            public void onResult(String retMsg) {
                // Platform state is reset before the result dialog appears, so hasPlatformCoupon
                // is false from then on and the close button falls back to closeBill.
                resetPlatformCoupon();
                showPlatformCouponResult(retMsg);
            }
        });
        consumeTask.submitConsume();
    }

    /**
     * A null or empty message shows the success string resource. The right button re-requests the
     * bill so the amounts reflect the consumed coupon.
     */
    private void showPlatformCouponResult(String retMsg) {
        final NormalDialog dialog = new NormalDialog(PayBillActivity.this);
        dialog.setListener(new NormalDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                queryBill();
            }
        });
        dialog.setButtonsVisible(TextUtils.isEmpty(retMsg) ? getString(R.string.pay_bill_platform_coupon_success) : retMsg, false, true);
    }

    /**
     * Lists are emptied in place rather than set to null, so hasPlatformCoupon and the list
     * screens see empty lists.
     */
    private void resetPlatformCoupon() {
        platformCouponId = "";
        platformCouponCode = "";
        platformCouponTitle = "";
        platformCouponAmount = "0";
        if (platformCoupons != null) {
            platformCoupons.clear();
        }
        if (platformSavedCoupons != null) {
            platformSavedCoupons.clear();
        }
    }

    @Override
    public void sendOrderRequest(String mainCode, Map<String, String> requestMap) {
        super.sendOrderRequest(mainCode, requestMap);
    }

    @Override
    public void resetRequestCount() {
        super.resetRequestCount();
    }

    /**
     * Set by closeBill and cleared by queryBill and submitPlatformCoupon. While it is set,
     * onConfirm retries the close instead of the request.
     */
    CleanTask2 pendingCashBillTask = null;

    @Override
    public void onConfirm() {
        super.onConfirm();
        //有关台任务时重试关台，否则重试请求
        CleanTask2 task = pendingCashBillTask;
        if (task != null) {
            task.retry();
        } else {
            retryRequest();
        }
    }

    /**
     * Reached from the close button only when no platform coupon is pending.
     */
    private void closeBill() {
        // The task is stored in pendingCashBillTask and kept until the next bill request, so
        // onConfirm retries the close. Coupons are attached only when couponDeduction is positive.
        pendingCashBillTask = new CleanTask2(PayBillActivity.this);
        pendingCashBillTask.setTableNo(tableCode);
        double deduction = couponDeduction;
        if (deduction > 0) {
            pendingCashBillTask.setCheckout(tableCode, deduction, savedCoupons);
        }
        pendingCashBillTask.submitCheckout();
    }

    /**
     * 详情
     */
    private void showPayDetails(List<RowData> payItems) {
        // The dialog is not built once the activity is finishing.
        if (isFinishing()) return;
        PayInfoDialog infoDialog = new PayInfoDialog(PayBillActivity.this);
        infoDialog.setPayItems(payItems);
        infoDialog.show();
    }
}
