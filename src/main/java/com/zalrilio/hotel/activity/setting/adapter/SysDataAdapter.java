/*
 * Feeds a list view with system data rows, inflating one item layout per row and filling two
 * editable text fields with each row's c_id and c_value. Rows come in through setItems, which
 * triggers a redraw, and getView reuses recycled rows through a holder stored in the view's tag.
 */
package com.zalrilio.hotel.activity.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_sysdata;

import java.util.ArrayList;
import java.util.List;

public class SysDataAdapter extends BaseAdapter {

    private Context context;

    private List<Tr_sysdata> items;

    public SysDataAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay; otherwise the given list
     * itself becomes the backing list.
     */
    public void setItems(List<Tr_sysdata> list) {
        if (list != null && !list.isEmpty()) {
            this.items = list;
            notifyDataSetChanged();
        }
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
        // The id is just the position, so it follows the slot rather than the row's data.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sys_data_layout_item, parent, false);
            viewHolder.nameView = (EditText) convertView.findViewById(R.id.tv_sys_item_name);
            viewHolder.valueView = (EditText) convertView.findViewById(R.id.tv_sys_item_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Tr_sysdata item = items.get(i);
        // Appending an empty string turns the field into text, so a null field shows as the word
        // null.
        viewHolder.nameView.setText(item.c_id + "");
        viewHolder.valueView.setText(item.c_value + "");
        return convertView;
    }

    private static class ViewHolder {
        public EditText nameView;
        public EditText valueView;
    }
}
