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
 * Asks for the newest app version: POST {@code <address>/VERSION} with the field ver (the
 * installed version code). The reply is the update XML; success iff the HTTP status is 2xx.
 */
public class VersionCheckRequest extends TimeoutStringTask {

    private int version;
    private volatile StringRequest sent;

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String getUrl() {
        return OrderRequest.serverUrl("VERSION");
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public List<RequestParam> getParams() {
        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("ver", String.valueOf(version)));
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
        return NetResponse.success(response, OrderRequest.statusOf(sent));
    }

    @Override
    public NetResponse buildError(TaiUNetError error) {
        return NetResponse.error(error);
    }
}
