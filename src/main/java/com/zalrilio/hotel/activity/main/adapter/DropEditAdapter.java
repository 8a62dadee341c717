/*
 * Backs a drop-down list of plain strings, one text row per item. setItems swaps in the caller's
 * list and refreshes, and getView shows each item's toString text in a cached TextView.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;

import java.util.ArrayList;
import java.util.List;

public class DropEditAdapter extends BaseAdapter {

	/**
	 * 选项集合
	 */
	private List<String> items;
	
	/**
	 * 上下文
	 */
	private Context context;
	

	/**
	 * Begins empty so the list shows no rows until setItems is called.
	 */
	public DropEditAdapter(Context context) {
		super();
		this.context = context;
        items = new ArrayList<String>();
	}
	
	/**
	 * Keeps the passed list by reference after clearing the previous one, then notifies observers
	 * so the count is read again.
	 */
	public void setItems(List<String> items) {
		if (this.items == null) {
			this.items = new ArrayList<String>();
		} else {
			this.items.clear();
		}
        this.items = items;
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
		DropEditViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflate
					.inflate(R.layout.drop_edit_item, null);
			holder = new DropEditViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (DropEditAdapter.DropEditViewHolder) convertView.getTag();
		}

		// getItem returns the raw string, so toString on it yields that same text.
		final Object item = getItem(position);
		holder.nameView.setText(item.toString());
		return convertView;
	}
	
	public static class DropEditViewHolder {
		// 名称
		public TextView nameView;
	}
	
	
}
