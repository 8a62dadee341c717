package com.zalrilio.hotel.task;

import com.android.volley.Request;
import com.lib.volley.net.json.StringRequest;
import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.model.RequestParam;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Submits a server command: POST {@code <address>/ORDER} with the form fields cusno, sign,
 * txt_params and time, where address is the preference SP_NET_SETTING_IP (scheme adjusted by
 * DataUtils.withPreferredScheme). The reply is a success when the HTTP status is 2xx and the body
 * contains RT=1; getData() is the body either way, getCode() the HTTP status or 100 when the
 * server could not be reached (also when no address is set).
 */
public class OrderRequest extends TimeoutStringTask {

    private String service = "ORDER";
    private final List<RequestParam> params = new ArrayList<>();
    private volatile StringRequest sent;

    /**
     * Selects the endpoint of the configured server (always "ORDER"); the scheme, http or https,
     * is the preferred one applied to the stored address.
     */
    public void toHttps(String service) {
        this.service = service;
    }

    /**
     * @param cusNo      company number
     * @param signSource cusNo + key + time; sent as its SignUtils.sign digest
     * @param body       the command string of DataUtils.encodeParams
     * @param time       the millisecond time used in signSource
     */
    public void setRequestArgs(String cusNo, String signSource, String body, String time) {
        params.clear();
        params.add(new RequestParam("cusno", cusNo));
        params.add(new RequestParam("sign", SignUtils.sign(signSource)));
        params.add(new RequestParam("txt_params", body));
        params.add(new RequestParam("time", time));
    }

    @Override
    public String getUrl() {
        return serverUrl(service);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public List<RequestParam> getParams() {
        return params;
    }

    @Override
    public Request<String> createRequest() {
        Request<String> request = super.createRequest();
        sent = request instanceof StringRequest ? (StringRequest) request : null;
        return request;
    }

    @Override
    public NetResponse buildResponse(String response) {
        int code = statusOf(sent);
        if (response != null && response.contains("RT=1")) {
            return NetResponse.success(response, code);
        }
        return NetResponse.failure(response, code);
    }

    @Override
    public NetResponse buildError(TaiUNetError error) {
        return NetResponse.error(error);
    }

    /**
     * {@code <address>/<service>}; with no address set this is not a usable URL, and the request
     * fails as a network error.
     */
    static String serverUrl(String service) {
        String address = DataUtils.withPreferredScheme(
                TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_IP", ""));
        if (address == null) {
            address = "";
        }
        address = address.trim();
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address + "/" + service;
    }

    /** HTTP status of a delivered reply; Volley delivers only 2xx replies as responses. */
    static int statusOf(StringRequest request) {
        int status = request != null ? request.getStatusCode() : 0;
        return status != 0 ? status : 200;
    }
}
