/*
 * Supplies rows for a list of Tr_cook entries, showing each entry's c_cook text in one TextView
 * with a fixed empty-status background and dark text. setCooks swaps the backing list, and getView
 * reuses recycled rows through a holder kept in the view tag.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_cook;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名：CookListAdapter.java
 * 主要功能：
 * 	  分类列表适配器
 */
public class CookListAdapter extends BaseAdapter {

    /**
     * 分类名称集合
     */
    private List<Tr_cook> cooks;

    /**
     * 上下文
     */
    private Context context;

    /**
     * Starts with an empty list so getCount returns 0 before setCooks is called.
     */
    public CookListAdapter(Context context) {
        super();
        this.context = context;
        cooks = new ArrayList<Tr_cook>();
    }

    /**
     * The passed list becomes the backing list by reference, not a copy, and clearing the old one
     * empties whatever list the previous caller handed in. Observers are not notified here, so the
     * shown rows change only after the caller triggers a refresh.
     */
    public void setCooks(List<Tr_cook> cooks) {
        if (this.cooks == null) {
            this.cooks = new ArrayList<Tr_cook>();
        } else {
            this.cooks.clear();
        }
        this.cooks = cooks;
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

    /**
     * Inflating with the parent but without attaching lets the row take its layout params from the
     * list. The holder in the tag saves repeated lookups on recycled rows, and the background and
     * color are set on every bind so a reused row never keeps another style.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CookListViewHolder holder;
        if (convertView == null) {
            holder = new CookListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_kind_layout, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(holder);
        } else {
            holder = (CookListViewHolder) convertView.getTag();
        }

        final Tr_cook cook = cooks.get(position);
        holder.nameView.setText(cook.c_cook);
        holder.nameView.setBackgroundResource(R.drawable.tab_bg_empty_status);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.color_black_333333));

        return convertView;
    }

    private static class CookListViewHolder {
        public TextView nameView;
    }
}
