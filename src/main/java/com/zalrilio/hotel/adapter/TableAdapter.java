/*
 * Shows tables as name tiles whose background and text colour reflect each table's status.
 * setTables swaps in the backing list and triggers a redraw, and getView recycles row views
 * through a holder kept in the view's tag. The style is chosen from the first letter of c_status.
 * getTable and getItem return the same entry by position.
 */
package com.zalrilio.hotel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_table;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends BaseAdapter {

    private Context context;

    private List<Tr_table> tables;

    public TableAdapter(Context context) {
        this.context = context;
        this.tables = new ArrayList<>();
    }

    /**
     * Empties the previously held list in place before replacing it, unless the same list is passed
     * again. A caller still holding that old list sees it cleared. The new list is kept as given,
     * not copied.
     */
    public void setTables(List<Tr_table> tables) {
        if (this.tables == null) {
            this.tables = new ArrayList<Tr_table>();
        } else if (this.tables != tables) {
            this.tables.clear();
        }
        // After the branches the given list always becomes the backing list, even when it is the
        // same object, so the redraw below shows its current contents.
        this.tables = tables;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    public Tr_table getTable(int i) {
        return tables.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getTable(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dept_table_layout, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Tr_table table = tables.get(i);
        viewHolder.nameView.setText(table.c_table);
        // A missing or empty status, or one starting with E, gets the empty background and dark
        // grey text; for example both "E1" and "" land here.
        if (TextUtils.isEmpty(table.c_status) || table.c_status.startsWith("E")) {
            viewHolder.nameView.setBackgroundResource(R.drawable.tab_bg_empty_status);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_black_666666));
        } else {
            // Statuses starting with R, U, P and C each map to their own status drawable, and
            // every status in this branch gets white text; a status starting with any other letter
            // sets no background here, so the tile keeps the background the reused view last had.
            if (table.c_status.startsWith("R")) {
                viewHolder.nameView.setBackgroundResource(R.drawable.tab_bg_booked_status);
            } else if (table.c_status.startsWith("U")) {
                viewHolder.nameView.setBackgroundResource(R.drawable.tab_bg_use_status);
            } else if (table.c_status.startsWith("P")) {
                viewHolder.nameView.setBackgroundResource(R.drawable.tab_bg_payed_status);
            } else if (table.c_status.startsWith("C")) {
                viewHolder.nameView.setBackgroundResource(R.drawable.tab_bg_clean_status);
            }
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView nameView;
    }
}
