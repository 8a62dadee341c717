/*
 * Lists the dishes a group-buying coupon can include; each row shows the name, the price with its
 * unit and an AddAndSubView counter. Rows are reused through a ViewHolder. On every bind, the
 * counter is reset to the model's f_quant and given a fresh callback tied to that row's model. The
 * adapter never changes f_quant itself. A counter change goes to the registered
 * OnDishCountChangeListener with the model, the new count and the counter view, so the listener
 * can act on the view.
 */
package com.zalrilio.hotel.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.menu.model.GroupCouponDishModel;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.view.AddAndSubView;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购券可选菜品列表：菜名、价格/单位和数量加减。A count change is handed to the listener, which
 * decides whether it stands.
 */
public class GroupCouponDishAdapter extends BaseAdapter {

    /**
     * Called on every counter change. count is the counter's value cast to int, so 2.7 arrives as
     * 2.
     */
    public interface OnDishCountChangeListener {
        void onCountChanged(GroupCouponDishModel model, int count, AddAndSubView view);
    }

    private Context context;
    private List<GroupCouponDishModel> dishes;
    /**
     * May stay null; counter changes are then ignored.
     */
    private OnDishCountChangeListener listener;

    public GroupCouponDishAdapter(Context context) {
        this.context = context;
        this.dishes = new ArrayList<GroupCouponDishModel>();
    }

    public void setDishes(List<GroupCouponDishModel> dishes) {
        this.dishes = dishes;
        notifyDataSetChanged();
    }

    public void setOnDishCountChangeListener(OnDishCountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return dishes.size();
    }

    @Override
    public Object getItem(int position) {
        return dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_coupon_dish, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.countView = (AddAndSubView) convertView.findViewById(R.id.as_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupCouponDishModel model = dishes.get(position);
        holder.nameView.setText(model.c_desc);
        // f_price passes through DataUtils.trimTrailingZeros and is then formatted, with c_unit,
        // into the order_item_price_unit string.
        holder.priceView.setText(context.getString(R.string.order_item_price_unit,
                DataUtils.trimTrailingZeros(model.f_price), model.c_unit));
        // The listener is detached while a recycled row shows its own dish's count.
        holder.countView.setOnNumChangeListener(null);
        holder.countView.setNum(model.f_quant);
        // The new callback captures this position's model. A change on a recycled row therefore
        // reports the dish now shown, not the one the row first held.
        holder.countView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChanged(View view, int status, double num) {
                if (listener != null) {
                    // The counter's status argument is not passed on, and the cast drops any
                    // fraction of num.
                    listener.onCountChanged(model, (int) num, (AddAndSubView) view);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView priceView;
        AddAndSubView countView;
    }
}
