package com.zalrilio.hotel.task;

import com.android.volley.Request;
import com.lib.volley.net.json.StringRequest;
import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.model.RequestParam;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.TimeoutStringTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the reply of a submitted command: POST {@code <address>/READ} with the form fields cusno,
 * ssid, charset and type. Success when the HTTP status is 2xx and the body contains RT=1;
 * getData() is the body either way, getCode() the HTTP status or 100 for a network error.
 */
public class ReadReqTask extends TimeoutStringTask {

    private final List<RequestParam> params = new ArrayList<>();
    private volatile StringRequest sent;

    /**
     * @param cusNo   company number
     * @param ssid    the SSID of the submit reply
     * @param charset charset wanted for the reply ("utf-8")
     * @param type    client type ("TU")
     */
    public void setParams(String cusNo, String ssid, String charset, String type) {
        params.clear();
        params.add(new RequestParam("cusno", cusNo));
        params.add(new RequestParam("ssid", ssid));
        params.add(new RequestParam("charset", charset));
        params.add(new RequestParam("type", type));
    }

    @Override
    public String getUrl() {
        return OrderRequest.serverUrl("READ");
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
        int code = OrderRequest.statusOf(sent);
        if (response != null && response.contains("RT=1")) {
            return NetResponse.success(response, code);
        }
        return NetResponse.failure(response, code);
    }

    @Override
    public NetResponse buildError(TaiUNetError error) {
        return NetResponse.error(error);
    }
}
