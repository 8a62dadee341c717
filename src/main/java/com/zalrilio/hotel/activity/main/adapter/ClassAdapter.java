/*
 * Feeds a list of Tr_class rows to an AdapterView and shows each row's c_class text in a
 * drop_edit_item layout. setItems swaps in the caller's list and triggers a redraw. getCount,
 * getItem and getView all read that same list by position, so later changes the caller makes to it
 * appear on the next redraw. Row views reuse DropEditAdapter's view holder, which is stored as the
 * view's tag.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_class;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter extends BaseAdapter {

    private Context context;

    public ClassAdapter(Context context) {
        this.context = context;

        // Starts with an empty list so getCount returns 0 before setItems is first called.
        this.items = new ArrayList<Tr_class>();
    }

    private List<Tr_class> items;

    /**
     * The given list becomes the adapter's backing list and is not copied. The clear above empties
     * whichever list an earlier call passed in, unless that same list is passed again.
     */
    public void setItems(List<Tr_class> items) {
        if (this.items == null) {
            this.items = new ArrayList<Tr_class>();
        } else if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        // Makes the attached view call getCount and getView again over the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is dereferenced directly, so passing null to setItems makes this throw.
        return items.size();
    }


    public Tr_class getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DropEditAdapter.DropEditViewHolder holder;
        // A null convertView means no recycled row was offered, so a new one is inflated and its
        // holder attached as the tag. Otherwise the saved holder is reused and the findViewById
        // lookup is skipped.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drop_edit_item, null);
            holder = new DropEditAdapter.DropEditViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (DropEditAdapter.DropEditViewHolder) convertView.getTag();
        }


        Tr_class item = getItemAt(position);

        holder.nameView.setText(item.c_class);

        return convertView;
    }

}
