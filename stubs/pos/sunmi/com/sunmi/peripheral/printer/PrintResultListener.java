// Stand-in for the Sunmi built-in printer library, written from the app's calls.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/** Result of one printer call; the app subclasses it. */
public abstract class PrintResultListener {
    /** The call ran (true) or not. */
    public abstract void a(boolean isSuccess) throws RemoteException;
    /** A string result. */
    public abstract void a(String result) throws RemoteException;
    /** The service raised an exception. */
    public abstract void b(int code, String message) throws RemoteException;
    /** A print error with its code and message (out of paper is reported here). */
    public abstract void a(int code, String message) throws RemoteException;
}
