/*
 * Carries printer callbacks across a Binder boundary in both directions. A caller holding a remote
 * IBinder gets a Proxy from Stub.asInterface. Each Proxy method packs its arguments into a Parcel
 * behind an interface token and sends it one-way with a fixed transaction code. On the receiving
 * side, a Stub subclass gets onTransact, which checks the token, reads the arguments back in the
 * same order and calls the matching abstract method. The token string, the four codes and the
 * argument order form the contract both sides must share for a call to reach the right method.
 */
package com.sunmi.peripheral.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 回调接口对象
 * <p>Callback interface object</p>
 */
public interface PrinterCallback extends IInterface {

    /**
     * 运行结果
     * <p>Run result</p>
     */
    void onRunResult(boolean startState) throws RemoteException;

    /**
     * 返回字符串
     * <p>Returns a string</p>
     *
     * @param result string
     */
    void onReturnString(String result) throws RemoteException;

    /**
     * 发生错误时回调
     * <p>Callback when an error occurs</p>
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     *                  <p>Error message</p>
     */
    void onError(int errorCode, String errorMsg) throws RemoteException;

    /**
     * 发生异常时回调
     * <p>Callback when an exception occurs</p>
     */
    void onRaiseException(int flag, String msg) throws RemoteException;

    abstract class Stub extends Binder implements PrinterCallback {
        /**
         * Interface token that onTransact checks and returns for INTERFACE_TRANSACTION. The Proxy
         * writes the same literal, so changing one copy without the others makes every incoming
         * call fail enforceInterface.
         */
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ICallback";
        /**
         * These codes must be equal on the sending and receiving sides; renumbering only one side
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_onRunResult = 1;
        static final int TRANSACTION_onReturnString = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onRaiseException = 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface given this Stub's own binder in the same process returns the object
            // itself rather than a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 根据 IBinder 返回所需接口类型
         */
        public static PrinterCallback asInterface(IBinder obj) {
            // A null binder yields a null callback rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local match is used directly and skips parceling; any other binder, such as
                // one from another process, is wrapped in a Proxy that sends transactions to it.
                return (iin != null && iin instanceof PrinterCallback) ? (PrinterCallback) iin : new Stub.Proxy(obj);
            }
        }

        /**
         * 接收消息  根据方法编码解析事务
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onRunResult:
                    // Each case checks the token first, and enforceInterface throws if the parcel
                    // was written for a different interface.
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int: any nonzero value reads as true, which
                    // matches the 1 or 0 the Proxy writes.
                    this.onRunResult(data.readInt() != 0);
                    // Returning true marks the code as handled. No reply is written because the
                    // callers send these calls one-way.
                    return true;
                case TRANSACTION_onReturnString:
                    data.enforceInterface(DESCRIPTOR);
                    this.onReturnString(data.readString());
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readInt(), data.readString());
                    return true;
                case TRANSACTION_onRaiseException:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRaiseException(data.readInt(), data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query with the token, so the peer can learn
                    // which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements PrinterCallback {
            /**
             * Binder of the receiving side; every call is forwarded to it, and asBinder hands it
             * back.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * 运行结果
             * <p>Run result</p>
             */
            @Override
            public void onRunResult(boolean startState) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Same literal as DESCRIPTOR; if it differs, the receiving Stub rejects the
                    // call.
                    data.writeInterfaceToken("woyou.aidlservice.jiuiv5.ICallback");
                    data.writeInt(startState ? 1 : 0);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // callback to run on the other side.
                    this.remote.transact(Stub.TRANSACTION_onRunResult, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel even when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            /**
             * 返回字符串
             * <p>Returns a string</p>
             *
             * @param result string
             */
            @Override
            public void onReturnString(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("woyou.aidlservice.jiuiv5.ICallback");
                    data.writeString(result);
                    this.remote.transact(Stub.TRANSACTION_onReturnString, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * 发生错误时回调
             * <p>Callback when an error occurs</p>
             *
             * @param errorCode 错误码
             * @param errorMsg  错误信息
             *                  <p>Error message</p>
             */
            @Override
            public void onError(int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("woyou.aidlservice.jiuiv5.ICallback");
                    // Written as int then string, the order in which onTransact reads them back;
                    // swapping the writes would corrupt both values.
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    this.remote.transact(Stub.TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * 发生异常时回调
             * <p>Callback when an exception occurs</p>
             */
            @Override
            public void onRaiseException(int flag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("woyou.aidlservice.jiuiv5.ICallback");
                    data.writeInt(flag);
                    data.writeString(msg);
                    this.remote.transact(Stub.TRANSACTION_onRaiseException, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
