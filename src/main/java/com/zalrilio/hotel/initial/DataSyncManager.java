/*
 * startSync drives the whole run on the calling thread. It calls exchange for DOWNVER and then for
 * each changed table's DOWNTB. exchange submits the command, polls for its answer, and waits for
 * every network reply through await. Table replies are split by rows, converted row by row in
 * toModel (with col padding short rows) and stored by replaceTable. Every failure goes through
 * fail, which chooses the event, and ends the run at once, so any remaining tables wait for the
 * next sync.
 */
package com.zalrilio.hotel.initial;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBclass;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCatadd;
import com.zalrilio.hotel.db.dao.DaoTrCataprom;
import com.zalrilio.hotel.db.dao.DaoTrClass;
import com.zalrilio.hotel.db.dao.DaoTrCook;
import com.zalrilio.hotel.db.dao.DaoTrCustype;
import com.zalrilio.hotel.db.dao.DaoTrDept;
import com.zalrilio.hotel.db.dao.DaoTrDescback;
import com.zalrilio.hotel.db.dao.DaoTrDistype;
import com.zalrilio.hotel.db.dao.DaoTrGiveCommentTable;
import com.zalrilio.hotel.db.dao.DaoTrKitroom;
import com.zalrilio.hotel.db.dao.DaoTrPaymethod;
import com.zalrilio.hotel.db.dao.DaoTrServ;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.dao.DaoTrStdmnclass;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.dao.DaoTrUser;
import com.zalrilio.hotel.db.dao.DaoTrVer;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_bclass;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.db.model.Tr_cataend;
import com.zalrilio.hotel.db.model.Tr_cataprom;
import com.zalrilio.hotel.db.model.Tr_class;
import com.zalrilio.hotel.db.model.Tr_cook;
import com.zalrilio.hotel.db.model.Tr_custype;
import com.zalrilio.hotel.db.model.Tr_dept;
import com.zalrilio.hotel.db.model.Tr_descback;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.db.model.Tr_give_comment;
import com.zalrilio.hotel.db.model.Tr_kitroom;
import com.zalrilio.hotel.db.model.Tr_paymethod;
import com.zalrilio.hotel.db.model.Tr_serv;
import com.zalrilio.hotel.db.model.Tr_stddetail;
import com.zalrilio.hotel.db.model.Tr_stdmn_class;
import com.zalrilio.hotel.db.model.Tr_sysdata;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.db.model.Tr_ver;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.OrderRequest;
import com.zalrilio.hotel.task.ReadReqTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

/**
 * Downloads the master data: DOWNVER lists each master table with its version, and every table
 * whose version differs from the local tr_ver is fetched with DOWNTB, replaced through its Dao and
 * its version recorded. Runs on a worker thread (InitialService) and waits there for each reply,
 * which the network client delivers on the main thread. Reports with events: 323 progress text,
 * 308 server error text, 344 no connection; at the end 256 (go to login) or, for the manual update
 * from the side menu, 359 (reload the tables). With no server address set it posts 256 at once.
 */
public class DataSyncManager {

    private final boolean updateDataFrom;
    /**
     * cusNo and signKey are read once here, so preference changes made during a sync do not apply
     * to it.
     */
    private final String cusNo;
    private final String signKey;

    /**
     * @param updateDataFrom true for the manual update from the main screen's side menu
     */
    public DataSyncManager(boolean updateDataFrom) {
        this.updateDataFrom = updateDataFrom;
        this.cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "");
        this.signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "");
    }

    public void startSync() {
        if (TextUtils.isEmpty(TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_IP", ""))) {
            post(256, null);
            return;
        }
        post(323, "正在获取数据版本……");
        // A null reply means exchange has already posted 344 or 308, so returning here ends the
        // sync with no completion event.
        String reply = exchange("DOWNVER", new HashMap<String, String>());
        if (reply == null) {
            return;
        }
        // Local versions keyed by table name; a table missing here counts as changed.
        Map<String, String> localVersions = new HashMap<>();
        List<Tr_ver> versions = new DaoTrVer().queryAll();
        if (versions != null) {
            for (Tr_ver ver : versions) {
                localVersions.put(ver.getC_table(), ver.getC_ver());
            }
        }
        List<List<String>> serverVersions = rows(reply);
        // index counts every server row, skipped ones included, so the progress text shows the
        // row's position in the server list: with 20 rows where only the third differs, the single
        // message reads 3/20.
        int index = 0;
        for (List<String> row : serverVersions) {
            index++;
            // Each row needs at least two columns: the name, then the version.
            String table = row.get(0);
            String version = row.get(1);
            // A table is skipped only when it is known locally with an equal version;
            // TextUtils.equals also treats two nulls as equal.
            if (localVersions.containsKey(table) && TextUtils.equals(version, localVersions.get(table))) {
                continue;
            }
            post(323, "正在下载数据（" + index + "/" + serverVersions.size() + "）：" + table);
            Map<String, String> params = new HashMap<>();
            params.put("TABLE", table);
            String data = exchange("DOWNTB", params);
            // Stops at the first failed download; tables already replaced keep their new versions,
            // and the rest are tried again on the next sync.
            if (data == null) {
                return;
            }
            // The version is cleared first, so a table whose replacement is cut short is fetched
            // again next time.
            DaoTrVer daoTrVer = new DaoTrVer();
            daoTrVer.updateTableVersion(table);
            // A name replaceTable does not recognise is only logged, and the version steps below
            // still run for it.
            replaceTable(table, rows(data));
            // Whether the table was in localVersions before this sync decides between updating its
            // tr_ver row and inserting a new one.
            if (localVersions.containsKey(table)) {
                daoTrVer.updateTableByVersion(table, version);
            } else {
                daoTrVer.insert(new Tr_ver(table, version));
            }
        }
        post(323, "数据同步完成");
        post(updateDataFrom ? 359 : 256, null);
    }

    /** Data rows of a table reply, in order. */
    private static List<List<String>> rows(String reply) {
        // parseTable keys rows in arrival order; the keys are dropped and the values kept in that
        // order. A null parse becomes an empty list, so a reply with no rows updates nothing.
        LinkedHashMap<String, List<String>> table = DataUtils.parseTable(reply);
        return table == null ? new ArrayList<List<String>>() : new ArrayList<>(table.values());
    }

    /** Deletes the local rows of a master table and stores the downloaded ones. */
    private void replaceTable(String table, List<List<String>> rows) {
        // Every row is converted before anything is deleted, so an exception during conversion
        // leaves the local table as it was.
        List<Object> list = new ArrayList<>();
        for (List<String> r : rows) {
            list.add(toModel(table, r));
        }
        // Each case runs delete and then addBatchTask with the converted list, so the table ends
        // up holding only the downloaded rows; an empty download leaves it empty.
        switch (table) {
            case "tr_user": { DaoTrUser dao = new DaoTrUser(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_table": { DaoTrTable dao = new DaoTrTable(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_dept": { DaoTrDept dao = new DaoTrDept(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_bclass": { DaoTrBclass dao = new DaoTrBclass(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_class": { DaoTrClass dao = new DaoTrClass(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_cata": { DaoTrCata dao = new DaoTrCata(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_cataadd": { DaoTrCatadd dao = new DaoTrCatadd(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_cataprom": { DaoTrCataprom dao = new DaoTrCataprom(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_cataend": { DaoTrcataend dao = new DaoTrcataend(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_cook": { DaoTrCook dao = new DaoTrCook(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_stddetail": { DaoTrStddetail dao = new DaoTrStddetail(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_stdmn_class": { DaoTrStdmnclass dao = new DaoTrStdmnclass(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_paymethod": { DaoTrPaymethod dao = new DaoTrPaymethod(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_givecomment": { DaoTrGiveCommentTable dao = new DaoTrGiveCommentTable(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_custype": { DaoTrCustype dao = new DaoTrCustype(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_descback": { DaoTrDescback dao = new DaoTrDescback(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_distype": { DaoTrDistype dao = new DaoTrDistype(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_kitroom": { DaoTrKitroom dao = new DaoTrKitroom(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_serv": { DaoTrServ dao = new DaoTrServ(); dao.delete(); dao.addBatchTask(list); break; }
            case "tr_sysdata": { DaoTrSysdata dao = new DaoTrSysdata(); dao.delete(); dao.addBatchTask(list); break; }
            default:
                LogUtils.error("DataSyncManager", "unknown table " + table);
        }
    }

    /** One row in the column order of the server's table (protocol.md B 3.3). */
    private static Object toModel(String table, List<String> r) {
        // Models built from the full row read their own columns; the others get fixed positions
        // through col. For tr_dept, a two-column row ["A","B"] yields ("A","B","").
        switch (table) {
            case "tr_user": return new Tr_user(r);
            case "tr_table": return new Tr_table(r);
            case "tr_dept": return new Tr_dept(col(r, 0), col(r, 1), col(r, 2));
            case "tr_bclass": return new Tr_bclass(r);
            case "tr_class": return new Tr_class(r);
            case "tr_cata": return new Tr_cata(r);
            case "tr_cataadd": return new Tr_cataadd(r);
            case "tr_cataprom": return new Tr_cataprom(r);
            case "tr_cataend": return new Tr_cataend(col(r, 0), col(r, 1));
            case "tr_cook": return new Tr_cook(r);
            case "tr_stddetail": return new Tr_stddetail(r);
            case "tr_stdmn_class": return new Tr_stdmn_class(col(r, 0), col(r, 1), col(r, 2), col(r, 3), col(r, 4), col(r, 5));
            case "tr_paymethod": return new Tr_paymethod(r);
            case "tr_givecomment": return new Tr_give_comment(r);
            case "tr_custype": return new Tr_custype(col(r, 0), col(r, 1));
            case "tr_descback": return new Tr_descback(col(r, 0), col(r, 1));
            case "tr_distype": return new Tr_distype(col(r, 0), col(r, 1), col(r, 2), col(r, 3));
            case "tr_kitroom": return new Tr_kitroom(col(r, 0), col(r, 1));
            case "tr_serv": return new Tr_serv(col(r, 0), col(r, 1), col(r, 2));
            case "tr_sysdata": return new Tr_sysdata(col(r, 0), col(r, 1));
            // Unknown names give null, and replaceTable's default branch stores nothing, so these
            // nulls are never inserted.
            default: return null;
        }
    }

    private static String col(List<String> row, int i) {
        // Pads short rows: a missing column reads as an empty string instead of throwing.
        return i < row.size() ? row.get(i) : "";
    }

    /**
     * Submits a command and polls for its reply (24 polls, 300 ms apart). Returns the reply, or
     * null after posting 344 (no connection, no reply in time) or 308 (the server's refusal).
     */
    private String exchange(String cmd, Map<String, String> params) {
        // The shared fields are written into the caller's map, which therefore changes; a caller
        // key with the same name is overwritten.
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(TaiUApplication.getInstance()));
        params.put("VERCODE", AppInfoUtils.getVersionCode(TaiUApplication.getInstance()) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(TaiUApplication.getInstance(), false));
        // One timestamp feeds both the signature string and its own argument, so the two agree.
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams(cmd, params), timestamp);
        NetResponse response = await(orderRequest);
        // A failed submission goes through fail, which posts 344 or 308 and returns null.
        if (!response.isSuccess()) {
            return fail(response);
        }
        // The submission's reply carries the SSID that each poll asks for.
        String ssid = DataUtils.parseParams((String) response.getData()).get("SSID");
        // Each poll sleeps 300 ms first, so 24 not-ready polls take at least 7.2 s before 344 is
        // posted.
        for (int i = 0; i < 24; i++) {
            SystemClock.sleep(300);
            ReadReqTask readReqTask = new ReadReqTask();
            readReqTask.setPriority(2);
            readReqTask.setParams(cusNo, ssid, "utf-8", "TU");
            response = await(readReqTask);
            if (response.isSuccess()) {
                return (String) response.getData();
            }
            String data = (String) response.getData();
            // A reply without RT is not ready yet; one with RT=0 is the server's answer.
            if (response.getCode() == 100 || !TextUtils.isEmpty(DataUtils.parseParams(data == null ? "" : data).get("RT"))) {
                return fail(response);
            }
        }
        // Reached when all 24 polls came back not ready; this is reported the same way as no
        // connection.
        post(344, null);
        return null;
    }

    private String fail(NetResponse response) {
        String data = (String) response.getData();
        String err = TextUtils.isEmpty(data) ? null : DataUtils.parseErrorCode(data);
        // Code 100, or no error text in the data, is reported as no connection (344); otherwise
        // the server's error text goes out with 308. An interrupted await, for example, gives code
        // 100 and so 344.
        if (response.getCode() == 100 || TextUtils.isEmpty(err)) {
            post(344, null);
        } else {
            post(308, err);
        }
        return null;
    }

    /** Runs a request and waits on this thread for the reply the main thread delivers. */
    private static NetResponse await(NetTask<String> task) {
        // The latch blocks this worker thread until the listener, run on the main thread, has
        // stored the reply; called on the main thread, the wait would block the very thread that
        // must deliver it.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result; countDown happening
        // before await returns makes that write visible here.
        final NetResponse[] result = new NetResponse[1];
        task.setResponseListener(new NetTask.ResponseListener() {
            @Override
            public <T> void onResponse(NetTask<T> t, NetResponse response) {
                result[0] = response;
                latch.countDown();
            }
        });
        task.execute();
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports code 100, which fail treats as no
            // connection.
            Thread.currentThread().interrupt();
            return NetResponse.failure("", 100);
        }
        return result[0];
    }

    private static void post(int id, Object data) {
        EventBus.getDefault().post(new EventMessage(id, data));
    }
}
