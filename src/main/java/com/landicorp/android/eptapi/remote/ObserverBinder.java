/*
 * Binder the service calls back into. Each incoming transaction carries an observer code as its
 * first int, and the rest of the payload is copied to every AsyncRemoteCall registered under that
 * code. Listeners are kept in one list per code with no duplicates, and all access locks the map.
 * Transaction code 256 is treated as a forced quit and passed to the RemoteControl.
 */
package com.landicorp.android.eptapi.remote;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.eptapi.async.AsyncRemoteCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

class ObserverBinder extends Binder {

	private HashMap<Integer, LinkedList<AsyncRemoteCall>> listeners
		= new HashMap<Integer, LinkedList<AsyncRemoteCall>>();

	private RemoteControl control = null;

	public void setControl(RemoteControl control) {
		this.control = control;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Code 256 skips listener dispatch entirely and calls forceQuit before the default
		// handling.
		if (code == 256 && this.control != null) {
			control.forceQuit();
			return super.onTransact(code, data, reply, flags);
		}
		Log.i("ObsserverBinder", "------------------RECEIVED-----------[" + code + "]");
		boolean result = false;
		synchronized (listeners) {
			int obsCode = data.readInt();
			
			Log.i("ObserverCode", "code[" + obsCode + "]");
			
			LinkedList<AsyncRemoteCall> ls = listeners.get(obsCode);
			if (ls != null && !ls.isEmpty()) {
				Log.i("ObsserverBinder", "------------------LISTENER IS OK--------------");
				for (AsyncRemoteCall l : ls) {
					if (l != null) {
						Parcel data2 = Parcel.obtain();
						// Each listener gets its own copy of the bytes after the observer code,
						// rewound to 0, since dispatch recycles the parcel it is given.
						data2.appendFrom(data, data.dataPosition(), data.dataSize() - data.dataPosition());
						data2.setDataPosition(0);
						l.dispatch(data2);
						data2 = null;
					}
				}
				Log.i("ObsserverBinder", "------------------LISTENER done--------------");
			} else {
				Log.i("ObsserverBinder", "------------------LISTENER IS null--------------");
			}
			result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}

	/**
	 * A listener already in its code's list, as judged by contains, is not added again.
	 */
	public void register(AsyncRemoteCall listener) {
		synchronized (listeners) {
			LinkedList<AsyncRemoteCall> ls = listeners.get(listener.getCode());
			if (ls == null) {
				ls = new LinkedList<AsyncRemoteCall>();
				listeners.put(listener.getCode(), ls);
				ls.add(listener);
			} else if (!ls.contains(listener)) {
				ls.add(listener);
			}
		}
	}
	
	/**
	 * cleanup runs whenever the code has a list, even if this listener was not in it, and a list
	 * left empty is removed from the map.
	 */
	public void unregister(AsyncRemoteCall listener) {
		synchronized (listeners) {
			LinkedList<AsyncRemoteCall> ls = listeners.get(listener.getCode());
			if (ls != null) {
				ls.remove(listener);
				listener.cleanup();
				if (ls.isEmpty())
					listeners.remove(listener.getCode());
			}
		}
	}

	/**
	 * Posts finish to every listener, then empties the map.
	 */
	public void dispatchForceQuit() {
		synchronized (listeners) {
			for (Iterator<Map.Entry<Integer, LinkedList<AsyncRemoteCall>>>
					it = listeners.entrySet().iterator(); it.hasNext();) {
				for (AsyncRemoteCall l : it.next().getValue()) {
					if (l != null) {
						l.finishAsync() ;
					}
				}
			}
			listeners.clear();
		}
	}
	
	/**
	 * Calls cleanup on every listener synchronously, without finish, then empties the map.
	 */
	public void dispatchFinish() {
		synchronized (listeners) {
			for (Iterator<Map.Entry<Integer, LinkedList<AsyncRemoteCall>>>
					it = listeners.entrySet().iterator(); it.hasNext();) {
				for (AsyncRemoteCall l : it.next().getValue()) {
					if (l != null) {
						l.cleanup();
					}
				}
			}
			listeners.clear();
		}
	}

}
