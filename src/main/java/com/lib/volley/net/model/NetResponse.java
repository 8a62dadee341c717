package com.lib.volley.net.model;

/**
 * The one result a task delivers. getData() is the reply body (a String for the string tasks),
 * on success and on failure alike; getCode() is the HTTP status, or TaiUNetError.NETWORK_ERROR
 * (100) when there was no connection or the request timed out.
 */
public class NetResponse {

    private final boolean success;
    private final Object data;
    private final int code;

    private NetResponse(boolean success, Object data, int code) {
        this.success = success;
        this.data = data;
        this.code = code;
    }

    public static NetResponse success(Object data, int code) {
        return new NetResponse(true, data, code);
    }

    public static NetResponse failure(Object data, int code) {
        return new NetResponse(false, data, code);
    }

    /**
     * A failed response carrying the error's code and, as data, the body the server sent with it
     * ("" when there was none).
     */
    public static NetResponse error(TaiUNetError error) {
        if (error == null) {
            return new NetResponse(false, "", TaiUNetError.NETWORK_ERROR);
        }
        return new NetResponse(false, error.getBody(), error.getCode());
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
