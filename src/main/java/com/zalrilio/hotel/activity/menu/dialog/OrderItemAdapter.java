/*
 * Renders a bill's ordered dishes as list rows, one per Tr_billdetail. How each row looks depends
 * on i_std, packageType and the catalog record found for its c_id. setItems replaces the list and
 * redraws it. getView builds or reuses a row through a ViewHolder kept in the view's tag, then
 * fills in the name, comment, price and quantity and wires the row's buttons to the
 * OnItemActionListener given to setListener. Each click handler checks for a listener only when it
 * fires, so setListener may come before or after rows are drawn.
 */
package com.zalrilio.hotel.activity.menu.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点菜内容列表的adapter
 *
 */
public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Width in pixels given to the swipe-revealed delete area of each row; it stays 0, giving that
	 * area no width, until setColumnWidth is called.
	 */
	private int columnWidth = 0;
	/**
	 * Rows are drawn from this list, and this same reference is passed to onDeleteRequested along
	 * with the row position.
	 */
	private List<Tr_billdetail> items;
	// item操作回调
	private OnItemActionListener listener;


	/**
	 * 构造方法
	 *
	 * @param context
	 */
	public OrderItemAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<>();
	}

	/**
	 * 设置删除项目宽度
	 *
	 * @param columnWidth
	 */
	public void setColumnWidth(int columnWidth) {
		// Only applied when getView next binds a row, so rows already on screen keep their old
		// width until they are redrawn.
		this.columnWidth = columnWidth;
	}

	/**
	 * 设置数据
	 */
	public void setItems(List<Tr_billdetail> billdetails) {
		// Unless the same list is handed in again, the old list is cleared before it is replaced,
		// so a list handed in by an earlier call is emptied too.
		if (items == null) {
			items = new ArrayList<>();
		} else if (items != billdetails) {
			items.clear();
		}
		this.items = billdetails;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getBillDetail(position);
	}

	/**
	 * 返回点菜内容
	 *
	 * @param position
	 */
	public Tr_billdetail getBillDetail(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id does not stay with a bill detail when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A new row is inflated and its views are looked up once. A recycled row reuses the holder
		// from its tag, so each branch below must reset every view it touches, or values from the
		// row's previous item would still show.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.popordered_layout_item, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_order_item_name);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_order_item_comment);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_order_item_price);
			holder.tvTagging = (TextView) convertView.findViewById(R.id.tv_order_item_tagging);
			holder.ivOrder = (ImageView) convertView.findViewById(R.id.iv_order_item_order);
			holder.llDelete = (LinearLayout) convertView.findViewById(R.id.rel_right_delete);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tvGive = (TextView) convertView.findViewById(R.id.tv_give);
			holder.llOrder = convertView.findViewById(R.id.ll_order_item_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listeners below capture this detail and this position. The delete callback reads the
		// items field only when clicked, so it gets whatever list is current at that moment.
		final Tr_billdetail billdetail = items.get(position);

		// i_std "3" marks a temporary dish. It uses its own description, price and unit with no
		// catalog lookup. It returns early with the merge button hidden.
		if ("3".equals(billdetail.i_std)) {
			// 临菜时的设定
			holder.tvName.setText("[临]" + billdetail.c_desc);
			if (!TextUtils.isEmpty(billdetail.c_comment)) {
				holder.tvComment.setText(billdetail.c_comment);
				holder.tvComment.setVisibility(View.VISIBLE);
			} else {
				holder.tvComment.setVisibility(View.GONE);
			}
			// The price is (f_price + f_priceadd) × i_check_givecomment; for example 12.5 and 2
			// with a flag of 1 give 14.5, and a flag of 0 gives 0.
			holder.tvPrice.setText(context.getString(R.string.order_item_price_unit,
					DataUtils.trimTrailingZeros("" + (DataUtils.safeParseDouble(billdetail.f_price) * billdetail.i_check_givecomment + DataUtils.safeParseDouble(billdetail.f_priceadd) * billdetail.i_check_givecomment)),
					billdetail.c_unit));

			holder.tvTagging.setText(DataUtils.trimTrailingZeros(billdetail.f_quant));
			holder.ivOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// A temporary dish has no catalog record, so the listener gets a null cata
						// here.
						listener.onItemClick(billdetail, null);
					}
				}
			});
			holder.llOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(billdetail, null);
					}
				}
			});
			holder.tvGive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onMergeRequested(billdetail);
					}
				}
			});
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onDeleteRequested(items, position, billdetail);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.llDelete.setLayoutParams(params);
			TextPaint tp = holder.tvName.getPaint();
			holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.pub_color_two));
			tp.setFakeBoldText(false);
			holder.llDelete.setVisibility(View.VISIBLE);
			holder.llOrder.setVisibility(View.VISIBLE);
			holder.tvGive.setVisibility(View.GONE);
			return convertView;
		}
		// The catalog record is looked up each time a row is bound. A null result goes to the bare
		// branch below, which shows c_desc, no price and only delete.
		final Tr_cata cata = new DaoTrCata().queryByCata(billdetail.c_id);
		if (cata != null) {
			//判断是否为赠送
			holder.tvName.setText(cata.c_desc);
			// A value of 0 marks a given dish, and its comment gets the 赠送 prefix. Every price
			// below is multiplied by this value, so such a dish also shows a price of 0.
			if (billdetail.i_check_givecomment == 0) {
				if (!TextUtils.isEmpty(billdetail.c_comment)) {
					if (!TextUtils.isEmpty(billdetail.c_add)) {
						holder.tvComment.setText("赠送 " + billdetail.c_comment + "," + billdetail.c_add);
					} else {
						holder.tvComment.setText("赠送 " + billdetail.c_comment);
					}
					holder.tvComment.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(billdetail.c_add)) {
					holder.tvComment.setText("赠送 " + billdetail.c_add);
					holder.tvComment.setVisibility(View.VISIBLE);
				} else {
					// 没有备注也没有要求的时候
					holder.tvComment.setText("赠送");
					holder.tvComment.setVisibility(View.VISIBLE);
				}
			} else {
				if (!TextUtils.isEmpty(billdetail.c_comment)) {
					if (!TextUtils.isEmpty(billdetail.c_add)) {
						// When both are present, comment and requirement are joined by a comma, so
						// "less spicy" and "extra egg" become "less spicy,extra egg".
						holder.tvComment.setText(billdetail.c_comment + "," + billdetail.c_add);
					} else {
						holder.tvComment.setText(billdetail.c_comment);
					}
					holder.tvComment.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(billdetail.c_add)) {
					holder.tvComment.setText(billdetail.c_add);
					holder.tvComment.setVisibility(View.VISIBLE);
				} else {
					holder.tvComment.setVisibility(View.GONE);
				}
			}
			// 判断是套餐
			if ("2".equals(billdetail.packageType)) {  //判断是套餐内容
				// A package child shows only its surcharge f_priceadd; a parent shows only its own
				// f_price. Each is multiplied by the given flag.
				holder.tvPrice.setText(context.getString(R.string.order_item_price_unit,
						DataUtils.trimTrailingZeros(DataUtils.safeParseDouble(billdetail.f_priceadd) * billdetail.i_check_givecomment + ""),
						cata.c_unit));
			} else if ("1".equals(billdetail.packageType)) { //判断的是父菜
				holder.tvPrice.setText(context.getString(R.string.order_item_price_unit,
						DataUtils.trimTrailingZeros(DataUtils.safeParseDouble(billdetail.f_price) * billdetail.i_check_givecomment + ""),
						cata.c_unit));
			} else {
				//这个判断是时价的状况下

				if ("1".equals(cata.i_pricecur)) {
					// For a market-price dish (i_pricecur "1") the base price comes from the bill
					// detail; otherwise it comes from the catalog. Either way f_priceadd is added,
					// so a catalog price of 30 plus 5 with a flag of 1 shows 35.
					holder.tvPrice.setText(context.getString(R.string.order_item_price_unit,
							DataUtils.trimTrailingZeros(DataUtils.safeParseDouble(billdetail.f_price) * billdetail.i_check_givecomment + DataUtils.safeParseDouble(billdetail.f_priceadd) * billdetail.i_check_givecomment + ""),
							cata.c_unit));
				} else {
					holder.tvPrice.setText(context.getString(R.string.order_item_price_unit,
							DataUtils.trimTrailingZeros(DataUtils.safeParseDouble(cata.f_price) * billdetail.i_check_givecomment + DataUtils.safeParseDouble(billdetail.f_priceadd) * billdetail.i_check_givecomment + ""),
							cata.c_unit));
				}
			}

			holder.tvTagging.setText(DataUtils.trimTrailingZeros(billdetail.f_quant));  //设置数量
			holder.ivOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(billdetail, cata);
					}
				}
			});
			holder.llOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(billdetail, cata);
					}
				}
			});
			holder.tvGive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onMergeRequested(billdetail);
					}
				}
			});
			holder.tvDelete.setOnClickListener(new View.OnClickListener() { //删除当前菜
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onDeleteRequested(items, position, billdetail);
					}
				}
			});
			//时价时价格加下划线
			holder.tvPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			if ("1".equals(cata.i_pricecur)) {  //如果当前时价
				// setPaintFlags replaces the whole flag set. A market-price row therefore gets an
				// underline without anti-aliasing, and every other row gets anti-aliasing only,
				// which also clears an underline left by a recycled row.
				holder.tvPrice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			} else {
				holder.tvPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.llDelete.setLayoutParams(params);
			// The bold setting changes the name view's own paint, so every branch below sets it
			// explicitly, or a recycled row would keep the previous row's bold.
			TextPaint tp = holder.tvName.getPaint();
			//对当前父子展示问题进行处理
			if ("1".equals(billdetail.packageType)) {  //如果当前是父菜
				//当前父菜
				//字体
				holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.pub_color_two));
				tp.setFakeBoldText(true);  //字体加粗
				// INVISIBLE rather than GONE keeps the space of the order control while stopping
				// parent rows from being tapped.
				holder.llOrder.setVisibility(View.INVISIBLE);  //父菜不让点击
				holder.llDelete.setVisibility(View.VISIBLE);  //父菜右滑出现删除和归套餐
			} else if ("2".equals(billdetail.packageType)) {
				//如果是套餐内的,子菜
				//字体
				holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
				tp.setFakeBoldText(false);
				holder.llDelete.setVisibility(View.GONE); //子菜看不到删除和归套餐

				holder.llOrder.setVisibility(View.VISIBLE);
			} else {  //既不是父菜，又不是子菜
				//既不是父菜又不是子菜
				//字体
				holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.pub_color_two));
				tp.setFakeBoldText(false);
				holder.llDelete.setVisibility(View.VISIBLE);  //删除和归套餐显示
				holder.llOrder.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tvName.setText(billdetail.c_desc);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvPrice.setText("");
			holder.tvTagging.setText(DataUtils.trimTrailingZeros(billdetail.f_quant));
			// The click listeners are cleared so that a recycled row does not still fire for the
			// item it showed before.
			holder.ivOrder.setOnClickListener(null);
			holder.llOrder.setOnClickListener(null);
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onDeleteRequested(items, position, billdetail);
					}
				}
			});
			holder.llDelete.setVisibility("2".equals(billdetail.packageType) ? View.GONE : View.VISIBLE);
		}

		// 添加的内容判断是否支持归单个套餐中
		final DaoTrSysdata createTrsys = new DaoTrSysdata();
		boolean isHavamulti = false;
		// Only rows above this one count, so a dish listed before any package parent never offers
		// the merge. The scan grows with the position.
		for (int i = 0; i < position; i++) {
			if ("1".equals(items.get(i).packageType)) {
				isHavamulti = true;
				break;
			}
		}
		// The merge button is only offered for plain dishes, neither parent ("1") nor child ("2").
		// The named system setting is queried on every bind that gets this far.
		if (isHavamulti && !"1".equals(billdetail.packageType) && !"2".equals(billdetail.packageType)) {
			if (createTrsys.queryIsSupportSingleForMul("移动POS购物车中支持单品归套餐")) {
				holder.tvGive.setVisibility(View.VISIBLE);
				holder.tvGive.setText("归套餐");
				holder.tvGive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onMergeRequested(billdetail);
						}
					}
				});
			} else {
				holder.tvGive.setVisibility(View.GONE);
			}
		} else {
			// All paths reset this button's visibility, because a recycled row may have shown it
			// before.
			holder.tvGive.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 缓存类
	 *
	 */
	private static class ViewHolder {
		private TextView tvName, tvComment, tvPrice, tvTagging, tvDelete, tvGive;
		private ImageView ivOrder;
		private LinearLayout llDelete;
		public View llOrder;
	}

	/**
	 * item中按钮事件的回调
	 */
	public interface OnItemActionListener {
		/**
		 * cata is the catalog record found for the row, or null for a temporary dish.
		 */
		void onItemClick(Tr_billdetail billdetail, Tr_cata cata);

		/**
		 * 请求删除某个项目
		 */
		void onDeleteRequested(List<Tr_billdetail> list, int position, Tr_billdetail billdetail);

		/**
		 * 请求合并项目
		 */
		void onMergeRequested(Tr_billdetail billDetail);
	}

	public void setListener(OnItemActionListener listener) {
		// May be null; every click handler then does nothing.
		this.listener = listener;
	}
}
