/*
 * Shows a list of cook records in a grid and posts an event carrying the tapped cook on the
 * default EventBus. The list comes in through setCooks. The grid adapter is rebuilt only when the
 * fragment is reported visible, through a message on the handler. So setCooks should be called
 * before the fragment becomes visible, and showCooks needs the gridView that onCreateView sets.
 */
package com.zalrilio.hotel.activity.main.cook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.adapter.CookListAdapter;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.event.EventMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 功能 ：以网格显示厨师信息，点击某个厨师后发送带有该厨师的事件
 */
public class CookFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private List<Tr_cook> cooks;

	/**
	 * A message with what 0 rebuilds the adapter over the current list. Any other what value only
	 * reaches the base handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				showCooks();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getArguments();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 功能 :变为可见时刷新显示
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Posting a message defers the rebuild to the handler's queue instead of running it
			// inside the visibility callback. A rebuild happens each time the fragment turns
			// visible.
			handler.obtainMessage(0).sendToTarget();
		}
		super.setUserVisibleHint(isVisibleToUser);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.single_cook_fragment, null);
		gridView = (GridView) view.findViewById(R.id.mGridView);
		gridView.setOnItemClickListener(this);

		return view;
	}

	/**
	 * 功能 ：设置要显示的厨师集合
	 */
	public void setCooks(List<Tr_cook> cooks) {
		this.cooks = cooks;
	}

	/**
	 * 功能 ：将显示好的集合放到适配器进行显示
	 */
	private void showCooks() {
		// A new adapter is built on every show, so the grid reflects whichever list was last
		// passed to setCooks.
		CookListAdapter cookListAdapter = new CookListAdapter (getActivity());
		cookListAdapter.setCooks(cooks);
		gridView.setAdapter(cookListAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 功能 ：发送被点击的厨师
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Event code 257 tags the payload as a chosen cook. position indexes cooks directly, which
		// matches the grid only while the adapter still holds this same list.
		EventBus.getDefault().post(new EventMessage(257, cooks.get(position)));
	}

}
