/*
 * Shows the tables of one department in a grid. The department name comes from the "c_dept"
 * argument: "全部" lists all tables through DaoTrTable, and any other name lists tables by that
 * name. Loading is posted as handler message 0 both when the view is created and when the page
 * becomes visible. A tap either binds the table to a reused OrderMenuDialog or, when a table
 * switch is pending in preferences, posts the table as event 276 if its status allows it.
 */
package com.zalrilio.hotel.table;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.adapter.TableAdapter;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.view.OrderMenuDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TableFragment extends Fragment implements AdapterView.OnItemClickListener {

    public TableAdapter adapter;
    private List<Tr_table> tables;
    private GridView gridView;
    private OrderMenuDialog detailDialog;
    private DaoTrTable dao;
    private String deptName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with arguments, because getArguments() returning null would
        // throw here.
        deptName = getArguments().getString("c_dept");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    //切换到这一页时加载数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Posting through the handler defers loading to a later pass of the main loop instead of
        // running it inside this callback.
        if (isVisibleToUser) {
            handler.obtainMessage(0).sendToTarget();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Bound to the thread that creates the fragment. Message 0 is the only code, and it triggers
     * loadTables.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadTables();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.table_fragment, null);
        gridView = (GridView) v.findViewById(R.id.mGridView);
        gridView.setOnItemClickListener(this);
        // The first load is also deferred, so it runs after this method has returned the inflated
        // view.
        handler.obtainMessage(0).sendToTarget();
        return v;
    }

    /**
     * The field ends up holding the given list itself, not a copy. Any earlier list object is
     * cleared before it is dropped.
     */
    public void setTables(List<Tr_table> li) {
        if (null == tables) {
            tables = new ArrayList<Tr_table>();
        } else {
            tables.clear();
        }
        this.tables = li;
    }

    /**
     * A fresh adapter is set on every load. When deptName is empty, no query runs and the adapter
     * receives whatever list was stored last, possibly null.
     */
    private void loadTables() {
        adapter = new TableAdapter(getActivity());
        gridView.setAdapter(adapter);
        if (!TextUtils.isEmpty(deptName)) {
            if (null == dao)
                dao = new DaoTrTable();
            setTables(deptName.equals("全部") ? dao.listAllTable() : dao.listByTable(deptName));
        }
        LogUtils.debug("TableFragment", "c_dept ==" + deptName);
        adapter.setTables(tables);
    }

    /**
     * Works like loadTables but uses the given department, skipping everything when the activity
     * is gone or finishing. deptName is not updated, so a later visibility change reloads the
     * original argument's department.
     */
    public void reloadTables(String c_dept) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            adapter = new TableAdapter(getActivity());
            gridView.setAdapter(adapter);
            if (!TextUtils.isEmpty(c_dept)) {
                if (null == dao)
                    dao = new DaoTrTable();
                setTables(c_dept.equals("全部") ? dao.listAllTable() : dao.listByTable(c_dept));
            }
            adapter.setTables(tables);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check ignores taps on positions the current list no longer covers.
        if (null != tables && tables.size() > position) {
            String name = TaiUSP.getInstance().getPreferencesVal("sp_switch_table_name", "");
            // An empty "sp_switch_table_name" preference means a normal tap. In that case the
            // single dialog instance is created once and rebound to the tapped table.
            if (TextUtils.isEmpty(name)) {//不是切换桌位时
                if (null == detailDialog)
                    detailDialog = new OrderMenuDialog(getActivity());
                detailDialog.bindTable(tables.get(position));
            } else {//转台操作
                String status = tables.get(position).c_status;
                // Only an empty status or one starting with "E" or "U" may receive the transfer.
                // For example, a status starting with "O" gets the toast and no event.
                if (TextUtils.isEmpty(status) || status.startsWith("E") || status.startsWith("U")) {
                    EventBus.getDefault().post(new EventMessage(276, tables.get(position)));
                } else {
                    Toast.makeText(getActivity(), "只能转入在用或空闲台", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
