/*
 * Process-wide table that maps integer ids to AsyncRemoteCall callbacks; every access locks the
 * map, and add hands out increasing ids starting at 1.
 */
package com.landicorp.android.eptapi.remote;

import com.landicorp.android.eptapi.async.AsyncRemoteCall;

import java.util.HashMap;

public class ListenerRegistry {
	private static int nextId = 1;
	private static HashMap<Integer, AsyncRemoteCall> callbacks =
			new HashMap<Integer, AsyncRemoteCall>();
	
	public static AsyncRemoteCall get(int id) {
		synchronized (callbacks) {
			return callbacks.get(id);
		}
	}
	
	/**
	 * add a new listener call back and return its id.
	 */
	public static int add(AsyncRemoteCall callback) {
		synchronized (callbacks) {
			// Once the counter wraps past Integer.MAX_VALUE and climbs back through the negatives
			// to zero, zero is skipped, so it is never handed out.
			if (nextId == 0)
				++nextId;
			callbacks.put(nextId, callback);
			return nextId++;
		}
	}
	
	/**
	 * remove the registered callback listener.
	 */
	public static AsyncRemoteCall remove(int id) {
		synchronized (callbacks) {
			return callbacks.remove(id);
		}
	}
	
	public static void clear() {
		synchronized (callbacks) {
			callbacks.clear();
		}
	}
}
