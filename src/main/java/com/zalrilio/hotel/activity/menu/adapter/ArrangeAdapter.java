/*
 * Shows reservation rows in a ListView: setItems swaps in the list and refreshes it, and getView
 * fills six text fields per row. Recycled row views are reused through a ViewHolder stored as the
 * view's tag. The adapter reads the list directly on each call, so changes its owner makes show up
 * once notifyDataSetChanged runs.
 */
package com.zalrilio.hotel.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.menu.model.ArrangeItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 预定列表：每条预定一行，台号、顾客、电话、就餐时间、状态和预定号。
 */
public class ArrangeAdapter extends BaseAdapter {

    private Context context;

    /**
     * Starts empty, so getCount is 0 before setItems is called. setItems expects a non-null list,
     * since getCount calls size on it.
     */
    private List<ArrangeItemModel> items;

    public ArrangeAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setItems(List<ArrangeItemModel> list) {
        this.items = list;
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
        // The position doubles as the id, so ids follow the row's place in the list, not the
        // reservation.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The six TextViews are looked up only when a row is freshly inflated. A recycled row gets
        // its holder back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.arrange_item_layout, parent, false);
            viewHolder.tableView = (TextView) convertView.findViewById(R.id.tv_arrange_table);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_arrange_name);
            viewHolder.telView = (TextView) convertView.findViewById(R.id.tv_arrange_tel);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_arrange_time);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_arrange_status);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.tv_arrange_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ArrangeItemModel item = items.get(i);
        viewHolder.tableView.setText(item.table);
        // VIP guests are marked after the name.
        viewHolder.nameView.setText("1".equals(item.vip) ? item.name + " (VIP)" : item.name);
        viewHolder.telView.setText(item.tel);
        viewHolder.timeView.setText(item.time);
        viewHolder.statusView.setText(item.status);
        // id is a String, so setText shows it as text rather than looking it up as a resource id.
        viewHolder.idView.setText(item.id);
        return convertView;
    }

    private static class ViewHolder {
        public TextView tableView;
        public TextView nameView;
        public TextView telView;
        public TextView timeView;
        public TextView statusView;
        public TextView idView;
    }
}
