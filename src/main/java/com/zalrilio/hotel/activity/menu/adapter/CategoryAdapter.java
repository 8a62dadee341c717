/*
 * Backs the category list on the order screen: each row shows a CataList's deptId and is coloured
 * by its selected flag. setSelection replaces the list, rewrites every item's selected flag and
 * then refreshes. When the index is in range, exactly one row is highlighted. Recycled rows keep
 * their TextView in the view's tag.
 */
package com.zalrilio.hotel.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.menu.model.CataList;

import java.util.ArrayList;
import java.util.List;

/**
 * 点菜页左侧的一级类别列表。Each row shows the category name (deptId); the selected one is
 * highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CataList> items;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<CataList>();
    }

    /**
     * The given list becomes the adapter's backing list and is not copied.
     */
    public void setItems(List<CataList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 选中第 index 个类别
     */
    public void setSelection(int index, List<CataList> items) {
        // The list is replaced before the flags are marked, so the flags set below land on the
        // list the rows are drawn from.
        this.items = items;
        // Example: index 2 over four items sets selected to false, false, true, false. An index of
        // -1, or one past the end, clears all of them.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = (i == index);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        // The tag holds the TextView itself rather than a holder object, since a row has only one
        // view to look up.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_layout, parent, false);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        CataList item = items.get(position);
        nameView.setText(item.deptId);
        // Both the background and the text colour are set in each branch, because a recycled row
        // may still carry the other state's colours.
        if (item.selected) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            nameView.setTextColor(ContextCompat.getColor(context, R.color.color_12b7f5));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.order_category_bg));
            nameView.setTextColor(ContextCompat.getColor(context, R.color.pub_color_six));
        }
        return convertView;
    }
}
