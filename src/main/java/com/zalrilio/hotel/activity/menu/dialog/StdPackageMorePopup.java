/*
 * Shows a popup list of catalog dishes for a Tr_stddetail and marks the dish whose c_id equals
 * that detail's c_id2. Tapping a row reports the dish and the detail to OnCataSelectListener and
 * then closes the popup. Showing the popup with showAsDropDown(View) makes the activity's
 * backgroundView visible, and dismissing it hides that view again through setLoadingVisible.
 * updateData swaps in a new list and checked detail and redraws the list in place.
 */
package com.zalrilio.hotel.activity.menu.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.StdPackageActivity;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_stddetail;

import java.util.List;

public class StdPackageMorePopup extends PopupWindow {

	/**
	 * Kept so that show and dismiss can toggle this activity's backgroundView.
	 */
	private StdPackageActivity activity;
	private View anchorView;
	private List<Tr_cata> cataList;
	private Tr_stddetail stdDetail;
	private LayoutInflater inflater;
	private CataListAdapter cataAdapter;
	private OnCataSelectListener selectListener;

	public StdPackageMorePopup(StdPackageActivity activity, List<Tr_cata> list, Tr_stddetail stdDetail, View anchorView) {
		super(activity);
		this.activity = activity;
		this.anchorView = anchorView;
		this.setOutsideTouchable(false);
		this.setTouchable(true);
		// Because the popup is not focusable and outside touches are off, a tap outside it does
		// not dismiss it.
		this.setFocusable(false);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.inflater = LayoutInflater.from(activity);
		this.cataList = list;
		this.stdDetail = stdDetail;
		initContent();
	}

	public static void setLoadingVisible(StdPackageActivity mActivity, boolean isVisible) {
		// Does nothing if the activity is null or finishing, or if it has no backgroundView.
		if (mActivity != null && !mActivity.isFinishing()) {
			if (mActivity.backgroundView != null) {
				mActivity.backgroundView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}
	}
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		// The background view is shown only after the popup itself is displayed.
		setLoadingVisible(activity, true);
	}

	private void initContent() {
		// Inflating with no parent means the layout params declared on the layout's root are not
		// applied.
		View view = inflater.inflate(R.layout.dialog_pop_std_package_more, null);
		ListView lv_std_package = (ListView) view.findViewById(R.id.lv_std_package);
		// The adapter shares the list reference passed to the constructor rather than holding its
		// own.
		cataAdapter = new CataListAdapter(cataList, activity, stdDetail);
		lv_std_package.setAdapter(cataAdapter);
		setContentView(view);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (activity != null) {
			setLoadingVisible(activity, false);
		}
	}

	private class CataListAdapter extends BaseAdapter {

		private TaiUActivity activity;
		private List<Tr_cata> cataList;
		private Tr_stddetail checkedDetail;

		public CataListAdapter(List<Tr_cata> cataList, TaiUActivity activity, Tr_stddetail checkedDetail) {
			this.cataList = cataList;
			this.activity = activity;
			this.checkedDetail = checkedDetail;
		}

		public void updateData(List<Tr_cata> cataList, Tr_stddetail checkedDetail) {
			this.cataList = cataList;
			this.checkedDetail = checkedDetail;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cataList.size();
		}

		@Override
		public Object getItem(int position) {
			return getCata(position);
		}

		public Tr_cata getCata(int position) {
			return cataList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Tr_cata cata = getCata(position);
			if (convertView == null) {
				// There is no holder, so each bind looks its views up again by id.
				convertView = inflater.inflate(R.layout.item_std_package_item_pop, null);
			}
			TextView tv_cata_item_id = (TextView) convertView.findViewById(R.id.tv_cata_item_id);
			tv_cata_item_id.setText(cata.c_id);

			TextView tv_cata_item_name = (TextView) convertView.findViewById(R.id.tv_cata_item_name);
			tv_cata_item_name.setText(cata.c_desc);

			TextView tv_cata_package_child_check = (TextView) convertView.findViewById(R.id.tv_cata_package_child_check);
			Drawable drawable;
			// A null checked detail leaves every row unchecked; otherwise only the dish whose c_id
			// equals c_id2 gets the red check.
			if(checkedDetail!=null && checkedDetail.c_id2.equals(cata.c_id)){
				//当前选中的菜显示选中图标
				drawable = activity.getResources().getDrawable(R.drawable.ico_checkl_red_xhdpi);
			}else{
				drawable = activity.getResources().getDrawable(R.drawable.ico_uncheck_full_xhdpi);
			}
			// setCompoundDrawables draws a drawable at its preset bounds, so the bounds are set to
			// its minimum size first.
			if (drawable != null) drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_cata_package_child_check.setCompoundDrawables(null,null,drawable,null);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectListener != null) {
						// The detail passed on is the one current when this row was bound. The
						// popup is dismissed whether or not a listener is set.
						selectListener.onCataSelected(cata, checkedDetail);
					}
					dismiss();
				}
			});
			return convertView;
		}

	}

	// 选择菜回调
	public interface OnCataSelectListener {
		void onCataSelected(Tr_cata cata, Tr_stddetail stdDetail);
	}

	public void setSelectListener(OnCataSelectListener listener) {
		this.selectListener = listener;
	}

	public void updateData(List<Tr_cata> cataList, Tr_stddetail checkedDetail) {
		// This keeps the popup's own detail in step with the adapter's, so both refer to the same
		// checked item.
		this.stdDetail = checkedDetail;
		cataAdapter.updateData(cataList, checkedDetail);
	}
}
