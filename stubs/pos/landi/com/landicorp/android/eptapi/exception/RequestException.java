// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException() {}
    public RequestException(String message) { super(message); }
}
