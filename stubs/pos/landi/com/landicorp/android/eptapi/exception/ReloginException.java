// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {
    public ReloginException() {}
    public ReloginException(String message) { super(message); }
}
