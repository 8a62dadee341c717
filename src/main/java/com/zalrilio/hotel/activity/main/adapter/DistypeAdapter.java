/*
 * Feeds a drop-down list of Tr_distype entries, one row per entry with three text columns for
 * c_id, c_distype and i_dis. setDistypes replaces the list and refreshes, and getView writes the
 * columns only for entries whose i_sign is "0".
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_distype;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名：DistypeAdapter.java
 * 主要功能： 类型下拉列表适配器
 */
public class DistypeAdapter extends BaseAdapter {

	/**
	 * 类型集合
	 */
	private List<Tr_distype> distypes;
	
	/**
	 * 上下文
	 */
	private Context context;

	public DistypeAdapter(Context context) {
		super();
		this.context = context;
		distypes = new ArrayList<Tr_distype>();
	}

	/**
	 * Takes the caller's list by reference after emptying the one held before, then notifies
	 * observers so the count is read again.
	 */
	public void setDistypes(List<Tr_distype> distypes) {
		if (this.distypes == null) {
			this.distypes = new ArrayList<Tr_distype>();
		} else {
			this.distypes.clear();
		}
		this.distypes = distypes;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return distypes.size();
	}

	@Override
	public Object getItem(int position) {
		return getDistype(position);
	}

	public Tr_distype getDistype(int position) {
		return distypes.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DistypeViewHolder holder;
		// New rows are inflated through the system inflater service and their three text views are
		// cached in the tag.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflate.inflate(R.layout.distype_drop_edit_item, null);
			holder = new DistypeViewHolder();
			holder.idView = (TextView) convertView.findViewById(R.id.tv_c_id);
			holder.distypeView = (TextView) convertView.findViewById(R.id.tv_c_distype);
			holder.disView = (TextView) convertView.findViewById(R.id.tv_c_dis);
			convertView.setTag(holder);
		} else {
			holder = (DistypeViewHolder) convertView.getTag();
		}

		final Tr_distype distype = getDistype(position);
		// Text is written only when i_sign, after trimming, is exactly "0". So " 0 " fills the
		// row, while an empty or null i_sign, or "1", skips the binding.
		if (!TextUtils.isEmpty(distype.i_sign) && "0".equals(distype.i_sign.trim())) {
			holder.idView.setText(distype.c_id);
			holder.distypeView.setText(distype.c_distype);
			holder.disView.setText(distype.i_dis);
		}
		return convertView;
	}
	
	/**
	 * Holds the three column views of one row so a recycled row needs no lookups.
	 */
	public static class DistypeViewHolder {
		// id
		public TextView idView;
		// 类型
		public TextView distypeView;
		public TextView disView;
	}
	
}
