/*
 * Holds one coupon row from the server as strings taken by column position, and passes it between
 * screens as a Parcelable. Some columns are stored under two names, so both sets of fields start
 * with the same value. writeToParcel and the Parcel constructor share a fixed order of 21 strings
 * followed by the checked and checkable bytes, and the two must be kept in step.
 */
package com.zalrilio.hotel.activity.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One coupon row of the server's QUANDATA table (CASHASK: the store's coupons; COUYQ: the coupons
 * of a platform code), columns in stubs/README.md: c_ticket, c_page, c_pageid, f_amount,
 * f_kdamount, c_rulertype, c_rulerid, c_type, c_title, f_price, c_desc, c_usage, c_reason,
 * d_start, d_end, c_available, c_usable. A shorter row leaves the later fields empty.
 */
public class CouponModel implements Parcelable {

    /**
     * These are the raw column names; some are aliases of the readable fields below. The
     * constructor gives both names the same String, but both are public and can change apart
     * afterwards.
     */
    public String c_page, c_pageid, f_amount, f_kdamount, c_rulertype, c_rulerid;
    public String couponId, couponNo, couponType, couponTitle, ticket, amount, deductAmount, price;
    public String description, usage, reason, startTime, endTime, available, usable;
    private boolean checked;
    /**
     * A coupon starts unselected and selectable; both flags survive parceling.
     */
    private boolean checkable = true;

    public CouponModel(List<String> row) {
        // Column 0 is the ticket; each later index feeds the field named beside it, and a row too
        // short for a column leaves that field "".
        ticket = get(row, 0);
        c_page = couponNo = get(row, 1);
        c_pageid = couponId = get(row, 2);
        f_amount = amount = get(row, 3);
        f_kdamount = deductAmount = get(row, 4);
        c_rulertype = get(row, 5);
        c_rulerid = get(row, 6);
        couponType = get(row, 7);
        couponTitle = get(row, 8);
        price = get(row, 9);
        description = get(row, 10);
        usage = get(row, 11);
        reason = get(row, 12);
        startTime = get(row, 13);
        endTime = get(row, 14);
        available = get(row, 15);
        usable = get(row, 16);
    }

    /** A platform coupon: the same columns; it counts as available when it is usable. */
    public CouponModel(List<String> row, boolean platform) {
        this(row);
        if (platform) {
            // For example, a platform row whose column 16 is "1" ends with available "1", whatever
            // column 15 held.
            available = usable;
        }
    }

    private static String get(List<String> row, int index) {
        // A null row or a missing column gives "" instead of an exception.
        return row != null && index < row.size() ? row.get(index) : "";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    protected CouponModel(Parcel in) {
        // The array is read by fixed index and assumes all 21 entries written by writeToParcel;
        // adding a field means changing both places in the same position.
        String[] f = in.createStringArray();
        c_page = f[0]; c_pageid = f[1]; f_amount = f[2]; f_kdamount = f[3]; c_rulertype = f[4]; c_rulerid = f[5];
        couponId = f[6]; couponNo = f[7]; couponType = f[8]; couponTitle = f[9]; ticket = f[10]; amount = f[11];
        deductAmount = f[12]; price = f[13]; description = f[14]; usage = f[15]; reason = f[16]; startTime = f[17];
        endTime = f[18]; available = f[19]; usable = f[20];
        // The two flags follow the array as bytes, in the same order they are written.
        checked = in.readByte() != 0;
        checkable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{c_page, c_pageid, f_amount, f_kdamount, c_rulertype, c_rulerid,
                couponId, couponNo, couponType, couponTitle, ticket, amount, deductAmount, price, description,
                usage, reason, startTime, endTime, available, usable});
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (checkable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CouponModel> CREATOR = new Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel in) {
            return new CouponModel(in);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };
}
