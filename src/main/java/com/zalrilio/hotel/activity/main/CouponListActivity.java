/*
 * Lists the coupons passed in the launching intent, split into usable and unusable ones, lets the
 * user pick usable coupons and returns the picks to the caller as a result. initData restores
 * earlier picks by couponId, feeds both lists to CouponAdapter and wires the select-all box. The
 * adapter's row callbacks go to onChecked, which keeps the box and the static allChecked flag in
 * step. submitSelection sums the picked amounts and returns them with RESULT_OK only when the
 * total stays within the allowed limit.
 */
package com.zalrilio.hotel.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.adapter.CouponAdapter;
import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券选择列表
 */
public class CouponListActivity extends TaiUActivity implements View.OnClickListener, CouponAdapter.OnCouponCheckedListener {

    private ListView listView;

    private CouponAdapter couponAdapter;

    private CheckBox selectAllBox;

    private List<CouponModel> usableCoupons, unusableCoupons;

    private String title;
    private String couponAmount;
    private double dkAmount;

    private boolean isPlatformConsume;

    /**
     * Static, so the value outlives this activity instance; initData restores the select-all box
     * from it when the screen opens again.
     */
    public static boolean allChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list_layout);
        // Both extras are read before initTitleBar, because the title text and the right button
        // label depend on them.
        isPlatformConsume = getIntent().getBooleanExtra("is_platform_coupon_consume", false);
        title = getIntent().getStringExtra("INTENT_COUPON_TITLE");
        if (title == null || title.length() == 0) {
            title = getString(R.string.coupon_title);
        }
        initTitleBar();
        initViews();
        initData();
    }

    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        TextView tvRightBtn = (TextView) findViewById(R.id.tv_right);
        tvRightBtn.setText(isPlatformConsume ? "核销" : "确定");
        tvRightBtn.setVisibility(View.VISIBLE);

        tvRightBtn.setWidth(DensityUtils.dpToPx(this, 60.0F));
        tvRightBtn.setHeight(DensityUtils.dpToPx(this, 40.0F));
        tvRightBtn.setPadding(0, 0, 0, 0);
        tvRightBtn.setBackgroundResource(R.drawable.bg_btn_confirm);
        tvRightBtn.setTextColor(getResources().getColor(R.color.white));

        tvRightBtn.setOnClickListener(this);

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        selectAllBox = (CheckBox) findViewById(R.id.cb_coupon);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                boolean isCheck = cb.isChecked();
                // In platform consume mode the box closes the screen without setting a result
                // instead of firing the select-all listener.
                if (isPlatformConsume) {
                    finish();
                } else {
                    if (checkAllListener != null) {
                        checkAllListener.onCheckAllChanged(isCheck);
                    }
                }
            }
        });
    }

    /**
     * Must run after initViews, since it uses listView and selectAllBox.
     */
    private void initData() {
        couponAmount = getIntent().getStringExtra("INTENT_COUPON_AMOUNT");
        dkAmount = getIntent().getDoubleExtra("intent_pay_dkamount", 0.0);
        usableCoupons = new ArrayList<>();
        unusableCoupons = new ArrayList<>();
        // Coupons picked on an earlier visit, passed back in; they are matched to usable coupons
        // by couponId only.
        List<CouponModel> alreadySavedCoupons = getIntent().getParcelableArrayListExtra("intent_save_coupon");
        List<CouponModel> couponIntentList = getIntent().getParcelableArrayListExtra("intent_coupon");
        couponAdapter = new CouponAdapter(this);
        for (CouponModel model : couponIntentList) {
            // Only the exact value "Y" counts as usable; any other value, including null, puts the
            // coupon in the unusable list.
            if ("Y".equals(model.usable)) {
                usableCoupons.add(model);
            } else {
                unusableCoupons.add(model);
            }
        }
        if (usableCoupons != null && !usableCoupons.isEmpty()) {
            if (alreadySavedCoupons != null) {
                for (CouponModel savedCoupon : alreadySavedCoupons) {
                    for (CouponModel usableCoupon : usableCoupons) {
                        // Stops at the first usable coupon with the same id; a saved id that
                        // matches no usable coupon is ignored.
                        if (savedCoupon.couponId.equals(usableCoupon.couponId)) {
                            usableCoupon.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }

        // 核销时只有一张可用优惠券且未保存过选中项 默认选中
        if (isPlatformConsume) {
            // Example: one usable coupon and no saved picks, so it starts checked and the user can
            // confirm it at once.
            if (usableCoupons != null && usableCoupons.size() == 1 && (alreadySavedCoupons == null || alreadySavedCoupons.isEmpty())) {
                usableCoupons.get(0).setChecked(true);
            }
        }
        // Unusable coupons are never marked checkable.
        for (CouponModel model : usableCoupons) {
            model.setCheckable(true);
        }
        couponAdapter.setCoupons(usableCoupons, unusableCoupons);
        listView.setAdapter(couponAdapter);
        selectAllBox.setChecked(allChecked);
        couponAdapter.setListener(this);

        setCheckAllListener(new CheckAllListener() {

            @Override
            public void onCheckAllChanged(boolean isCheck) {
                // Checking the box clears every row, disables the rows and submits at once, so
                // submitSelection sees no picks: the total is 0 and an empty list is returned.
                // Unchecking only re-enables the rows.
                allChecked = isCheck;
                for (CouponModel couponModel : usableCoupons) {
                    if (isCheck) {
                        couponModel.setChecked(false);
                    }
                    couponModel.setCheckable(!isCheck);
                }
                couponAdapter.setCoupons(usableCoupons, unusableCoupons);
                if (isCheck) {
                    submitSelection();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so a double tap cannot submit twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                if (isPlatformConsume) {
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.tv_right:
                submitSelection();
                break;
        }
    }

    private void submitSelection() {
        List<CouponModel> savedCoupons = new ArrayList<>();
        double totalAmount = 0;
        for (CouponModel usableCoupon : usableCoupons) {
            if (usableCoupon.isChecked()) {
                savedCoupons.add(usableCoupon);
                totalAmount += DataUtils.safeParseDouble(usableCoupon.amount);
            }
        }
        // Consume mode needs at least one picked coupon; otherwise the screen stays open.
        if (isPlatformConsume && savedCoupons.isEmpty()) {
            showToast("请勾选要核销的券");
            return;
        }
        // Example: picks worth 30 and 20 give 50; with couponAmount "40" and dkAmount 5 the limit
        // is 45, so the toast shows and nothing is returned.
        if (totalAmount > (DataUtils.safeParseDouble(couponAmount) + dkAmount)) {
            showToast(getString(R.string.coupon_dkamount_cg_amount));
        } else {
            Intent intent = new Intent();
            // The cast holds because savedCoupons was created as an ArrayList above.
            intent.putParcelableArrayListExtra("intent_save_coupon", (ArrayList<? extends Parcelable>) savedCoupons);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    CheckAllListener checkAllListener;

    public void setCheckAllListener(CheckAllListener checkAllListener) {
        this.checkAllListener = checkAllListener;
    }

    public interface CheckAllListener {
        void onCheckAllChanged(boolean isCheck);
    }

    /**
     * Called by the adapter after a row is toggled. Unchecking a row checks the select-all box
     * only when no usable coupon is still checked. For example, with two checked coupons,
     * unchecking one leaves the box clear. Checking any row clears the box.
     */
    @Override
    public void onChecked(boolean isChecked) {
        if (!isChecked) {
            boolean allSelected = false;
            for (CouponModel item : usableCoupons) {
                if (item != null && item.isChecked()) {
                    allSelected = true;
                    break;
                }
            }
            selectAllBox.setChecked(!allSelected);
            allChecked = !allSelected;
        } else {
            selectAllBox.setChecked(false);
            allChecked = false;
        }
    }
}
