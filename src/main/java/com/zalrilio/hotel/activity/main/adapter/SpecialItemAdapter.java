/*
 * Shows a checkable list of Tr_cataadd add-ons, each with its name, an optional price with the
 * unit of its Tr_cata, and a check icon. Check state lives in checkedMap, keyed by c_id
 * concatenated with c_add. Every item must get a key from setItems or setItemsWithSelection before
 * getView or buildSelectionSummary unboxes its entry. Tapping a row's check area flips its entry
 * and posts an event on the default EventBus. After that, buildSelectionSummary can gather the
 * checked names and summed price into one new Tr_cataadd.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class SpecialItemAdapter extends BaseAdapter {

    private List<Tr_cataadd> items;
    // 选中状态的集合,以确保列表滚动后选中状态不会丢失
    private Map<String, Boolean> checkedMap;
    private Context context;

    public SpecialItemAdapter(Context context) {
        this.context = context;

        this.items = new ArrayList<Tr_cataadd>();
        checkedMap = new HashMap<>();

    }

    /**
     * Marks an item checked when its c_add equals any entry of selectionAddrNames, and a null
     * array leaves all unchecked. For example, names {"Ice","Spicy"} over items Ice and Sugar give
     * Ice true and Sugar false. Keys left from earlier lists stay in checkedMap but are not looked
     * up, since every reader walks the current items.
     */
    public void setItemsWithSelection(List<Tr_cataadd> items, String[] selectionAddrNames) {
        if (this.items == null) {
            this.items = new ArrayList<Tr_cataadd>();
        } else if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        // 默认没有选中
        for (Tr_cataadd tr_cataadd : items) {
            boolean checked = false;
            if (selectionAddrNames != null) {
                for (String name : selectionAddrNames) {
                    if (tr_cataadd.c_add.equals(name)) {
                        checked = true;
                        break;
                    }
                }
            }
            checkedMap.put(tr_cataadd.c_id + tr_cataadd.c_add, checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Resets every key of the new list to unchecked, overwriting any state a previous selection
     * set for the same key.
     */
    public void setItems(List<Tr_cataadd> items) {
        if (this.items == null) {
            this.items = new ArrayList<Tr_cataadd>();
        } else if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        // 默认没有选中
        for (Tr_cataadd tr_cataadd : items) {
            checkedMap.put(tr_cataadd.c_id + tr_cataadd.c_add, false);
        }
        notifyDataSetChanged();
    }

    /**
     * 遍历列表生成新的Tr_cataadd
     * c_add 为逗号拼接的所有选中项，f_price 为选中项的价格合计
     */
    public Tr_cataadd buildSelectionSummary() {
        Tr_cataadd tr_cataadd = new Tr_cataadd();

        StringBuilder stringBuilder = new StringBuilder();
        double totalDoublePrice = 0;
        if (checkedMap != null && !checkedMap.isEmpty()) {
            for (Tr_cataadd item : items) {
                // Unboxing the Boolean requires the item's key to exist, which one of the setters
                // guarantees for the current list.
                if (checkedMap.get(item.c_id + item.c_add)) {
                    // A comma goes before every name except the first.
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(item.c_add);

                    // Prices written exactly "0", "0.0" or "0.00" skip parsing, but the item's
                    // name is still listed. For example, checked Ice at "2" and Sugar at "0" give
                    // c_add "Ice,Sugar" and f_price "2.0".
                    if (!"0".equals(item.f_price) && !"0.0".equals(item.f_price) && !"0.00".equals(item.f_price)) {
                        totalDoublePrice += DataUtils.safeParseDouble(item.f_price);
                    }
                }
            }
        }

        tr_cataadd.c_add = stringBuilder.toString();
        // The sum uses Java's double-to-string form, so 3 becomes "3.0" and no checks give "0.0".
        tr_cataadd.f_price = totalDoublePrice + "";

        return tr_cataadd;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    public Tr_cataadd getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The holder caches the four subviews so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_special_layout,
                    parent, false);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_single_special_item_name);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.tv_single_special_item_add);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.ll_check);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.tv_single_special_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Tr_cataadd item = items.get(position);

        // Runs a DAO query on every bind. Its c_unit is read only when a price is shown.
        Tr_cata tr_cata = new DaoTrCata().queryByCata(item.c_id);

        holder.nameText.setText(item.c_add);
        // 价格为0时不显示价格
        if (!"0".equals(item.f_price) && !"0.0".equals(item.f_price) && !"0.00".equals(item.f_price)) {
            holder.priceText.setText(context.getString(R.string.order_item_price_unit, item.f_price, tr_cata.c_unit));
        } else {
            holder.priceText.setText("");
        }

        boolean checked = checkedMap.get(item.c_id + item.c_add);
        if (checked) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_checkl_red_xhdpi));
        } else {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi));
        }
        // A fresh listener is set on each bind, replacing the one for the row's previous item, so
        // a tap always toggles the item now displayed.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean currentCheck = checkedMap.get(item.c_id + item.c_add);

                checkedMap.put(item.c_id + item.c_add, !currentCheck);

                // The icon is updated directly, so the tap does not rebind the whole list. The new
                // state is the inverse of currentCheck.
                if (!currentCheck) {
                    holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_checkl_red_xhdpi));
                } else {
                    holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi));
                }

                // 通知选中状态已改变
                EventBus.getDefault().post(new EventMessage(337));


            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public TextView nameText;
        public TextView priceText;
        public ImageView checkIcon;
        private LinearLayout checkLayout;
    }
}
