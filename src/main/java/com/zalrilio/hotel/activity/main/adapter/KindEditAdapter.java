/*
 * Holds the chosen Tr_cook entries and shows each as a highlighted name chip, and tapping a chip
 * removes that entry. addCook and the chip taps report whether any entries remain through
 * OnKindChangeListener, and containsCook lets callers test an id or name before adding. The list
 * is shared by reference with callers of setCooks and getCooks, so their edits and this adapter's
 * removals touch the same list.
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
import com.zalrilio.hotel.db.model.Tr_cook;

import java.util.ArrayList;
import java.util.List;

public class KindEditAdapter extends BaseAdapter {

	/**
	 * Receives true while at least one entry remains and false once the list is empty.
	 */
	public interface OnKindChangeListener {
		public void onChanged(boolean isNotEmpty);
	}
	
	private OnKindChangeListener listener;

    /**
     * 菜谱选项集合
     */
    private List<Tr_cook> cooks;

    /**
     * 上下文
     */
    private Context context;

    public KindEditAdapter(Context context) {
        super();
        this.context = context;
        cooks = new ArrayList<Tr_cook>();
    }

    /**
     * Replaces the list by reference after emptying the previous one, then notifies observers; the
     * change listener is not told here.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        KindViewHolder holder;
        if (convertView == null) {
            holder = new KindViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_kind_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(holder);
        } else {
            holder = (KindViewHolder) convertView.getTag();
        }

        final Tr_cook cook = cooks.get(position);
        holder.nameView.setText(cook.c_cook);
        // The in-use background and white text are applied on every bind, so recycled rows always
        // carry them.
        holder.nameView.setBackgroundResource(R.drawable.tab_bg_use_status);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        // The captured position is the one at bind time. removeCook calls notifyDataSetChanged,
        // which rebinds the rows with fresh positions before the next tap.
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, not even the removal.
                if(listener != null) {
                	removeCook(position);
        			listener.onChanged(!cooks.isEmpty());
                }
            }

        });

        return convertView;
    }

    /**
     * Appends without notifying observers, so the new chip appears only after the next refresh.
     * The listener, if set, always receives true here because the list has just grown.
     */
    public void addCook(Tr_cook cook) {
        if (cooks == null) {
            cooks = new ArrayList<Tr_cook>();
        }
        cooks.add(cook);
        if(listener != null) {
			listener.onChanged(!cooks.isEmpty());
        }
    }

    /**
     * Positions at or past the end are ignored without an exception.
     */
    public void removeCook(int position) {
        if (cooks != null && cooks.size() > position) {
            cooks.remove(position);
            this.notifyDataSetChanged();
        }
    }

    public List<Tr_cook> getCooks() {
        return cooks;
    }
	
	/**
	 * An empty or null id returns false at once, even if the name matches. Otherwise an entry
	 * matches by equal c_id or, failing that, by equal c_cook; for example, id "5" with name
	 * "Soup" matches an entry with id "7" named "Soup".
	 */
	public boolean containsCook(String id, String name) {
		if(TextUtils.isEmpty(id)) return false;
		
		for (Tr_cook cook : cooks) {
			if(cook.c_id != null && cook.c_id.equals(id)) {
				return true;
			} else if(cook.c_cook != null && cook.c_cook.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public void setListener(OnKindChangeListener listener) {
		this.listener = listener;
	}
	
    private static class KindViewHolder {
        public TextView nameView;
    }
}
