/*
 * Sends an OrderRequest and polls with ReadReqTask against a StubServer started for each test,
 * whose address is written to the SP_NET_SETTING_IP preference. A correct key yields an SSID that
 * the poll turns into a reply. A wrong key still gets HTTP 200, but the body carries RT=0 and an
 * error code, so the task reports failure. An empty address fails with code 100.
 */
package com.lib.volley.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.task.OrderRequest;
import com.zalrilio.hotel.task.ReadReqTask;
import com.zalrilio.hotel.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import restaurant.server.StubServer;

/** Submit and poll through NetClient (Volley over OkHttp) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderRequestTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_IP", server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void submitThenPoll() throws Exception {
        NetResponse submit = run(order(StubServer.KEY));
        assertTrue(submit.isSuccess());
        assertEquals(200, submit.getCode());
        // The submit answer is parsed as parameters, and its SSID is what the poll asks about.
        String ssid = DataUtils.parseParams((String) submit.getData()).get("SSID");
        assertNotNull(ssid);

        ReadReqTask poll = new ReadReqTask();
        poll.setParams(StubServer.CUSNO, ssid, "utf-8", "TU");
        NetResponse reply = run(poll);
        assertTrue(reply.isSuccess());
        assertTrue(((String) reply.getData()).startsWith("VIEWTB_B:"));
    }

    @Test
    public void wrongSignIsRefused() throws Exception {
        NetResponse submit = run(order("wrong-key"));
        assertFalse(submit.isSuccess());
        assertEquals(200, submit.getCode());
        String body = (String) submit.getData();
        assertTrue(body.contains("RT=0"));
        assertFalse(DataUtils.parseErrorCode(body).isEmpty());
    }

    @Test
    public void noAddressIsNetworkError() throws Exception {
        // With an empty address the task answers with code 100 rather than a server's 200.
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_IP", "");
        NetResponse submit = run(order(StubServer.KEY));
        assertFalse(submit.isSuccess());
        assertEquals(100, submit.getCode());
    }

    private static OrderRequest order(String key) {
        Map<String, String> args = new HashMap<>();
        args.put("DEPT", "");
        args.put("CL", "0000");
        String time = String.valueOf(System.currentTimeMillis());
        OrderRequest request = new OrderRequest();
        request.toHttps("ORDER");
        // The second argument joins customer number, key and time, so the key is the only part
        // wrongSignIsRefused changes.
        request.setRequestArgs(StubServer.CUSNO, StubServer.CUSNO + key + time,
                DataUtils.encodeParams("VIEWTB", args), time);
        return request;
    }

    private static NetResponse run(NetTask<String> task) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the response back.
        final NetResponse[] result = new NetResponse[1];
        task.setResponseListener(new NetTask.ResponseListener() {
            @Override
            public <T> void onResponse(NetTask<T> t, NetResponse response) {
                result[0] = response;
            }
        });
        task.execute();
        long deadline = System.currentTimeMillis() + 15000;
        // Idling the main looper runs callbacks posted to the main thread, and the short sleep
        // gives other threads time. After 15 s the assertion below fails with "no reply in time".
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply in time", result[0]);
        return result[0];
    }
}
