/*
 * Shows one department's tables in a grid and reports a tap on a choosable table to the hosting
 * screen as EventBus event 358. The department name comes from the c_dept argument. The grid is
 * refilled through the fragment's own handler when its view is created and whenever the page
 * becomes visible, querying every table for "全部" and only that department's tables otherwise.
 */
package com.zalrilio.hotel.activity.menu.table;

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
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;


public class TableListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private String deptName;
    private List<Tr_table> tables;
    public TableAdapter adapter;
    private DaoTrTable tableDao;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments that carry c_dept, as TableActivity.setupPager supplies.
        deptName = getArguments().getString("c_dept");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Defers the load to the handler so that it runs on the main thread after this call
        // returns.
        if (isVisibleToUser) {
            handler.obtainMessage(0).sendToTarget();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.table_fragment, null);
        gridView = (GridView)view.findViewById(R.id.mGridView);
        gridView.setOnItemClickListener(this);
        // Queues the first fill, which runs after onCreateView has returned and gridView has been
        // set.
        handler.obtainMessage(0).sendToTarget();
        return view;
    }
    
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadGrid();
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * The field ends up pointing at tsList itself. Any list it held before is cleared first, so
     * every other holder of that list sees it emptied.
     */
    public void setTables(List<Tr_table> tsList) {
        if (null == tables) {
            this.tables = new ArrayList<Tr_table>();
        } else {
            tables.clear();
        }
        this.tables = tsList;
    }

    /**
     * Sets a new adapter on every call, and when deptName is empty the list already given through
     * setTables is shown unchanged.
     */
    private void loadGrid() {
        adapter = new TableAdapter(getActivity());
        gridView.setAdapter(adapter);
        if (!TextUtils.isEmpty(deptName)) {
            if (null == tableDao) {
                tableDao = new DaoTrTable();
            }
            // This local shadows the field; setTables copies the reference into the field, and the
            // final adapter.setTables call reads the field.
            List<Tr_table> tables = deptName.equals("全部") ? tableDao.listAllTable() : tableDao.listByTable(deptName);
            setTables(tables);
        }
        LogUtils.debug("ChooseTableFragment", "c_dept ==" + deptName);
        adapter.setTables(tables);
    }

    /**
     * Reloads the grid with the tables of c_dept ("全部" = every table); skipped once the activity
     * is gone or finishing.
     */
    public void reloadTables(String c_dept) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            adapter = new TableAdapter(getActivity());
            gridView.setAdapter(adapter);
            if (!TextUtils.isEmpty(c_dept)) {
                if (null == tableDao) {
                    tableDao = new DaoTrTable();
                }
                setTables(c_dept.equals("全部") ? tableDao.listAllTable() : tableDao.listByTable(c_dept));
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
        if (tables != null && tables.size() > position) {
            String c_status = tables.get(position).c_status;
            // A table is choosable when its status is empty or starts with "E" or "U"; any other
            // status shows a toast instead.
            if (TextUtils.isEmpty(c_status) ||
                    c_status.startsWith("E") || c_status.startsWith("U")) {
                // 358: table chosen, handled by TableActivity
                EventBus.getDefault().post(new EventMessage(358, tables.get(position)));
            } else {
                Toast.makeText(getActivity(), "只能转入在用或空闲台", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
