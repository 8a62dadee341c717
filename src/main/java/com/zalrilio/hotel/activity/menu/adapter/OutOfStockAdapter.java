/*
 * Fills the sold-out list with one row per OrderItem, showing its id, description, unit and
 * quantity. setItems adopts the caller's list, and clear swaps in a new empty list; both then
 * refresh. getView reuses rows through a ViewHolder kept in the view's tag.
 */
package com.zalrilio.hotel.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 沽清列表：品项编号、名称、单位和剩余数量，每个沽清品项一行。
 */
public class OutOfStockAdapter extends BaseAdapter {

    private Context context;

    private List<OrderItem> items;

    public OutOfStockAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setItems(List<OrderItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public void clear() {
        // A new list is assigned rather than calling items.clear(), so the list handed to setItems
        // stays as its owner had it.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a missing recycled view causes an inflate and the four lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.out_of_stock_item_layout, parent, false);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.tv_stock_id);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_stock_desc);
            viewHolder.unitView = (TextView) convertView.findViewById(R.id.tv_stock_unit);
            viewHolder.quantityView = (TextView) convertView.findViewById(R.id.tv_stock_quantity);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderItem item = items.get(i);
        // Every field is set on every bind, so a recycled row keeps nothing from its previous
        // item.
        viewHolder.idView.setText(item.id);
        viewHolder.descView.setText(item.desc);
        viewHolder.unitView.setText(item.unit);
        viewHolder.quantityView.setText(item.quantity);
        return convertView;
    }

    private static class ViewHolder {
        public TextView idView;
        public TextView descView;
        public TextView unitView;
        public TextView quantityView;
    }
}
