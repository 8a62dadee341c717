/*
 * Base for String tasks whose timeout can be changed per task: subclasses give url, method and
 * parameters, and createRequest builds a StringRequest carrying getTimeout and NetTask's shared
 * listeners. Retries and redirects re-enter through those listeners. Since a retry calls
 * createRequest again, it reads the timeout current at that moment.
 */
package com.lib.volley.net.task;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lib.volley.net.NetClient;
import com.lib.volley.net.NetLog;
import com.lib.volley.net.json.StringRequest;
import com.lib.volley.net.model.RequestParam;
import com.lib.volley.net.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public abstract class TimeoutStringTask extends NetTask<String> {

    /**
     * Milliseconds passed to each StringRequest this task creates; 20000 unless setTimeout is
     * called before execute.
     */
    private int timeoutMs = 20000;

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * The redirect request uses the five-argument constructor, so timeoutMs is not applied to it,
     * nor are the task's headers or content type; it is method 0 (Volley's GET) with an empty body
     * and caching off.
     */
    @Override
    protected boolean handleRedirect(String location) {
        NetLog.debug("TaiUStringTask", "Location: " + location);
        StringRequest redirect = new StringRequest(0, location, "",
                getSuccessListener(), getErrorListener());
        NetClient.getInstance().addRequest(redirect, this, false);
        return true;
    }

    @Override
    protected void onRetry(int retryCount, Request<String> request) {
        super.onRetry(retryCount, request);
        NetLog.warn("TaiUStringTask", "Retry --- " + retryCount + " , " + request.toString());
    }

    @Override
    public Request<String> createRequest() {
        int method = getMethod();
        String url = getUrl();
        // An empty url yields null, which execute logs without starting the task and a retry
        // treats as a final error.
        if (TextUtils.isEmpty(url)) {
            NetLog.error("getRequest", "url is empty.");
            return null;
        }
        if(this.shouldUseHttps()){
            url = toHttps(url);
        }
        String requestBody = getBody();
        StringRequest request = new StringRequest(
                method,
                url,
                requestBody,
                getSuccessListener(),
                getErrorListener(),
                getTimeout()
        );

        request.setHeaders(getHeaders());
        request.setContentType(this.getContentType());

        // Method 0 is logged as get and every other code as post, followed by the url and the
        // encoded body.
        StringBuilder sb = new StringBuilder();
        if (method == 0) {
            sb.append("get");
        } else {
            sb.append("post");
        }
        sb.append(" : ").append(url).append("\n");
        sb.append("request body : ");
        sb.append(requestBody);
        //显示网络请求内容
        NetLog.info("TaiUStringTask", sb.toString());
        return request;
    }

    private String toHttps(String url){
        String type = UrlUtils.getScheme(url);
        if(TextUtils.isEmpty(type)){
            return url;
        }
        if(type.equals("http")){
            return "https" + url.substring(type.length());
        }else{
            return url;
        }
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public abstract String getUrl();

    public String getBody() {
        return encodeParams(getParams());
    }

    /**
     * @return 请求参数
     */
    public abstract List<RequestParam> getParams();

    /**
     * @return 请求类型
     */
    public abstract int getMethod();

    protected boolean shouldUseHttps(){
        return false;
    }

    /**
     * Values are URL-encoded as UTF-8 but names are not, and & goes only between pairs. Example:
     * a=x y, b=null gives a=x+y&b=; on encoding failure the raw value is used.
     */
    private static String encodeParams(List<RequestParam> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        final int size = params.size();
        for (int i = 0; i < size; ++i) {
            final RequestParam param = params.get(i);
            String value = param.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "";
            } else {
                try {
                    value = URLEncoder.encode(value, NetTask.REQUEST_PARAMS_ENCODING);
                } catch (UnsupportedEncodingException e) {
                    NetLog.debug("buildRequestBody", e);
                    value = param.getValue();
                }
            }
            sb.append(param.getName());
            sb.append('=');
            sb.append(value);
            if (i < size - 1) {
                sb.append('&');
            }
        }
        return sb.toString();
    }
}
