/*
 * Shows Tr_cook entries as tappable name rows and reports a tap by posting an event on the default
 * EventBus rather than through a callback. setCooks replaces the list and refreshes, and getView
 * binds each row and attaches a click listener that captures that row's entry.
 */
package com.zalrilio.hotel.activity.main.adapter;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名：CookSelectAdapter.java
 * 主要功能：
 * 	  菜谱分类名称选择适配器
 */
public class CookSelectAdapter extends BaseAdapter {

    /**
     * 分类名称集合
     */
    private List<Tr_cook> cooks;

    /**
     * 上下文
     */
    private Context context;

    public CookSelectAdapter(Context context) {
        super();
        this.context = context;
        cooks = new ArrayList<Tr_cook>();
    }

    /**
     * Stores the caller's list by reference after emptying the list held before, and
     * notifyDataSetChanged then makes the view read the new count and redraw.
     */
    public void setCooks(List<Tr_cook> cooks) {
        if (this.cooks == null) {
            this.cooks = new ArrayList<Tr_cook>();
        } else {
            this.cooks.clear();
        }
        this.cooks = cooks;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cooks.size();
    }

    @Override
    public Object getItem(int position) {
        return getCook(position);
    }

    public Tr_cook getCook(int position) {
        return cooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CookSelectViewHolder holder;
        if (convertView == null) {
            holder = new CookSelectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_kind_layout, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(holder);
        } else {
            holder = (CookSelectViewHolder) convertView.getTag();
        }

        // Final so the click listener below can capture this row's entry.
        final Tr_cook cook = cooks.get(position);
        holder.nameView.setText(cook.c_cook);
        holder.nameView.setBackgroundResource(R.drawable.tab_bg_empty_status);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        // The listener is replaced on every bind, so a recycled row posts the entry it now shows
        // and not the one it was first built for.
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Subscribers on the default bus receive an EventMessage carrying code 257 and the
                // tapped entry, with no reference to this adapter.
                EventBus.getDefault().post(new EventMessage(257, cook));
            }

        });
        return convertView;
    }

    private static class CookSelectViewHolder {
        public TextView nameView;
    }
}
