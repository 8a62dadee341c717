/*
 * Lets the user send a kitchen notification for one table, either by tapping a state tag in a flow
 * layout or by typing a free-text message. Call showTable to open it. It calls show() first, so
 * onCreate inflates the layout and runs initViews before bindTable fills the title and builds the
 * tag list. A tag click and a send with non-empty text both post EventMessage code 357 with a
 * KVSBeginInfo on the default EventBus, then dismiss the dialog. The info's type field is what
 * tells the two kinds of notification apart.
 */
package com.zalrilio.hotel.view;

import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.bizInfo.KVSBeginInfo;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.view.flowlayout.FlowTagAdapter;
import com.zalrilio.hotel.view.flowlayout.TaiUFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class NotifyKvsDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the tag grid; bindTable replaces its adapter and click listener each time it runs.
     */
    private TaiUFlowLayout contentLayout;
    /**
     * Shows the table name, and the send handler reads this text back as the message's table, so
     * it must be bound before a message is sent.
     */
    private TextView titleView;
    private View sendLayout;
    /**
     * Kept for the toast in the send handler and the LayoutInflater in the tag adapter.
     */
    private Context context;
    private EditText msgEdit;

    public NotifyKvsDialog(Context ctx) {
        super(ctx, R.style.dialog_custom);
        this.context = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notify_kvs_layout);
        initViews();
        if (getWindow() != null) {
            Display d = getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            Point point = new Point();
            d.getSize(point);
            // The dialog is 88% of the screen width, truncated to an int; for example a 1080 px
            // wide display gives (int) 950.4 = 950 px.
            params.width = (int) (point.x * 0.88);
            // ADJUST_PAN moves the window so the focused message field stays visible when the soft
            // keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The attributes object was changed in place, so it has to be set back for the new
            // width to apply.
            getWindow().setAttributes(params);
        }
    }

    /**
     * Runs from onCreate, so the fields it assigns stay null until the dialog has been shown once.
     * The close view uses this dialog's own onClick, which only dismisses.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_cdialog_title);
        ((TextView) findViewById(R.id.tv_cdialog_close)).setOnClickListener(this);
        contentLayout = (TaiUFlowLayout) findViewById(R.id.fl_content);
        sendLayout = findViewById(R.id.rl_send);
        msgEdit = (EditText) findViewById(R.id.et_msg);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only checks for null or zero length, so a message made only of
                // spaces passes and is sent.
                if (TextUtils.isEmpty(msgEdit.getText().toString())) {
                    Toast.makeText(context, "请输入消息内容", Toast.LENGTH_SHORT).show();
                } else {
                    KVSBeginInfo info = new KVSBeginInfo();
                    // The table name is read from the title view, not from a stored table, so a
                    // blank title sends an empty table.
                    info.table = titleView.getText().toString();
                    info.type = "kvssendmsg";
                    info.typeName = "消息";
                    info.msg = msgEdit.getText().toString();
                    // This is the same event code the tag clicks use; the receiver tells a message
                    // apart by type "kvssendmsg" and reads the text from msg.
                    EventBus.getDefault().post(new EventMessage(357, info));
                    dismiss();
                }
            }
        });
    }

    /**
     * The tr_table argument must be non-null. show() has to come before bindTable, because
     * titleView and contentLayout only exist once onCreate has run.
     */
    public void showTable(Tr_table tr_table) {
        show();
        bindTable(tr_table.c_table);
    }

    @Override
    public void onClick(View view) {
        // Only the close view is registered with this listener, so every click here just
        // dismisses.
        dismiss();
    }

    /**
     * Builds the tags in a fixed order. Six built-in entries come first, with a hidden spacer at
     * index 2. Then come up to eight custom entries, each added only if its sysdata flag is true,
     * in order 1 to 8. For example, if only flags 2 and 5 are on, the list has 8 entries, and
     * kvscustomy and kvscustomi sit at indexes 6 and 7.
     */
    private void bindTable(String tableName) {
        // A null or empty name leaves the title blank, while the entries below still carry the raw
        // tableName, which may be null.
        if (!TextUtils.isEmpty(tableName)) {
            titleView.setText(tableName);
        } else {
            titleView.setText("");
        }
        DaoTrSysdata daoTrSysdata = new DaoTrSysdata();
        final List<KVSBeginInfo> kvsList = new ArrayList<>();
        KVSBeginInfo beginInfo = new KVSBeginInfo();
        beginInfo.table = tableName;
        beginInfo.type = "kvsbegin";
        beginInfo.typeName = "起菜";
        kvsList.add(beginInfo);

        beginInfo = new KVSBeginInfo();
        beginInfo.table = tableName;
        beginInfo.type = "kvsend";
        beginInfo.typeName = "菜上齐";
        kvsList.add(beginInfo);

        // This is a spacer entry: getView hides its text and the click listener ignores it, so it
        // only fills a slot in the grid.
        beginInfo = new KVSBeginInfo();
        beginInfo.table = tableName;
        beginInfo.type = "empty";
        beginInfo.typeName = " ";
        kvsList.add(beginInfo);

        beginInfo = new KVSBeginInfo();
        beginInfo.table = tableName;
        beginInfo.type = "kvshurry";
        beginInfo.typeName = "加急";
        kvsList.add(beginInfo);

        beginInfo = new KVSBeginInfo();
        beginInfo.table = tableName;
        beginInfo.type = "kvspause";
        beginInfo.typeName = "暂停菜";
        kvsList.add(beginInfo);

        beginInfo = new KVSBeginInfo();
        beginInfo.table = tableName;
        beginInfo.type = "kvsresume";
        beginInfo.typeName = "恢复菜";
        kvsList.add(beginInfo);


        // All eight flags are read first; each custom entry below then uses its own flag to decide
        // whether it is added.
        boolean isSupport1 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态1");
        boolean isSupport2 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态2");
        boolean isSupport3 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态3");
        boolean isSupport4 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态4");
        boolean isSupport5 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态5");
        boolean isSupport6 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态6");
        boolean isSupport7 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态7");
        boolean isSupport8 = daoTrSysdata.queryIsSupportNotigyKVS("KVS启用自定义状态8");

        if (isSupport1) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            // The type suffixes run x, y, z, h, i, j, k, l for custom states 1 to 8. The label
            // shown is whatever querySystemCValue returns for the matching name key.
            beginInfo.type = "kvscustomx";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态1名称");
            kvsList.add(beginInfo);
        }
        if (isSupport2) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustomy";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态2名称");
            kvsList.add(beginInfo);
        }
        if (isSupport3) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustomz";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态3名称");
            kvsList.add(beginInfo);
        }
        if (isSupport4) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustomh";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态4名称");
            kvsList.add(beginInfo);
        }
        if (isSupport5) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustomi";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态5名称");
            kvsList.add(beginInfo);
        }
        if (isSupport6) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustomj";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态6名称");
            kvsList.add(beginInfo);
        }
        if (isSupport7) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustomk";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态7名称");
            kvsList.add(beginInfo);
        }
        if (isSupport8) {
            beginInfo = new KVSBeginInfo();
            beginInfo.table = tableName;
            beginInfo.type = "kvscustoml";
            beginInfo.typeName = daoTrSysdata.querySystemCValue("KVS启用自定义状态8名称");
            kvsList.add(beginInfo);
        }
        // The adapter captures the final kvsList, so positions in getView and onItemClick index
        // the same list that was built above.
        contentLayout.setAdapter(new FlowTagAdapter(kvsList) {
            @Override
            public View getView(int position) {
                // Each position inflates a new item view with no parent.
                View view = LayoutInflater.from(context).inflate(R.layout.flow_grid_item, null);
                TextView tvTag = (TextView) view.findViewById(R.id.tv_attr_tag);
                tvTag.setText(kvsList.get(position).typeName);
                // Only the text view inside the item is hidden for the spacer; the item view
                // itself is still returned to the layout.
                if ("empty".equals(kvsList.get(position).type)) {
                    tvTag.setVisibility(View.GONE);
                } else {
                    tvTag.setVisibility(View.VISIBLE);
                }
                return view;
            }
        });
        contentLayout.setOnItemClickListener(new TaiUFlowLayout.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // A tap on the spacer returns early, posts nothing and leaves the dialog open.
                if ("empty".equals(kvsList.get(position).type)) {
                    return;
                }
                // The tapped list entry itself is the event payload, carrying its type, label and
                // table name.
                EventBus.getDefault().post(new EventMessage(357, kvsList.get(position)));
                dismiss();
            }
        });
    }
}
