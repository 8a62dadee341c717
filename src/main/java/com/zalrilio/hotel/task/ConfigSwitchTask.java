package com.zalrilio.hotel.task;

import com.android.volley.Request;
import com.lib.volley.net.json.StringRequest;
import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.model.RequestParam;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.db.TaiUSP;

import java.util.Collections;
import java.util.List;

/**
 * Asks for the remote switch: POST {@code <address>/CONFIG}. Only a 2xx reply whose body is an
 * integer is stored, in the int preference config_switch, and counts as success; any other
 * reply (the restaurant server answers 404) or a network error leaves the preference as it is.
 */
public class ConfigSwitchTask extends TimeoutStringTask {

    public static final String PREF_CONFIG_SWITCH = "config_switch";

    private volatile StringRequest sent;

    @Override
    public String getUrl() {
        return OrderRequest.serverUrl("CONFIG");
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public List<RequestParam> getParams() {
        return Collections.emptyList();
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
        if (response != null) {
            try {
                int value = Integer.parseInt(response.trim());
                TaiUSP.getInstance().putPreferencesVal(PREF_CONFIG_SWITCH, value);
                return NetResponse.success(response, code);
            } catch (NumberFormatException ignored) {
                // not an integer: nothing is stored
            }
        }
        return NetResponse.failure(response, code);
    }

    @Override
    public NetResponse buildError(TaiUNetError error) {
        return NetResponse.error(error);
    }
}
