/*
 * Callback the observer binder uses to report a forced quit to its controller.
 */
package com.landicorp.android.eptapi.remote;

interface RemoteControl {
	void forceQuit();
}
