/*
 * Presents coupons as one list in two parts, the usable coupons first and then the unusable ones,
 * each part drawn with its own layout. A position is mapped onto the two lists by subtracting the
 * usable count, and getItemViewType uses the same split so a recycled row is only reused for the
 * same layout. Usable rows carry a checkbox whose taps update the coupon model and report to an
 * optional OnCouponCheckedListener, while unusable rows show a reason instead. setCoupons must be
 * called before the list asks for its count, since both lists start unset.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * Callback for checkbox taps on usable rows, receiving the box's new checked state.
     */
    public interface OnCouponCheckedListener {
		public void onChecked(boolean checked);
	}

    private List<CouponModel> usableCoupons;
    private List<CouponModel> unusableCoupons;

    private Context context;
	
	OnCouponCheckedListener listener;
	
	public CouponAdapter(Context context) {
		super();
		this.context = context;
	}

    /**
     * Both lists are kept by reference, and the total count is their combined size.
     */
    public void setCoupons(List<CouponModel> usables, List<CouponModel> unusables) {
        this.usableCoupons = usables;
        this.unusableCoupons = unusables;
        this.notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
        return usableCoupons.size() + unusableCoupons.size();
	}

	@Override
	public Object getItem(int position) {
		return getCoupon(position);
	}
	
	/**
	 * Positions below the usable count index the usable list directly, and the rest are shifted
	 * down by that count. For example, with 2 usable and 3 unusable coupons, position 3 returns
	 * unusable item 1.
	 */
	public CouponModel getCoupon(int position) {
        if (usableCoupons.size() > position) {
            return usableCoupons.get(position);
        } else {
            return unusableCoupons.get(position - usableCoupons.size());
        }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Returns 0 for usable rows and 1 for unusable rows, following the same split as getCoupon; a
     * position beyond both lists falls back to 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (usableCoupons.size() > position) {
            return 0;
        } else {
            if (unusableCoupons.size() > position - usableCoupons.size()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Two types give the list separate recycle pools, so getUsableView never receives a row
     * inflated from the unusable layout and the other way round.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 and any unknown type go to the usable layout.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
            default:
                convertView = getUsableView(position, convertView);
                break;
            case 1:
                convertView = getUnusableView(position, convertView);
                break;
        }
        return convertView;
    }

    public View getUsableView(int position, View convertView) {
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item_view, null, false);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_coupon_desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_coupon_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_coupon_price);
            holder.dyamountView = (TextView) convertView.findViewById(R.id.tv_coupon_dyamount);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_coupon);
            holder.useView = (TextView) convertView.findViewById(R.id.tv_coupon_use);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        // Final so the checkbox listener can change this coupon's checked state.
        final CouponModel coupon = getCoupon(position);
        holder.descView.setText(coupon.description);
        holder.timeView.setText(context.getString(R.string.coupon_deadtime, coupon.startTime, coupon.endTime));
        DataUtils.setSizedText(holder.priceView, context.getString(R.string.str_price, coupon.price), coupon.price, DensityUtils.dpToPx(context, 30));
        // Hands the formatted deduction text, the amount and red to DataUtils, which colors that
        // amount in the view.
        DataUtils.setColoredText(context.getString(R.string.coupon_dk_amount, coupon.deductAmount), holder.dyamountView, coupon.deductAmount, Color.RED);
        // The box state comes from the model on each bind, so a recycled row shows this coupon's
        // choice and not the previous one's.
        holder.checkBox.setChecked(coupon.isChecked());
        holder.checkBox.setEnabled(true);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so its current state is the
                // new choice, and it is written to the model before the listener hears of it.
                boolean checked = ((CheckBox)v).isChecked();
                coupon.setChecked(checked);
                if (listener != null) {
                    listener.onChecked(checked);
                }
            }

        });
        // The usage line is hidden when empty and made visible again when set, since a recycled
        // row may arrive with it hidden.
        if (TextUtils.isEmpty(coupon.usage)) {
            holder.useView.setVisibility(View.GONE);
        } else {
            holder.useView.setText(coupon.usage);
            holder.useView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public View getUnusableView(int position, View convertView) {
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            // Unusable rows use a layout with a reason line instead of the deduction and usage
            // lines, and no checkbox listener is attached here.
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item_unable_view, null, false);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_coupon_desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_coupon_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_coupon_price);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_coupon);
            holder.reasonView = (TextView) convertView.findViewById(R.id.tv_coupon_reason);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        final CouponModel coupon = getCoupon(position);
        holder.descView.setText(coupon.description);
        holder.timeView.setText(context.getString(R.string.coupon_deadtime, coupon.startTime, coupon.endTime));
        DataUtils.setSizedText(holder.priceView, context.getString(R.string.str_price, coupon.price), coupon.price, DensityUtils.dpToPx(context, 30));
        holder.reasonView.setText(coupon.reason);
        return convertView;
    }

	
	private static class CouponViewHolder {
		public TextView descView;
		public TextView timeView;
		public TextView priceView;
		public TextView dyamountView;
        public TextView reasonView;
        public TextView useView;
		public CheckBox checkBox;
	}

	/**
	 * May be null, in which case a tap only changes the model.
	 */
	public void setListener(OnCouponCheckedListener listener) {
		this.listener = listener;
	}

}
